/*
 * Resolves named units and number formats from a parse context, and keeps one proxy per unit
 * selector for each device object so that each device holds its own unit choice. getUnitByName
 * creates proxies lazily through getProxy, and each new proxy is aligned with the current unit
 * system. setUnitSystem pushes a new system to every cached proxy and records it for later
 * proxies. getPersistentData and setPersistentData convert a device's selections into a
 * name-to-unit-name map and back.
 */
package de.galrivio.sopas.framework.frontend.unit.config;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.unit.UnitSelector;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnit;
import de.galrivio.sopas.framework.frontend.unit.interfaces.IUnitSystem;
import de.galrivio.sopas.framework.frontend.unit.systems.UnitSystems;
import de.galrivio.sopas.utils.Assert;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UnitConfig implements IUnitConfig, IUnitSystemSwitchable
{
	private static final Logger LOG = Logger.getLogger(UnitConfig.class.getName());

	private final IParseContext         m_context;
	/**
	 * Maps a device object to a map from UnitSelector to its UnitSelectorProxy; the wildcard types
	 * are why readers of this map cast.
	 */
	private Map<IDeviceObject, Map<?, ?>>   m_proxyMapByDevice;
	private IUnitSystem                 m_unitSystem;


	public UnitConfig(final IParseContext context)
	{
		m_proxyMapByDevice = new HashMap<IDeviceObject, Map<?, ?>>();
		m_context = context;
	}


    public List<IUnitSystem> getSupportedUnitSystems()
    {
		// Lists every system from UnitSystems, independent of the parse context's supported list
		// that setUnitSystem checks.
		return Collections.unmodifiableList(Arrays.asList(UnitSystems.getUnitSystems()));
    }


    public void setUnitSystem(final IUnitSystem unitSystem)
    {
		final List<?> l_supportedUnitSystems = m_context.getSupportedUnitSystems();
		//no supported systems defined -> keep the given system unmodified
		IUnitSystem l_targetUnitSystem = unitSystem;
		if(l_supportedUnitSystems != null)
		{
			//fall back to the default system when the requested one is not supported
			// A null or unlisted system falls back to the context default.
			if(!l_supportedUnitSystems.contains(unitSystem))
			{
				l_targetUnitSystem = m_context.getDefaultUnitSystem();
			}
		}

		// Every cached proxy of every device is switched; a proxy already on the target system
		// returns without change or events.
		final Iterator<Map<?, ?>> l_proxyMapIterator = m_proxyMapByDevice.values().iterator();
		while(l_proxyMapIterator.hasNext())
		{
			final Map<?, ?> l_proxyMap = l_proxyMapIterator.next();
			final Iterator<?> l_listIterator = l_proxyMap.values().iterator();
			while(l_listIterator.hasNext())
			{
				final UnitSelectorProxy l_proxy = (UnitSelectorProxy) l_listIterator.next();
				l_proxy.setUnitSystem(l_targetUnitSystem); //fire an event announcing changes
			}
		}
		// Stored after the loop so that proxies created later by getProxy start in the same
		// system.
		m_unitSystem = l_targetUnitSystem;
    }


	public NumberFormat getNumberFormat(final String name)
	{
		NumberFormat l_format = null;

		// A null context and an unknown name both log a warning and return null.
		if(m_context == null || (l_format = m_context.getNumberFormatByName(name)) == null )
		{
    		LOG.log(Level.WARNING, "The NumberFormat {0} is undefined.", name);
		}

		return l_format;
	}


    public IUnit getUnit(final String name, final IDeviceObject deviceReference)
    {
		// An undefined name yields null from getUnitByName, which the UnitProxy constructor passes
		// to Assert.evalAssertion as a failed check.
		return new UnitProxy(getUnitByName(name, deviceReference));
    }


    /**
     * Pre-configured units are searched before unit selectors, so a name found in both resolves to
     * the unit, or to its proxy if it is a UnitSelector. The same device and name always return
     * the same proxy instance.
     */
    public de.galrivio.sopas.framework.common.IUnit getUnitByName(final String name, final IDeviceObject deviceReference)
	{
		if(m_context != null )
		{
			//look up a pre-configured unit
			de.galrivio.sopas.framework.common.IUnit l_unit = m_context.getUnitByName(name);
			if(l_unit != null)
			{
				if(l_unit instanceof UnitSelector)
				{
					//unit selectors are wrapped in a per-device proxy
					return getProxy(deviceReference, (UnitSelector)l_unit);
	  		    }
				else
				{
					return l_unit;
				}
			}

			//look up a unit selector and return its proxy
			final UnitSelector l_unitSelector = m_context.getUnitSelectorByName(name);
			if(l_unitSelector != null)
			{
				return getProxy(deviceReference, l_unitSelector);
			}
		}
		LOG.log(Level.WARNING, "The unit {0} is undefined.", name);

		return null;
	}

	
	/**
	 * Keyed first by device and then by selector, so two devices using one selector get separate
	 * proxies with independent current units.
	 */
	private UnitSelectorProxy getProxy(final IDeviceObject device, final UnitSelector unitSelector)
	{
		//returns a cached proxy for an unit-selector
		Map<UnitSelector, UnitSelectorProxy> l_proxyMap = (Map<UnitSelector, UnitSelectorProxy>)m_proxyMapByDevice.get(device);
		if(l_proxyMap == null)
		{
			l_proxyMap = new HashMap<UnitSelector, UnitSelectorProxy>();
			m_proxyMapByDevice.put(device, l_proxyMap);
		}
		UnitSelectorProxy l_proxy = l_proxyMap.get(unitSelector);
		if(l_proxy == null)
		{
			l_proxy = new UnitSelectorProxy(unitSelector);
			// The new proxy takes the current system; having no current unit yet, it can pick that
			// system's default unit here.
			l_proxy.setUnitSystem(m_unitSystem);
			l_proxyMap.put(unitSelector, l_proxy);
		}

		return l_proxy;
	}


	/**
	 * remove the proxies of the device
	 */
	public void deviceRemoved(final IDeviceObject deviceRef)
	{
		// The next lookup for this device builds fresh proxies, so a selection not saved through
		// getPersistentData is lost.
		m_proxyMapByDevice.remove(deviceRef);
	}


    /**
     * Returns null when the device has no proxies; otherwise returns a map from selector name to
     * current unit name, so a selector Length set to unit mm gives {Length=mm}.
     */
    public Object getPersistentData(final IDeviceObject device)
	{
		Map<String, String> l_deviceMap = null;
		//returns the selected unit names of all unit selectors of a device object
		final Map<?, ?> l_proxyMap = (Map<?, ?>)m_proxyMapByDevice.get(device);
		if(l_proxyMap != null)
		{
			//save the selection of the device
			final Iterator<?> l_proxyIterator = l_proxyMap.values().iterator();
			while(l_proxyIterator.hasNext())
			{
				final UnitSelectorProxy l_proxy = (UnitSelectorProxy)l_proxyIterator.next();
				final String l_usName = l_proxy.getName();
				final String l_usSelection = l_proxy.getCurrentUnit().getName();
				//ensure existence
				if(l_deviceMap == null)
				{
					l_deviceMap = new HashMap<String, String>();
				}
				//remember
				l_deviceMap.put(l_usName, l_usSelection);
			}
			return l_deviceMap;
		}
		return l_deviceMap;
	}


    /**
     * Expects the map shape that getPersistentData produces, and a null persist does nothing.
     * Entries are restored one by one, so a failing entry is logged and the rest still apply.
     */
    public void setPersistentData(final IDeviceObject device, final Object persist)
	{
		//sets the persisted unit names to unit-selectors of a device object
		final Map<?, ?> l_proxyMap = (Map<?, ?>)persist;
		if(l_proxyMap != null)
		{
			//restore the selection of a device
			final Iterator<?> l_proxyIterator = l_proxyMap.entrySet().iterator();
			while(l_proxyIterator.hasNext())
			{
				final Map.Entry l_entry = (Map.Entry)l_proxyIterator.next();
				final String l_usName = (String)l_entry.getKey();
				final String l_usSelection = (String)l_entry.getValue();

			    // Resolving the name creates the device's proxy if needed, so restoring works
			    // before any other lookup.
			    final de.galrivio.sopas.framework.common.IUnit l_unit = getUnitByName(l_usName, device);
				if(l_unit instanceof UnitSelectorProxy)
				{
					// setCurrentUnit throws IllegalArgumentException for a name the selector lacks
					// and IllegalStateException for a unit outside the current system; both are
					// logged here.
					try
					{
						((UnitSelectorProxy)l_unit).setCurrentUnit(l_usSelection);
					}
					catch (Exception e)
					{
						LOG.log(Level.WARNING, "Could not set unit selector {0} to {1}.", new Object[] {l_usName, l_usSelection});
						LOG.log(Level.WARNING, "Error restoring UnitSelectorValue.", e);
					}
				}
				else
				{
		    		LOG.log(Level.WARNING, "cannot restore unitSelector state of {0} which is not a UnitSelectorProxy", l_usName);
				}
			}
		}
	}



	/**
	 * Presents a common IUnit as the frontend IUnit, forwarding each call to the delegate
	 * unchanged.
	 */
	private static final class UnitProxy implements IUnit
	{
		private final de.galrivio.sopas.framework.common.IUnit     m_delegate;


		UnitProxy(final de.galrivio.sopas.framework.common.IUnit delegate)
		{
			Assert.evalAssertion(delegate != null);
			m_delegate = delegate;
		}


		public Number fromBaseUnit(final Number baseUnitValue)
		{
			return m_delegate.fromBaseUnit(baseUnitValue);
		}


		public String getLabel()
		{
			return m_delegate.getLabel();
		}


		public String getName()
		{
			return m_delegate.getName();
		}


		public NumberFormat getNumberFormat()
		{
			return m_delegate.getNumberFormat();
		}


		public Number toBaseUnit(final Number unitValue)
		{
			return m_delegate.toBaseUnit(unitValue);
		}
	}
}
