package de.galrivio.sopas.framework.frontend.unit.config.xml;

import de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullTagHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.frontend.unit.config.unitinfo.IUnitInfo;
import de.galrivio.sopas.framework.frontend.unit.config.unitinfo.UnitSelectorInfo;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;
import de.galrivio.sopas.framework.frontend.unit.systems.UnitSystems;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handler for the UnitSelector node in the unitsAndFormats.xml file.
 */
public class UnitSelectorHandler extends XmlPullTagHandler {
  /** Logger. */
  private static final Logger LOG = Logger.getLogger(UnitSelectorHandler.class.getName());

  /**
   * Handler for the default units.
   */
  private final DefaultUnitHandler m_defaultUnitHandler;
  /**
   * Handler for unit infos.
   */
  private final ExtendedUnitInfoHandler m_unitInfoHandler;

  /**
   * The resulting structure.
   */
  private Map<String, UnitSelectorInfo> m_unitSelectorInfoMap;

  /** Ident of the unit selector currently being parsed. */
  private String m_unitSelectorIdent;



  /**
   * Handler class for the default units of a unit selector.
   */
  private static class DefaultUnitHandler implements IXmlPullEventHandler {
    /** The resulting collection (key = unitSystem name, value = default unit name). */
    private Map<String, String> m_unitSystemDefaults;

    /**
     * Creates a new DefaultUnitHandler.
     */
    public DefaultUnitHandler() {
      // Nothing to do.
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler#canHandleEvent(org.xmlpull.v1.XmlPullParser)
     */
    @Override
    public boolean canHandleEvent(final XmlPullParser parser) throws XmlPullParserException {
      return XmlPullUtils.matches(parser, XmlPullParser.START_TAG, UnitConfig.NODE_DEFAULTUNIT);
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler#handleEvent(org.xmlpull.v1.XmlPullParser)
     */
    @Override
    public Object handleEvent(final XmlPullParser parser) throws XmlPullParserException {
      final String l_unitSystemName =
          XmlPullUtils.getRequiredAttribute(parser, UnitConfig.ATTR_UNITSYSTEM);
      final String l_unitName = XmlPullUtils.getRequiredAttribute(parser, UnitConfig.ATTR_UNIT);

      // A name that yields no unit system passes null on. addUnitSystemDefault then throws
      // IllegalArgumentException rather than XmlPullParserException.
      final IUnitSystem l_unitSystem = UnitSystems.getUnitSystem(l_unitSystemName);

      addUnitSystemDefault(l_unitSystem, l_unitName);
      return null;
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler#flush()
     */
    @Override
    public void flush() {
      m_unitSystemDefaults = null;
    }


    /**
     * Adds a single unit system default unit name.
     *
     * @param unitSystem the unit system
     * @param unitName the unit info name
     */
    private void addUnitSystemDefault(final IUnitSystem unitSystem,
        final String unitName) {
      if (unitSystem == null) {
        throw new IllegalArgumentException("unitSystem must not be null");
      }
      if (unitName == null) {
        throw new IllegalArgumentException("unitName must not be null");
      }

      if (m_unitSystemDefaults == null) {
        m_unitSystemDefaults = new LinkedHashMap<String, String>();
      }

      // The key is the resolved system's getName(), not the attribute text. A second DefaultUnit
      // for the same system replaces the first.
      m_unitSystemDefaults.put(unitSystem.getName(), unitName);
    }

    /**
     * @return the collection of unit defaults (key = unitSystem name, value = unit info name).
     */
    public Map<String, String> getUnitSystemDefaults() {
      if (m_unitSystemDefaults == null) {
        return Collections.emptyMap();
      }

      return Collections.unmodifiableMap(m_unitSystemDefaults);

    }


  }


  /**
   * UnitInfoHandler which adds {@link IUnitSystem} information.
   */
  private static class ExtendedUnitInfoHandler extends UnitInfoHandler {
    /** Handler for unit systems. */
    private final UnitSystemHandler m_unitSystemHandler = new UnitSystemHandler();

    /**
     * The last parsed unit info.
     */
    private IUnitInfo m_lastUnitInfo;

    /**
     * The resulting structure.
     */
    private Map<String, List<IUnitSystem>> m_unitSystemsByUnitName;

    /**
     * Default list of {@link IUnitSystem} if node misses a list of supported unit
     * systems
     */
    private List<IUnitSystem> m_defaultUnitSystems;

    /**
     * Creates a new ExtendedUnitInfoHandler.
     */
    public ExtendedUnitInfoHandler() {
      super();
      // Nothing to do.
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.unit.config.xml.UnitInfoHandler#setupHandlers()
     */
    @Override
    protected List<IXmlPullEventHandler> setupHandlers() {
      final List<IXmlPullEventHandler> l_handlers = new LinkedList<IXmlPullEventHandler>();
      // UnitSystem tags nested in each unit node all go to this one shared handler. It therefore
      // has to be emptied at the end of every unit.
      l_handlers.add(m_unitSystemHandler);
      return l_handlers;
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.common.xml.XmlPullTagHandler#endHandlingNode(org.xmlpull.v1.XmlPullParser)
     */
    @Override
    protected void endHandlingNode(final XmlPullParser parser) {
      // The list must be read before the flush, because the flush drops the handler's list.
      // Flushing also keeps one unit's systems from carrying over into the next unit.
      List<IUnitSystem> l_unitSystems = m_unitSystemHandler.getUnitSystems();
      m_unitSystemHandler.flush();

      //use default value of unit systems if list is empty
      if ((l_unitSystems == null) || (l_unitSystems.isEmpty())) {
        // A unit without any known UnitSystem child gets the list from setDefaultUnitSystems. If
        // no defaults were set, null is stored here.
        l_unitSystems = m_defaultUnitSystems;
      }

      if (m_unitSystemsByUnitName == null) {
        m_unitSystemsByUnitName = new LinkedHashMap<String, List<IUnitSystem>>();
      }

      // m_lastUnitInfo is the unit created when this node started, via addUnitInfo. So the systems
      // are keyed by that unit's ident.
      m_unitSystemsByUnitName.put(m_lastUnitInfo.getIdent(), l_unitSystems);
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.framework.common.xml.XmlPullTagHandler#flush()
     */
    @Override
    public void flush() {
      m_unitSystemsByUnitName = null;
      // The defaults are cleared as well. setDefaultUnitSystems must be called again after a flush
      // before units without UnitSystem children are parsed.
      m_defaultUnitSystems = null;
      super.flush();
    }

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.unit.config.xml.UnitInfoHandler#addUnitInfo(de.galrivio.sopas.framework.frontend.unit.config.unitinfo.IUnitInfo)
     */
    @Override
    protected void addUnitInfo(final IUnitInfo unitInfo) {
      // The unit is remembered before delegating, so endHandlingNode can key its unit systems by
      // this unit's ident.
      m_lastUnitInfo = unitInfo;
      super.addUnitInfo(unitInfo);
    }

    /**
     * @return the collection of supported unit systems by unit name
     *         (key = unit name, value = list of supported unit systems).
     */
    public Map<String, List<IUnitSystem>> getUnitSystemsByUnitInfoName() {
      if (m_unitSystemsByUnitName == null) {
        return Collections.emptyMap();
      }

      return Collections.unmodifiableMap(m_unitSystemsByUnitName);
    }

    /**
     * Sets the default list of supported unit systems by every unit.
     * {@link #m_defaultUnitSystems}
     *
     * @param defaultUnitSystems list of supported unit systems used as default
     */
    public void setDefaultUnitSystems(final List<IUnitSystem> defaultUnitSystems) {
      m_defaultUnitSystems = defaultUnitSystems;
    }
  }

  /**
   * Creates a new UnitSelectorHandler.
   */
  public UnitSelectorHandler() {
    super(UnitConfig.NODE_UNITSELECTOR);

    m_defaultUnitHandler = new DefaultUnitHandler();
    m_unitInfoHandler = new ExtendedUnitInfoHandler();
  }


  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.common.xml.XmlPullTagHandler#setupHandlers()
   */
  @Override
  protected List<IXmlPullEventHandler> setupHandlers() {
    final List<IXmlPullEventHandler> l_handlers = new LinkedList<IXmlPullEventHandler>();
    // DefaultUnit nodes and unit nodes within one UnitSelector are dispatched to these two
    // handlers.
    l_handlers.add(m_defaultUnitHandler);
    l_handlers.add(m_unitInfoHandler);

    return l_handlers;
  }

  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.common.xml.XmlPullTagHandler#startHandlingNode(org.xmlpull.v1.XmlPullParser)
   */
  @Override
  protected void startHandlingNode(final XmlPullParser parser) throws XmlPullParserException {
    // The ident is kept until the end tag. It is used in error messages and as the key of the
    // resulting model.
    m_unitSelectorIdent = XmlPullUtils.getRequiredAttribute(parser, UnitConfig.ATTR_IDENT);
  }

  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.common.xml.XmlPullTagHandler#endHandlingNode(org.xmlpull.v1.XmlPullParser)
   */
  @SuppressWarnings("boxing")
  @Override
  protected void endHandlingNode(final XmlPullParser parser) throws XmlPullParserException {
    // These are read-only views of the child handlers' collected maps for the selector that is
    // ending now.
    final Map<String, IUnitInfo> l_units = m_unitInfoHandler.getUnitInfoMap();
    final Map<String, List<IUnitSystem>> l_unitSystemsByUnitInfoName =
            m_unitInfoHandler.getUnitSystemsByUnitInfoName();
    final Map<String, String> l_defaultUnitByUnitSystem =
      m_defaultUnitHandler.getUnitSystemDefaults();

      // Having less than 2 units gives no sense
      if (l_units.size() < 2) {
        LOG.log(Level.SEVERE, "The unitSelector {0} needs at least 2 Units!", m_unitSelectorIdent);
        throw new XmlPullParserException("A UnitSelector needs at least two units!");
      }

      // If one unit is not supported by any unit system we can not deliver an unambiguous result
      if (l_units.size() != l_unitSystemsByUnitInfoName.size()) {
        LOG.log(Level.SEVERE,
            "The number of units and the corresponding number of unitSystems do not match.");
        throw new XmlPullParserException("each unit must be supported in at least one unitsystem");
      }

      // Check if there is at least one unitsystem associated to every unit
      for (final Map.Entry<String, List<IUnitSystem>> l_entry : l_unitSystemsByUnitInfoName
          .entrySet()) {
        final String l_unitName = l_entry.getKey();
        final List<IUnitSystem> l_unitSystems = l_entry.getValue();

        // Every key in the systems map must also name a parsed unit.
        if (l_units.get(l_unitName) == null) {
          LOG.log(Level.SEVERE, "Internal error: The unit {0} could not be found.", l_unitName);
          throw new XmlPullParserException("Internal Error!");
        }
        // An empty list means the unit had no known UnitSystem child and the fallback defaults
        // were an empty list. Unknown system names are dropped by UnitSystemHandler, so they do
        // not count.
        if (l_unitSystems.size() == 0) {
          final String l_msg = MessageFormat.format(
            "The Unit {0} of UnitSelector {1} is not supported by any UnitSystem!", l_unitName,
              m_unitSelectorIdent);
          LOG.log(Level.SEVERE, l_msg);
          throw new XmlPullParserException(l_msg);
        }
      }

      // Only the default for the global default unit system is required. Defaults for other
      // systems are not checked against the units.
      final IUnitSystem l_defaultSystem = UnitSystems.getDefaultUnitSystem();
      final String l_defaultUnitName = l_defaultUnitByUnitSystem.get(l_defaultSystem.getName());

      // If there is no default we cannot determine a meaningful default unit
      if (l_units.get(l_defaultUnitName) == null) {
        LOG.log(
          Level.SEVERE,
          "The UnitSelector {0} has no default Unit for the default unit system {1}!",
          new Object[] { m_unitSelectorIdent, l_defaultSystem });
        throw new XmlPullParserException(
          "The UnitSelector is missing a default value for the default unit system.");
      }

      // All sets up, create the model
      final UnitSelectorInfo l_unitSelectorInfo =
          new UnitSelectorInfo(m_unitSelectorIdent, l_units,
          l_unitSystemsByUnitInfoName, l_defaultUnitByUnitSystem);

      // Selectors are keyed by ident. A repeated ident replaces the earlier selector.
      if (m_unitSelectorInfoMap == null) {
        m_unitSelectorInfoMap = new LinkedHashMap<String, UnitSelectorInfo>();
      }
      m_unitSelectorInfoMap.put(l_unitSelectorInfo.getIdent(), l_unitSelectorInfo);
      m_unitSelectorIdent = null;

      // This calls super.flush, not this.flush, on purpose. this.flush would also discard
      // m_unitSelectorInfoMap and with it all selectors parsed so far.
      super.flush();
  }


  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.common.xml.XmlPullTagHandler#flush()
   */
  @Override
  public void flush() {
    // Drops every parsed selector. After this, getUnitSelectorInfoMap returns an empty map.
    m_unitSelectorInfoMap = null;
    super.flush();
  }

  /**
   * @return the parsed unit selector infos as a map (key = the unit selector info ident,
   *         value = the unit selector info model object).
   */
  public Map<String, UnitSelectorInfo> getUnitSelectorInfoMap() {
    if (m_unitSelectorInfoMap == null) {
      return Collections.emptyMap();
    }
    return Collections.unmodifiableMap(m_unitSelectorInfoMap);
  }

  /**
   * Sets the default unit systems supported by each unit.
   * {@link #m_unitInfoHandler}
   *
   * @param defaultUnitSystems the default list
   */
  public void setDefaultUnitSystems(final List<IUnitSystem> defaultUnitSystems) {
    // This must be called before parsing. Otherwise units without UnitSystem children get no
    // fallback list.
    m_unitInfoHandler.setDefaultUnitSystems(defaultUnitSystems);
  }

}
