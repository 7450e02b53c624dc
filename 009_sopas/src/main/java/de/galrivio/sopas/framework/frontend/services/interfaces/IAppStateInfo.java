package de.galrivio.sopas.framework.frontend.services.interfaces;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;

/**
 * Read-only view handed along with every listener notification. Listeners can query state without
 * access to the setters of IAppStateManager.
 */
public interface IAppStateInfo {

    /**
     * Returns the device that is currently managed, this is NOT necessarily the active device for commands.
     *
     * @return the device
     */
    IDeviceObject getActiveDevice();

    /**
     * Returns an UserLevel that defines the level that the
     * Authenticator has reached.
     *
     * @return the defined user level
     */
    UserLevel getUserlevel();
}
