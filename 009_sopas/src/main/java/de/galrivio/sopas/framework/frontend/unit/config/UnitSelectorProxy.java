/*
 * Gives one device its own view of a shared UnitSelector, holding a current unit, a unit system, a
 * cached list of the units available in that system, and listeners. The IUnit methods forward to
 * the current unit, so a unit must be set first. setUnitSystem refreshes the available units,
 * notifies listeners, and falls back to the system's default unit when the current one is
 * unavailable.
 */
package de.galrivio.sopas.framework.frontend.unit.config;

import de.galrivio.sopas.framework.common.IUnit;
import de.galrivio.sopas.framework.common.ListenerSupport;
import de.galrivio.sopas.framework.frontend.unit.UnitSelector;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSelector;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSelectorListener;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;

import java.text.NumberFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class UnitSelectorProxy implements IUnitSelector
{
	private final UnitSelector m_unitSelector;
	private IUnit              m_currentUnit;
	private UnitSelectorListenerSupport m_listeners;
	private List<IUnit>		   m_availableUnits;
	private IUnitSystem        m_unitSystem;


	/**
	 * Typed add, remove and fire methods over ListenerSupport; each fire casts every listener to
	 * IUnitSelectorListener, the only type the typed add method accepts.
	 */
	public static class UnitSelectorListenerSupport extends ListenerSupport
	{
		public void addUnitSelectorListener(final IUnitSelectorListener listener)
		{
			super.addListener(listener);
		}


		public void removeUnitSelectorListener(final IUnitSelectorListener listener)
		{
			super.removeListener(listener);
		}


		public void fireUnitChanged(final IUnit newUnit)
		{
			final Iterator<?> l_iterator = getSafeListenerIterator();
			while (l_iterator.hasNext())
			{
				final IUnitSelectorListener l_listener = (IUnitSelectorListener) l_iterator.next();
				l_listener.unitChanged(newUnit);
			}
		}


		public void fireAvailableUnitsChanged(final List<IUnit> units)
		{
			final Iterator<?> l_iterator = getSafeListenerIterator();
			while (l_iterator.hasNext())
			{
				final IUnitSelectorListener l_listener = (IUnitSelectorListener) l_iterator.next();
				l_listener.availableUnitsChanged(units);
			}
		}
	}


	public UnitSelectorProxy(final UnitSelector unitSelector)
	{
		m_unitSelector = unitSelector;
		m_listeners = new UnitSelectorListenerSupport();
	}


	public IUnit getCurrentUnit()
	{
		return m_currentUnit;
	}


	public void setCurrentUnit(final IUnit newUnit)
	{
		setCurrentUnit(newUnit.getName());
	}


	/**
	 * Throws IllegalArgumentException when the selector has no unit of that name, and
	 * IllegalStateException when the unit exists but is unavailable in the current system;
	 * listeners are notified only when the unit instance changes.
	 */
	public void setCurrentUnit(final String unitName)
	{
		final IUnit l_unit = m_unitSelector.getUnit(unitName);
		if(l_unit == null)
		{
			throw new IllegalArgumentException();
		}
		if(!getAvailableUnits().contains(l_unit))
		{
			throw new IllegalStateException();
		}

		//check for changes
		if(m_currentUnit != l_unit)
		{
			m_currentUnit = l_unit;
			m_listeners.fireUnitChanged(m_currentUnit);
		}
	}


	/**
	 * Loaded lazily from the selector for the current system and kept until setUnitSystem clears
	 * it; callers get an unmodifiable view.
	 */
	public List<IUnit> getAvailableUnits()
	{
		if(m_availableUnits == null)
		{
			m_availableUnits = m_unitSelector.getAvailableUnits(m_unitSystem);
		}
		return Collections.unmodifiableList(m_availableUnits);
	}


	public void addUnitSelectorListener(final IUnitSelectorListener listener)
	{
		m_listeners.addUnitSelectorListener(listener);
	}


	public void removeUnitSelectorListener(final IUnitSelectorListener listener)
	{
		m_listeners.removeUnitSelectorListener(listener);
	}


	public String getName()
	{
		return m_unitSelector.getName();
	}


	public String getLabel()
	{
		return getCurrentUnit().getLabel();
	}


	public NumberFormat getNumberFormat()
	{
		return getCurrentUnit().getNumberFormat();
	}


	public Number fromBaseUnit(final Number baseUnitValue)
	{
		return getCurrentUnit().fromBaseUnit(baseUnitValue);
	}


	public Number toBaseUnit(final Number unitValue)
	{
		return getCurrentUnit().toBaseUnit(unitValue);
	}


	/**
	 * unitSystem must not be null because equals is called on it; passing the same system again
	 * does nothing and fires nothing.
	 */
	public void setUnitSystem(final IUnitSystem unitSystem)
	{
		if(!unitSystem.equals(m_unitSystem))
		{
			m_unitSystem = unitSystem;
			//drop the cached units of the previous system
			m_availableUnits = null;
			final List<IUnit> l_availableUnits = m_unitSelector.getAvailableUnits(unitSystem);

			//applies the default unit of the system when the current unit is not available
			IUnit l_defaultUnit = null;
			if(!l_availableUnits.contains(getCurrentUnit()))
			{
				l_defaultUnit = m_unitSelector.getDefaultUnit(unitSystem);
			}

			// Listeners receive the new unit list before any unit change, and because the cache
			// was cleared first, setCurrentUnit checks the default unit against the new system.
			m_listeners.fireAvailableUnitsChanged(l_availableUnits);

			if(l_defaultUnit != null)
			{
				setCurrentUnit(l_defaultUnit);
			}
		}
	}

    /**
     * Finds any unit of the selector by name, whether or not it is available in the current
     * system.
     */
    public IUnit getUnitByName(final String unitName)
    {
        return m_unitSelector.getUnit(unitName);
    }
}
