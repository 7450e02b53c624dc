package de.galrivio.sopas.et.view.plate;

import de.galrivio.sopas.framework.device.view.IETDevice;

/**
 * @category view
 */
public class DevicePlateFactory
{
    /**
     * Create a new plate for the given device.
     * 
     * @param p_device is the device for which the plate created
     * @return is the new plate
     */
    public static DevicePlate createDevicePlate(IETDevice p_device)
    {
        // System devices get a SystemDevicePlate; every other device gets a plain DevicePlate.
        if (p_device.isSystem())
            return new SystemDevicePlate(p_device.toSystem());
        return new DevicePlate(p_device);
    }
}
