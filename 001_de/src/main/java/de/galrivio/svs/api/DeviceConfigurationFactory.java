package de.galrivio.svs.api;

import de.galrivio.svs.api.internal.DeviceConfigurationInternalFactory;

/**
 * The factory provides a method to create device configurator objects. 
 *
 */
public class DeviceConfigurationFactory {
	
	/**
	 * Create a device configurator object for the specified device.
	 * 
	 * @param device SICK Visionary device
	 * @return a device configurator object
	 */
	public static IDeviceConfiguration obtainDeviceConfiguration(IDevice device) {
		// A configurator comes from the internal factory on every call, and the device is passed
		// on as given.
		return DeviceConfigurationInternalFactory.createDeviceConfiguration(device);
	}
}
