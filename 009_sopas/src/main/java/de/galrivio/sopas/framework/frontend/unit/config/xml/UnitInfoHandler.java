package de.galrivio.sopas.framework.frontend.unit.config.xml;

import de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullTagHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.frontend.unit.config.unitinfo.ConstantUnitInfo;
import de.galrivio.sopas.framework.frontend.unit.config.unitinfo.CustomUnitInfo;
import de.galrivio.sopas.framework.frontend.unit.config.unitinfo.IUnitInfo;
import de.galrivio.sopas.framework.frontend.unit.config.unitinfo.LinearUnitInfo;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This handler is able to parse all Unit info types of the unitsAndFormats.xml file.
 */
public class UnitInfoHandler extends XmlPullTagHandler {
  /** Logger. */
  private static final Logger LOG = Logger.getLogger(UnitInfoHandler.class.getName());

  /**
   * The resulting structure.
   */
  private Map<String, IUnitInfo> m_unitInfoMap;

  /**
   * Creates a new UnitInfoHandler.
   */
  public UnitInfoHandler() {
    // No fixed tag name is given. Matching relies entirely on the overridden canHandleEvent, which
    // accepts three unit node names.
    super(null);
  }

  /**
   * This is true for ConstantUnit, LinearUnit or a CustomUnit.
   *
   * @see de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler#canHandleEvent(org.xmlpull.v1.XmlPullParser)
   */
  @Override
  public boolean canHandleEvent(final XmlPullParser parser) throws XmlPullParserException {
    if (XmlPullUtils.matches(parser, XmlPullParser.START_TAG, UnitConfig.NODE_CONSTANTUNIT)
        || XmlPullUtils.matches(parser, XmlPullParser.START_TAG, UnitConfig.NODE_LINEARUNIT)
        || XmlPullUtils.matches(parser, XmlPullParser.START_TAG, UnitConfig.NODE_CUSTOMUNIT)) {
      return true;
    }
    return false;
  }

  /**
   * Retrieves the necessary attributes, creates the UnitInfo model object
   * and stores it in its internal map.
   *
   * @see de.galrivio.sopas.framework.common.xml.XmlPullTagHandler#startHandlingNode(org.xmlpull.v1.XmlPullParser)
   */
  @Override
  protected void startHandlingNode(final XmlPullParser parser) throws XmlPullParserException {
    // Ident and Label are read for all three unit types. Format is optional and stays null when
    // absent, so the unit then carries no format reference.
    final String l_ident = XmlPullUtils.getRequiredAttribute(parser, UnitConfig.ATTR_IDENT);
    final String l_formatName =
        XmlPullUtils.getOptionalAttribute(parser, UnitConfig.ATTR_FORMAT, null);
    final String l_labelKey = XmlPullUtils.getRequiredAttribute(parser, UnitConfig.ATTR_LABEL);

    IUnitInfo l_unitInfo = null;
    final String l_name = parser.getName();
    if (UnitConfig.NODE_CONSTANTUNIT.equals(l_name)) {
      l_unitInfo = new ConstantUnitInfo(l_ident, l_labelKey, l_formatName);
    } else if (UnitConfig.NODE_LINEARUNIT.equals(l_name)) {
      // Factor and Offset are passed on as raw strings. Any numeric parsing happens in
      // LinearUnitInfo.
      final String l_factor = XmlPullUtils.getRequiredAttribute(parser,
          UnitConfig.ATTR_FACTOR);
      final String l_offset = XmlPullUtils.getRequiredAttribute(parser,
          UnitConfig.ATTR_OFFSET);
      l_unitInfo = new LinearUnitInfo(l_ident, l_labelKey, l_formatName,
          l_factor, l_offset);
    } else if (UnitConfig.NODE_CUSTOMUNIT.equals(l_name)) {
      final String l_beanRef = XmlPullUtils.getRequiredAttribute(parser,
          UnitConfig.ATTR_BEAN);
      l_unitInfo = new CustomUnitInfo(l_ident, l_labelKey, l_formatName, l_beanRef);
    } else {
      // This branch is reached only if a name accepted by canHandleEvent is missing from this
      // chain. Both lists must be kept in step.
      LOG.log(Level.SEVERE, "A UnitInfo node named {0} is not supported.", l_name);
      throw new XmlPullParserException("Cannot handle unknown node " + l_name + ".");
    }

    // Storing goes through the overridable addUnitInfo. ExtendedUnitInfoHandler relies on this
    // hook to remember the unit whose end tag comes next.
    addUnitInfo(l_unitInfo);

  }

  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.common.xml.XmlPullTagHandler#flush()
   */
  @Override
  public void flush() {
    // The own map is cleared before the base class state is flushed.
    m_unitInfoMap = null;
    super.flush();
  }

  /**
   * Stores a unit info object in the internal map.
   *
   * @param unitInfo the UnitInfo object
   */
  protected void addUnitInfo(final IUnitInfo unitInfo) {
    if (m_unitInfoMap == null) {
      m_unitInfoMap = new LinkedHashMap<String, IUnitInfo>();
    }
    // The key comes from unitInfo.getIdent(). A duplicate ident overwrites the earlier unit but
    // keeps its original position in the order.
    m_unitInfoMap.put(unitInfo.getIdent(), unitInfo);
  }

  /**
   * @return the parsed unit infos as a map (key = the unit info ident,
   *         value = the unit info model object).
   */
  public Map<String, IUnitInfo> getUnitInfoMap() {
    if (m_unitInfoMap != null) {
      return Collections.unmodifiableMap(m_unitInfoMap);
    }

    return Collections.emptyMap();
  }

  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.common.xml.XmlPullTagHandler#setupHandlers()
   */
  @Override
  protected List<? extends IXmlPullEventHandler> setupHandlers() {
    // Plain unit nodes have no nested handlers. ExtendedUnitInfoHandler overrides this to handle
    // UnitSystem children.
    return Collections.emptyList();
  }

}
