/*
 * No-op implementation of IAppStateListener, so a subclass overrides only the callback it needs
 * while the other keeps ignoring its arguments.
 */
package de.galrivio.sopas.framework.frontend.services.common;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateInfo;

public class AppStateListenerAdapter
        implements IAppStateListener {

    public void userLevelChanged(UserLevel userlevel, IAppStateInfo info) {
        // The default empty implementation
    }

    public void deviceChanged(IDeviceObject device, IAppStateInfo info) {
        // The default empty implementation
    }
}
