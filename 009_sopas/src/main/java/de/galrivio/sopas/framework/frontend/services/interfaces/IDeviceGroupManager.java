package de.galrivio.sopas.framework.frontend.services.interfaces;

import de.galrivio.sopas.framework.common.IDeviceObject;

import java.util.List;

/**
 * The group is read and replaced as a whole list. The active device is reported separately from
 * the available ones.
 */
public interface IDeviceGroupManager {

    /**
     * Returns currently active Device of this group.
     *
     * @return active device
     */
    IDeviceObject getActiveDevice();

    /**
     * Returns available Devices of this group.
     *
     * @return available devices
     */
    List<IDeviceObject> getAvailableDevices();

    List<IDeviceObject> getDeviceGroup();

    void setDeviceGroup(List<IDeviceObject> deviceGroup);
}
