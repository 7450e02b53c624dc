package de.galrivio.sopas.framework.frontend.unit;

import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;
import de.galrivio.sopas.utils.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class represents units and associated unit systems for device parameters and command
 * arguments.
 */
public class UnitSelector
{
  /** The name of this UnitSelector. */
  private final String m_name;

  /** The units from which to select. */
  private final List<IUnit> m_units;

  /** The unit systems contained in the unit selection, stored by unit name. */
  private final Map<String, List<IUnitSystem>> m_systems;

  /** The default units for the available unit systems, stored by unit system name. */
  private final Map<String, String> m_defaultUnitBySystemName;

  /** The units, stored by name. */
  private Map<String, IUnit> m_unitsByName;

  /** The current user selected unit system. */
  private IUnitSystem m_unitSystem = null;

  /** The currently available units for the current unit system. */
  private final List<IUnit> m_availableUnits = new ArrayList<IUnit>();


  /**
   * Create a new instance.
   * 
   * @param name
   *          the identifier of this UnitSelector
   * @param units
   *          a list of units to select from
   * @param unitSystems
   *          the unit systems supported by each unit, stored by unit name. Must hold one entry
   *          per unit.
   * @param defaultUnitBySystem
   *          a map holding the default units for the supported unit systems in the selection
   */
  public UnitSelector(final String name, final List<IUnit> units,
      final Map<String, List<IUnitSystem>> unitSystems, final Map<String, String> defaultUnitBySystem)
  {
    // Only the sizes are compared. Each unit name must also be a key in unitSystems, or
    // getAvailableUnits fails on that unit.
    Assert.evalAssertion(units.size() == unitSystems.size());
    m_name = name;
    m_units = units;
    m_systems = unitSystems;
    m_unitsByName = new HashMap<String, IUnit>();
    // If two units share a name, the later one wins in the name map, but both stay in m_units.
    for (int i = 0; i < units.size(); i++)
    {
      final IUnit l_unit = units.get(i);
      m_unitsByName.put(l_unit.getName(), l_unit);
    }
    m_defaultUnitBySystemName = defaultUnitBySystem;
  }


  /** @return the name of this UnitSelector */
  public String getName()
  {
    return m_name;
  }


  /**
   * Returns the units supported by the specified unit system. The result is cached for the last
   * queried system.
   * 
   * @param system
   *          the unit system to query, or null for no units
   * @return the available units
   */
  public List<IUnit> getAvailableUnits(final IUnitSystem system)
  {
    // A null system also resets the cache, so the next non-null query always recomputes.
    if (system == null)
    {
      m_availableUnits.clear();
      m_unitSystem = null;
    }
    else if (!system.equals(m_unitSystem))
    {
      m_availableUnits.clear();
      for (int i = 0; i < m_units.size(); i++)
      {
        final IUnit l_unit = m_units.get(i);
        // An unknown unit name yields null here, so contains() would throw.
        final List<IUnitSystem> l_supportedSystems = m_systems.get(l_unit.getName());
        if (l_supportedSystems.contains(system))
        {
          m_availableUnits.add(l_unit);
        }
      }
      m_unitSystem = system;
    }
    // The same mutable list instance is returned every time. A later call with another system
    // clears and refills it, which changes any list a caller still holds.
    return m_availableUnits;
  }


  /**
   * Getter for the default unit of the specified unit system.
   * 
   * @param system
   *          the unit system to query
   * 
   * @return the default unit of the specified system
   */
  public IUnit getDefaultUnit(final IUnitSystem system)
  {
    IUnit l_unit = null;
    // system must not be null.
    final String l_unitName = m_defaultUnitBySystemName.get(system.getName());
    if (l_unitName != null)
    {
      // Null if the system has no default, or if its default name is not among this selector's
      // units.
      l_unit = m_unitsByName.get(l_unitName);
    }
    return l_unit;
  }


  /**
   * Getter for an unit.
   * 
   * @param unitName
   *          the name of the unit
   * @return the unit or null if the unit is unsupported.
   */
  public IUnit getUnit(final String unitName)
  {
    return m_unitsByName.get(unitName);
  }


}
