package de.galrivio.svs.api.internal;

import de.galrivio.svs.api.IDevice;
import de.galrivio.svs.api.IDeviceConfiguration;

/**
 * This class is a factory for creating device configuration object
 * through its interface.
 *
 */
public class DeviceConfigurationInternalFactory {
    /**
     * Creates an instance of Device Configuration module interface.
     *
     * @param device
     * @return device configuration.
     */
    public static IDeviceConfiguration createDeviceConfiguration(IDevice device) {

        // Each call builds a new configuration for the given device. Instances are never shared.
        return new DeviceConfiguration(device);

    }


}
