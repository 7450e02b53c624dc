package de.galrivio.sopas.framework.common;

/**
 * This interface informs about changes in a devicemanager
 */
public interface IAfterDeviceAddedListener
{

    /**
     * Called after a device was added.
     * 
     * @param device The added device
     */
    public void afterDeviceAdded(IDeviceObject device);

    /**
     * Called when a device is about to be removed.
     * 
     * @param device The device to be removed.
     */
    public void beforeDeviceRemoved(IDeviceObject device);

}
