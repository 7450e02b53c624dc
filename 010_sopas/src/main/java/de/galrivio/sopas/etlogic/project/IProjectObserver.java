package de.galrivio.sopas.etlogic.project;

import de.galrivio.sopas.framework.device.view.IETDevice;

/**
 * Interface to get notified for device changes.<p>
 *
 */
public interface IProjectObserver {
    
    /**
     * Called before a device is removed from the list of devices.
     * @param a_device The device to be removed.
     */
    public void prepareRemoveDevice(IETDevice a_device);
}
