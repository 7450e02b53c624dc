package de.galrivio.sopas.framework.frontend.unit.config.xml;

import de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullTagHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.frontend.unit.config.unitinfo.AdjustableBaseFormatInfo;
import de.galrivio.sopas.framework.frontend.unit.config.unitinfo.CustomFormatInfo;
import de.galrivio.sopas.framework.frontend.unit.config.unitinfo.DecimalFormatInfo;
import de.galrivio.sopas.framework.frontend.unit.config.unitinfo.HexFormatInfo;
import de.galrivio.sopas.framework.frontend.unit.config.unitinfo.IFormatInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This handler can parse the Formats part of the unitsAndFormats.xml file.
 */
public class FormatsHandler extends XmlPullTagHandler {
  /** Logger. */
  protected static final Logger LOG = Logger.getLogger(FormatsHandler.class.getName());

  /**
   * Handler for the format infos.
   */
  private final FormatInfoHandler m_formatInfoHandler;

  /**
   * Creates a new FormatsHandler.
   */
  public FormatsHandler() {
    // The handler claims only the Formats element. Every format tag nested in it is passed to the
    // single FormatInfoHandler created below.
    super(UnitConfig.NODE_FORMATS);

    m_formatInfoHandler = new FormatInfoHandler();
  }

  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.common.xml.XmlPullTagHandler#setupHandlers()
   */
  @Override
  protected List<FormatInfoHandler> setupHandlers() {
    final List<FormatInfoHandler> l_handlers = new ArrayList<FormatInfoHandler>();
    // The same handler instance is returned on every call, so the parsed formats stay in
    // m_formatInfoHandler and getFormatInfoMap reads them from there.
    l_handlers.add(m_formatInfoHandler);
    return l_handlers;
  }

  /**
   * @return the parsed format infos as a map (key = the format info ident,
   *         value = the format info model object).
   */
  public Map<String, IFormatInfo> getFormatInfoMap() {
    return m_formatInfoHandler.getFormatInfoMap();
  }

  /**
   * This handler is able to parse all Format info types of the unitsAndFormats.xml file.
   */
  static class FormatInfoHandler implements IXmlPullEventHandler {
    /** The resulting structure. */
    protected Map<String, IFormatInfo> m_formatInfoMap;

    /**
     * Creates a new FormatInfoHandler.
     */
    public FormatInfoHandler() {
      // Nothing to do.
    }

    /**
     * This is true for DecimalFormat, HexFormat, AdjustableBaseFormat or a CustomFormat.
     *
     * @see de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler#canHandleEvent(org.xmlpull.v1.XmlPullParser)
     */
    @Override
    public boolean canHandleEvent(final XmlPullParser parser) throws XmlPullParserException {
      // Only start tags of the four format nodes are claimed. End tags and any other element are
      // left to other handlers.
      if (XmlPullUtils.matches(parser, XmlPullParser.START_TAG, UnitConfig.NODE_DECIMALFORMAT)
          || XmlPullUtils.matches(parser, XmlPullParser.START_TAG, UnitConfig.NODE_HEXFORMAT)
          || XmlPullUtils.matches(parser, XmlPullParser.START_TAG, UnitConfig.NODE_ADJUSTABLEBASEFORMAT)
          || XmlPullUtils.matches(parser, XmlPullParser.START_TAG, UnitConfig.NODE_CUSTOMFORMAT)) {
        return true;
      }
      return false;
    }

    /**
     * Retrieves the necessary attributes, creates the FormatInfo model object
     * and stores it in its internal map.
     *
     * @see de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler#handleEvent(org.xmlpull.v1.XmlPullParser)
     */
    @Override
    public Object handleEvent(final XmlPullParser parser) throws XmlPullParserException {
      // Ident is read for every format type before the type is examined, so each kind of format is
      // keyed the same way in the map.
      final String l_ident = XmlPullUtils.getRequiredAttribute(parser, UnitConfig.ATTR_IDENT);
      final String l_name = parser.getName();

      final IFormatInfo l_formatInfo;
      // This chain must list the same four node names as canHandleEvent. A name accepted there but
      // missing here reaches the exception in the else branch.
      if (UnitConfig.NODE_DECIMALFORMAT.equals(l_name)) {
        final String l_format = XmlPullUtils.getRequiredAttribute(parser, UnitConfig.ATTR_FORMAT);
        l_formatInfo = new DecimalFormatInfo(l_ident, l_format);
      } else if (UnitConfig.NODE_HEXFORMAT.equals(l_name)) {
        final String l_format = XmlPullUtils.getRequiredAttribute(parser, UnitConfig.ATTR_FORMAT);
        l_formatInfo = new HexFormatInfo(l_ident, l_format);
      } else if (UnitConfig.NODE_ADJUSTABLEBASEFORMAT.equals(l_name)) {
        // Base and Decimals may both be absent. In that case null is passed on, so
        // AdjustableBaseFormatInfo has to accept null for either value.
        final String l_base = XmlPullUtils.getOptionalAttribute(parser,
            UnitConfig.ATTR_BASE,
            null);
        final String l_decimals = XmlPullUtils.getOptionalAttribute(parser,
            UnitConfig.ATTR_DECIMALS,
            null);
        l_formatInfo = new AdjustableBaseFormatInfo(l_ident, l_base, l_decimals);
      } else if (UnitConfig.NODE_CUSTOMFORMAT.equals(l_name)) {
        final String l_bean = XmlPullUtils.getRequiredAttribute(parser, UnitConfig.ATTR_BEAN);
        l_formatInfo = new CustomFormatInfo(l_ident, l_bean);
      } else {
        throw new XmlPullParserException("Error in XmlPullTagHandler");
      }

      // A second format with the same ident replaces the first. It keeps the position of the first
      // in the LinkedHashMap order.
      addFormatInfo(l_ident, l_formatInfo);

      return null;
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler#flush()
     */
    @Override
    public void flush() {
      // Discards all parsed formats. Afterwards getFormatInfoMap returns an empty map until new
      // formats are added.
      m_formatInfoMap = null;
    }

    /**
     * Stores a format info object in the internal map.
     *
     * @param ident the identification string
     * @param formatInfo the FormatInfo object
     */
    protected void addFormatInfo(final String ident, final IFormatInfo formatInfo) {
      // The map is created lazily, so a null map means no format has been parsed since
      // construction or the last flush.
      if (m_formatInfoMap == null) {
        m_formatInfoMap = new LinkedHashMap<String, IFormatInfo>();
      }
      m_formatInfoMap.put(ident, formatInfo);
    }

    /**
     * @return the parsed format infos as a map (key = the format info ident,
     *         value = the format info model object).
     */
    public Map<String, IFormatInfo> getFormatInfoMap() {
      if (m_formatInfoMap == null) {
        // Callers never get null. They get an empty immutable map when nothing has been parsed.
        return Collections.emptyMap();
      }
      // This is a read-only view, not a copy. Later additions show through it, while a flush
      // leaves an earlier view holding the old entries.
      return Collections.unmodifiableMap(m_formatInfoMap);
    }
  }
}
