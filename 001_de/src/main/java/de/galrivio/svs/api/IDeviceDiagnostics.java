package de.galrivio.svs.api;

import de.galrivio.svs.api.diagnostics.IDeviceStatus;
import de.galrivio.svs.api.diagnostics.IOperatingData;

/**
 * Represents the current diagnostics information for one SICK Visionary device. 
 * 
 *
 */
public interface IDeviceDiagnostics {

	/**
	 * Provides general device status information.
	 * @return device status information
	 */
	IDeviceStatus getDeviceStatus();
	
	/**
	 * Provides operating data information.
	 * @return operating data information
	 */
	IOperatingData getOperatingData();
}
