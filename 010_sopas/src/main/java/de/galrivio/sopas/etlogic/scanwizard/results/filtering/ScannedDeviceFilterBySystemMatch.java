/*
 * Passes a device when at least one slot of the given system has a matcher accepting the device's
 * type and version; a system with no slots passes nothing.
 */
package de.galrivio.sopas.etlogic.scanwizard.results.filtering;

import de.galrivio.sopas.etlogic.scanwizard.results.IScanResultsUpdater;
import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.idefix.model.api.systems.IDFXSystemSlot;

public class ScannedDeviceFilterBySystemMatch extends ScannedDeviceFilter
{

	private final IETSystem m_system;

	public ScannedDeviceFilterBySystemMatch(IScanResultsUpdater updater, IETSystem system)
	{
		super(updater);
		m_system = system;
	}

	@Override
	public boolean accepts(IScannedDevice device)
	{
		for (IDFXSystemSlot l_slot : m_system.getSystemSlots()) {
			if (l_slot.getMatcher().matches(device.getType(), device.getVersion())) {
				return true;
			}
		}
		return false;
	}

}
