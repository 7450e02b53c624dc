package de.galrivio.sopas.et.swinggui.multiview.services.common;

import de.galrivio.sopas.et.swinggui.multiview.core.IProject;
import de.galrivio.sopas.et.swinggui.multiview.services.interfaces.IAppStateInfo;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;

/**
 * Interface / Listener for the global application state service.
 * You can add yourself as a listener for information that can change without necessarily asking the service.
 * A typical user of this service would be a view that needs to know the "selected project".
 * Views or controllers that do not need all callbacks should extend {@link AppStateListenerAdapter}.
 */
public interface IAppStateListener {
    /** Userlevel has changed */
    public void userLevelChanged(UserLevel userlevel, IAppStateInfo appStateInfo);

    /** The current IDeviceObject has been changed */
    public void deviceChanged(IDeviceObject selectedDevice, IAppStateInfo appStateInfo);

    /** The current IProject has been changed */
    public void projectChanged(IProject project, IAppStateInfo appStateInfo);
}
