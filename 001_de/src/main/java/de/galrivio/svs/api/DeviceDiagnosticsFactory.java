package de.galrivio.svs.api;

import de.galrivio.svs.api.internal.DeviceDiagnosticsInternalFactory;

/**
 * The factory provides a method to create device diagnostics objects.
 *
 */
public class DeviceDiagnosticsFactory {
	
	/**
	 * Create a device diagnostics object for the specified device.
	 * @param device SICK Visionary device
	 * @return a device diagnostics object 
	 */
	public static IDeviceDiagnostics obtainDeviceDiagnostics(IDevice device) {
		// A diagnostics object comes from the internal factory on every call, and the device is
		// passed on as given.
		return DeviceDiagnosticsInternalFactory.createDeviceDiagnostics(device);
	}
}
