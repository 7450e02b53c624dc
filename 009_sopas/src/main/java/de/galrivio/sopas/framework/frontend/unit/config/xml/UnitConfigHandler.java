package de.galrivio.sopas.framework.frontend.unit.config.xml;

import de.galrivio.sopas.framework.common.repository.xml.PackageXml;
import de.galrivio.sopas.framework.common.xml.XmlPullRootHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullTagHandler;
import de.galrivio.sopas.framework.frontend.unit.config.unitinfo.IFormatInfo;
import de.galrivio.sopas.framework.frontend.unit.config.unitinfo.IUnitInfo;
import de.galrivio.sopas.framework.frontend.unit.config.unitinfo.UnitSelectorInfo;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handler for unitsAndFormats.xml.
 */
public class UnitConfigHandler extends XmlPullRootHandler {
  /** The required version for the XML file. */
  private final String m_requiredVersion = "0.01.0000";

  /** Handler for the Format section. */
  private final FormatsHandler m_formatsHandler;
  /** Handler for the Unit section. */
  private final UnitsHandler m_unitsHandler;


  /**
   * Creates a new UnitConfigHandler.
   */
  public UnitConfigHandler() {
    // The root element must be named UnitsAndFormats for this handler to take part.
    super(UnitConfig.NODE_UNITCONFIG);

    m_formatsHandler = new FormatsHandler();
    m_unitsHandler = new UnitsHandler();
  }

  /*
   * (non-Javadoc)
   * @see de.galrivio.sopas.framework.common.xml.XmlPullRootHandler#setupHandlers()
   */
  @Override
  protected List<XmlPullTagHandler> setupHandlers() {
    final List<XmlPullTagHandler> l_handlers = new ArrayList<XmlPullTagHandler>();
    // The handlers are kept as fields, so the getters below can read what each section handler
    // collected.
    l_handlers.add(m_formatsHandler);
    l_handlers.add(m_unitsHandler);
    return l_handlers;
  }

  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.common.xml.XmlPullRootHandler#canHandleEvent(org.xmlpull.v1.XmlPullParser)
   */
  @Override
  public boolean canHandleEvent(final XmlPullParser parser) throws XmlPullParserException {
    // The root is claimed only if both its name matches and PackageXml accepts the version
    // attribute against m_requiredVersion. Otherwise this handler does not take the document.
    if (super.canHandleEvent(parser)
        && PackageXml.checkVersionAttribute(parser, m_requiredVersion)) {
      return true;
    }
    return false;
  }

  /**
   * @return the parsed format infos as a map (key = the format info ident,
   *         value = the format info model object).
   */
  public Map<String, IFormatInfo> getFormatInfoMap() {
    // Returns an empty map, never null, when no Formats section or no format entry was parsed.
    return m_formatsHandler.getFormatInfoMap();
  }

  /**
   * @return the parsed unit infos as a map (key = the unit info ident,
   *         value = the unit info model object).
   */
  public Map<String, IUnitInfo> getUnitInfoMap() {
    return m_unitsHandler.getUnitInfoMap();
  }

  /**
   * @return the supported unit systems
   * {@link #m_unitsHandler}
   */
  public List<?> getUnitSystems() {
    return m_unitsHandler.getUnitSystems();
  }

  /**
   * @return the parsed unit selector infos as a map (key = the unit selector info ident,
   *         value = the unit selector info model object).
   * {@link #m_unitsHandler}
   */
  public Map<String, UnitSelectorInfo> getUnitSelectorInfoMap() {
    return m_unitsHandler.getUnitSelectorInfoMap();
  }

  /**
   * @return the default unit system. May return <code>null</code> if
   *         no default unit system was found.
   * {@link #m_unitsHandler}
   */
  public IUnitSystem getDefaultUnitSystem() {
    // This may be null, as stated above. Callers have to check before use.
    return m_unitsHandler.getDefaultUnitSystem();
  }
}
