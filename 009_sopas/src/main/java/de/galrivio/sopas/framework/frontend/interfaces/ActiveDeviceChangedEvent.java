package de.galrivio.sopas.framework.frontend.interfaces;

import de.galrivio.sopas.framework.common.IDeviceObject;

import java.util.EventObject;

/**
 * Event indicating that the selected/active device has changed in ETCore.
 *
 * @see de.galrivio.sopas.framework.frontend.interfaces.IActiveDeviceListener
 */
public class ActiveDeviceChangedEvent extends EventObject {

    /**
     * Both fields may be null, meaning no device; the public setters let either value change after
     * the event is built.
     */
    IDeviceObject newActiveDevice;
    IDeviceObject oldActiveDevice;

    /**
     * Constructor.
     *
     * @param source    the event source
     * @param activeDevice the new active device (can be {@code null})
     * @param oldActiveDevice the old active device (can be {@code null})
     */
    public ActiveDeviceChangedEvent(Object source, IDeviceObject activeDevice, IDeviceObject oldActiveDevice) {
        // EventObject rejects a null source with IllegalArgumentException, so a source is always
        // required.
        super(source);
        // These setters can be overridden, so a subclass override runs here before the subclass's
        // own fields are initialised.
        setNewActiveDevice(activeDevice);
        setOldActiveDevice(oldActiveDevice);
    }

    /**
     * Gets the new active device.
     *
     * @return the new active device (can be {@code null})
     */
    public IDeviceObject getNewActiveDevice() {
        return newActiveDevice;
    }

    /**
     * Gets the old active device.
     *
     * @return the old active device (can be {@code null})
     */
    public IDeviceObject getOldActiveDevice() {
        return oldActiveDevice;
    }

    /**
     * Sets the new active device.
     *
     * @param activeDevice the new active device (can be {@code null})
     */
    public void setNewActiveDevice(IDeviceObject activeDevice) {
        newActiveDevice = activeDevice;
    }

    /**
     * Sets the old active device.
     *
     * @param activeDevice the old active device (can be {@code null})
     */
    public void setOldActiveDevice(IDeviceObject activeDevice) {
        oldActiveDevice = activeDevice;
    }

}
