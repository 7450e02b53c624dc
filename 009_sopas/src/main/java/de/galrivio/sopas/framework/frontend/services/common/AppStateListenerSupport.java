package de.galrivio.sopas.framework.frontend.services.common;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.ListenerSupport;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateInfo;

import java.util.Iterator;

/**
 * Typed register and fire helpers for IAppStateListener on top of ListenerSupport.
 */
public class AppStateListenerSupport extends ListenerSupport {

    /**
     * Register a AppStateListener to this Support.
     *
     * @param l the listener to add.
     */
    public void addVisibilityListener(IAppStateListener l) {
        super.addListener(l);
    }

    /**
     * Removes a registered AppStateListener from this Support.
     *
     * @param l the listener to be removed.
     */
    public void removeVisibilityListener(IAppStateListener l) {
        super.removeListener(l);
    }

    /**
     * Sends the <code>changed</code> notification
     * to all registered listeners.
     */
    public void fireUserlevelChanged(UserLevel userLevel, IAppStateInfo info) {
        // Each element is cast to IAppStateListener. The typed add method keeps registrations to
        // that type.
        Iterator<?> l_it = getSafeListenerIterator();
        while (l_it.hasNext()) {
            IAppStateListener l_listener = (IAppStateListener) l_it.next();
            l_listener.userLevelChanged(userLevel, info);
        }
    }

    /**
     * Called for every setDevice and mapDevice. It does not compare against the previous device.
     */
    public void fireDeviceChanged(IDeviceObject device, IAppStateInfo info) {
        Iterator<?> l_it = getSafeListenerIterator();
        while (l_it.hasNext()) {
            IAppStateListener l_listener = (IAppStateListener) l_it.next();
            l_listener.deviceChanged(device, info);
        }
    }
}
