package de.galrivio.sopas.et.swinggui.multiview.services.common;

import de.galrivio.sopas.et.swinggui.multiview.core.IProject;
import de.galrivio.sopas.et.swinggui.multiview.services.interfaces.IAppStateManager;
import de.galrivio.sopas.framework.common.IAuthenticatorListener;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;

/**
 * Provides a set of "global" application state information like "userlevel", "selected
 * device" and "project".
 * A typical user of this services would be a view that needs to know the "selected project".
 * It can check at startup the current information with the {@link IProject}, {@link UserLevel} and
 * {@link IDeviceObject} getters. When there is new information the registered listeners will
 * be notified and the view can refresh
 */
public class AppStateManager implements IAppStateManager {

    private IProject m_project;
    private IDeviceObject m_device;
    private AppStateListenerSupport m_listeners = new AppStateListenerSupport();
    private UserLevel m_userLevel;
    private UserLevelAdapter m_userLevelAdapter;

    /**
     * Helps to listen at user level changes over time
     */
    private final class UserLevelAdapter implements IAuthenticatorListener {

        /**
         * Listen to user level changes of the active device
         */
        public void userLevelChanged(UserLevel oldLevel, UserLevel newLevel) {
            setUserLevel(newLevel);
        }

        /**
         * Called when the exclusive access to the device changes
         */
        public void hasExclusiveAccessChanged(boolean hasExclusiveAccess) {
        }
    }

    /** Creates a new instance of AppStateManager */
    public AppStateManager() {
        m_project = null;
        m_device = null;
        // The user level is never null: it starts at DEFAULT and setUserLevel maps null to
        // DEFAULT.
        m_userLevel = UserLevel.DEFAULT;
        m_userLevelAdapter = new UserLevelAdapter();
    }

    @Override
    public void addAppStateListener(IAppStateListener l) {
        m_listeners.addVisibilityListener(l);
    }

    @Override
    public void removeAppStateListener(IAppStateListener l) {
        m_listeners.removeVisibilityListener(l);
    }

    @Override
    public void setProject(IProject project) {
        // Comparison is by reference; setting the same project again fires nothing.
        if (m_project != project) {
            // Only the step from no project to the first project clears the device, and that
            // deviceChanged event fires before projectChanged.
            if (m_project == null) {
                // reset the selected IDeviceObject when the first IProject is set
                setDevice(null);
            }
            m_project = project;
            // whenever the IProject has been changed
            // fire the IProjectChanged events
            m_listeners.fireProjectChanged(getProject(), this);
        }
    }

    @Override
    public void setDevice(final IDeviceObject newDevice) {
        // Comparison is by reference; setting the same device again fires nothing and keeps the
        // user level.
        if (m_device != newDevice) {
            // The adapter is removed from the old device's authenticator, so that device's level
            // changes no longer reach this manager.
            if (m_device != null) {
                m_device.getAuthenticator().removeAuthenticatorListener(this.m_userLevelAdapter);
            }
            m_device = newDevice;
            if (this.getActiveDevice() != null) {
                this.getActiveDevice().getAuthenticator().addAuthenticatorListener(this.m_userLevelAdapter);
            }
            // whenever the IDeviceObject has been changed
            // fire the IDeviceChanged events
            m_listeners.fireDeviceChanged(getActiveDevice(), this);
            // reset userlevel
            if (newDevice != null) {
                setUserLevel(newDevice.getAuthenticator().getCurrentUserLevel());
            } else {
                // Clearing the device resets the level to DEFAULT.
                setUserLevel(null);
            }
        }
    }

    /**
     * The active device stays unchanged, so listeners that query getActiveDevice see the old
     * device, not the one passed here.
     */
    @Override
    public void mapDevice(final IDeviceObject newDevice) {
        // fire the IDeviceChanged events without changing the active device
        m_listeners.fireDeviceChanged(newDevice, this);
    }

    public void setUserLevel(UserLevel userLevel) {
        if (userLevel == null) {
            userLevel = UserLevel.DEFAULT;
        }
        // The event fires only when the level actually changes, compared by reference.
        if (m_userLevel != userLevel) {
            m_userLevel = userLevel;
            m_listeners.fireUserlevelChanged(getUserlevel(), this);
        }
    }

    @Override
    public IDeviceObject getActiveDevice() {
        return m_device;
    }

    @Override
    public IProject getProject() {
        return m_project;
    }

    @Override
    public UserLevel getUserlevel() {
        return m_userLevel;
    }

	@Override
	public void addAppStateListener(de.galrivio.sopas.framework.frontend.services.common.IAppStateListener l) {
		// not implemented for now
		
	}

	@Override
	public void removeAppStateListener(de.galrivio.sopas.framework.frontend.services.common.IAppStateListener l) {
		// not implemented for now
		
	}
	
	@Override
	public void terminate() {
	}
}
