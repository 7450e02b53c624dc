package de.galrivio.sopas.framework.frontend.services.common;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateInfo;

/**
 * The listener interface for change notifications of user level and active device.
 */
public interface IAppStateListener {

    /**
     * Called when the user level changed.
     *
     * @param userLevel the new user level
     */
    public void userLevelChanged(UserLevel userLevel, IAppStateInfo info);

    /**
     * Called when the active device changed.
     *
     * @param device the new active device
     */
    public void deviceChanged(IDeviceObject device, IAppStateInfo info);
}
