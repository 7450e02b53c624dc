/*
 * Collects the unit systems named by UnitSystem start tags into a list in document order,
 * resolving each name through UnitSystems. Names that do not resolve are logged and skipped
 * instead of failing the parse. The list is created on the first match and read through
 * getUnitSystems. flush must run between parent nodes, or the entries keep piling up across them;
 * ExtendedUnitInfoHandler reads and then flushes after each unit.
 */
package de.galrivio.sopas.framework.frontend.unit.config.xml;

import de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler;
import de.galrivio.sopas.framework.common.xml.XmlPullUtils;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;
import de.galrivio.sopas.framework.frontend.unit.systems.UnitSystems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Handler for unit systems.
 */
public class UnitSystemHandler implements IXmlPullEventHandler {
  /** Logger. */
  private static final Logger LOG = Logger.getLogger(UnitSystemHandler.class.getName());

  /**
   * The resulting list.
   */
  private List<IUnitSystem> m_unitSystems;


  /**
   * Creates a new UnitSystemHandler.
   */
  public UnitSystemHandler() {
    // Nothing to do.
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public boolean canHandleEvent(final XmlPullParser parser) throws XmlPullParserException {
    return XmlPullUtils.matches(parser, XmlPullParser.START_TAG, UnitConfig.NODE_UNITSYSTEM);
  }

  
  /**
   * {@inheritDoc}
   */
  @Override
  public Object handleEvent(final XmlPullParser parser) throws XmlPullParserException {
    final String l_unitSystemRef = XmlPullUtils.getRequiredAttribute(parser,
        UnitConfig.ATTR_UNITSYSTEM);
    // A null result marks an unknown name. Duplicates are not filtered, so a system named twice is
    // listed twice.
    final IUnitSystem l_system = UnitSystems.getUnitSystem(l_unitSystemRef);
    if (l_system != null) {
      addUnitSystem(l_system);
    } else {
      LOG.log(Level.SEVERE,
          "The Device-Supported UnitSystem {0} is unknown to the tool and will be ignored.",
          l_unitSystemRef);
    }
    return null;
  }

  /* (non-Javadoc)
   * @see de.galrivio.sopas.framework.common.xml.IXmlPullEventHandler#flush()
   */
  @Override
  public void flush() {
    // After a reset to null, getUnitSystems returns an empty list until the next tag adds an
    // entry.
    m_unitSystems = null;
  }

  /**
   * Adds a unit system to the list.
   *
   * @param unitSystem the unit system
   */
  private void addUnitSystem(final IUnitSystem unitSystem) {
    if (m_unitSystems == null) {
      m_unitSystems = new ArrayList<IUnitSystem>();
    }
    m_unitSystems.add(unitSystem);
  }

  /**
   * @return the parsed unit systems as a list.
   */
  public List<IUnitSystem> getUnitSystems() {
    if (m_unitSystems != null) {
      // This is a read-only view over the live list, so additions made before the next flush show
      // through it.
      return Collections.unmodifiableList(m_unitSystems);
    }
    return Collections.emptyList();
  }
}
