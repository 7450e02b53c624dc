package de.galrivio.svs.api.internal;

import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.IDeviceDiagnostics;

/**
 * Static factory that hands out a new DeviceDiagnostics for the given device on every call.
 */
public class DeviceDiagnosticsInternalFactory
{

	/**
	 * Creates a diagnostics class for a  device.
	 * 
	 * @param p_device
	 *            A reference to the device for which the diagnostics data
	 *            shall be retrieved.
	 * @return A reference to the device diagnostics class
	 */
	public static IDeviceDiagnostics createDeviceDiagnostics(IDevice p_device)
	{
		return new DeviceDiagnostics(p_device);
	}

}
