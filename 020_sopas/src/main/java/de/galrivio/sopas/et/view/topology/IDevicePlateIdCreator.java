package de.galrivio.sopas.et.view.topology;

import de.galrivio.sopas.framework.device.view.IETDevice;

/**
 * <p>
 * Creates <tt>DevicePlate</tt> Ids.
 * </p>
 */
public interface IDevicePlateIdCreator {

    /**
     * @param p_device the IETDevice
     * @return the new Id
     */
    String createFXDeviceId(IETDevice p_device);

}
