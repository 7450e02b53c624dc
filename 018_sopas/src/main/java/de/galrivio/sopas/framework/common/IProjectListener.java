package de.galrivio.sopas.framework.common;

import java.util.EventListener;

/**
 * The notification interface responsible for project add/remove events.
 *
 */
public interface IProjectListener extends EventListener {
    /**
     * This callback is invoked, iff a new device is added to the project.
     * @param deviceObject the newly added device
     */
    public void deviceAdded(IDeviceObject deviceObject);

    /**
     * This callback is invoked, iff a device is removed from the project.
     * @param deviceObject the removed device
     */
    public void deviceRemoved(IDeviceObject deviceObject);

    /**
     * This callback is invoked, iff the modified state of the project changes.
     * @param isModified the new modified state
     */
    public void modifiedStateChanged(boolean isModified);
}
