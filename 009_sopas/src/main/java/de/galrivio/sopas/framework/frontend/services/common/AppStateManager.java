/*
 * Holds the current device and user level and tells registered listeners when either changes. An
 * inner adapter is attached to the device's authenticator, so its user-level changes feed
 * setUserLevel. setUserLevel maps null to the default level and fires only on an actual change.
 * setDevice moves that adapter from the old device to the new one, then reads the new level and
 * announces the device; terminate detaches it again.
 */
package de.galrivio.sopas.framework.frontend.services.common;

import de.galrivio.sopas.framework.common.IAuthenticatorListener;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateManager;

public class AppStateManager
        implements IAppStateManager {

    private IDeviceObject m_device;
    private AppStateListenerSupport m_listeners;
    private UserLevel m_userLevel;
    private UserLevelAdapter m_userLevelAdapter;

    public AppStateManager() {
        m_listeners = new AppStateListenerSupport();
        m_userLevel = UserLevel.DEFAULT;
        m_userLevelAdapter = new UserLevelAdapter();
    }

    /**
     * m_device is set before setDevice runs, so setDevice removes the adapter from this same
     * device's authenticator before adding it again.
     */
    public AppStateManager(IDeviceObject device) {
        this();
        m_device = device;

        setDevice(m_device);
    }

    public void addAppStateListener(IAppStateListener listener) {
        m_listeners.addVisibilityListener(listener);
    }

    public void removeAppStateListener(IAppStateListener listener) {
        m_listeners.removeVisibilityListener(listener);
    }

    /**
     * The device must be non-null, because its authenticator is dereferenced straight away.
     */
    public void setDevice(IDeviceObject device) {
        if (m_device != null) {
            m_device.getAuthenticator().removeAuthenticatorListener(m_userLevelAdapter);
        }
        m_device = device;
        getActiveDevice().getAuthenticator().addAuthenticatorListener(m_userLevelAdapter);
        setUserLevel(device.getAuthenticator().getCurrentUserLevel());

        //Device changed notification - sent to listener
        m_listeners.fireDeviceChanged(getActiveDevice(), this);
    }

    public void terminate() {
        m_device.getAuthenticator().removeAuthenticatorListener(m_userLevelAdapter);
    }

    /**
     * Only notifies listeners; the stored device and the adapter registration stay unchanged, so
     * getActiveDevice can differ from the device announced here.
     */
    public void mapDevice(IDeviceObject device) {
        m_listeners.fireDeviceChanged(device, this);
    }

    public void setUserLevel(UserLevel userLevel) {
        if (userLevel == null) {
            userLevel = UserLevel.DEFAULT;
        }

        // Identity comparison: with the level at DEFAULT, a call with null or with DEFAULT sends
        // no event.
        if (m_userLevel != userLevel) {
            m_userLevel = userLevel;
            m_listeners.fireUserlevelChanged(getUserlevel(), this);
        }
    }

    public IDeviceObject getActiveDevice() {
        return m_device;
    }

    public UserLevel getUserlevel() {
        return m_userLevel;
    }

    private final class UserLevelAdapter
            implements IAuthenticatorListener {

        public void userLevelChanged(UserLevel oldLevel, UserLevel newLevel) {
            setUserLevel(newLevel);
        }

        public void hasExclusiveAccessChanged(boolean hasExclusiveAccess) {
        }
    }
}
