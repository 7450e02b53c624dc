package de.galrivio.sopas.et.swinggui.multiview.services.common;

import de.galrivio.sopas.et.swinggui.multiview.core.IProject;
import de.galrivio.sopas.et.swinggui.multiview.services.interfaces.IAppStateInfo;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.ListenerSupport;
import de.galrivio.sopas.framework.common.UserLevel;

import java.util.Iterator;

/**
 * ListenerSupport for IAppStateListener
 */
public class AppStateListenerSupport extends ListenerSupport {

	/**
	 * Named for visibility listeners but used for app state listeners; it only delegates to
	 * ListenerSupport.
	 */
	public void addVisibilityListener(IAppStateListener visibilityListener) {
		super.addListener(visibilityListener);
	}

	public void removeVisibilityListener(IAppStateListener visibilityListener) {
		super.removeListener(visibilityListener);
	}

	/**
	 * Fires the changed UserLevel to all registered listeners.
	 *
	 * @param userLevel
	 *            The new userlevel
	 * @param appInfo
	 *            The class behind the IAppStateInfo interface
	 */
	public void fireUserlevelChanged(UserLevel userLevel, IAppStateInfo appInfo) {
		// Nothing is caught here, so a listener that throws stops delivery to the listeners after
		// it. The other fire methods behave the same way.
		Iterator iterator = getSafeListenerIterator();
		while (iterator.hasNext()) {
			// The cast relies on every listener having been registered through
			// addVisibilityListener.
			IAppStateListener listener = (IAppStateListener) iterator.next();
			listener.userLevelChanged(userLevel, appInfo);
		}
	}

	/**
	 * Fires the changed IDeviceObject to all registered listeners.
	 *
	 * @param selectedDevice The new selected IDeviceObject
	 * @param appInfo The app state info
	 */
	public void fireDeviceChanged(IDeviceObject selectedDevice, IAppStateInfo appInfo) {
		Iterator iterator = getSafeListenerIterator();
		while (iterator.hasNext()) {
			IAppStateListener listener = (IAppStateListener) iterator.next();
			listener.deviceChanged(selectedDevice, appInfo);
		}
	}

	/**
	 * Fires the changed IProject to all registered listeners.
	 *
	 * @param project
	 *            The new IProject
	 * @param appInfo
	 *            The app state info
	 */
	public void fireProjectChanged(IProject project, IAppStateInfo appInfo) {
		Iterator iterator = getSafeListenerIterator();
		while (iterator.hasNext()) {
			IAppStateListener listener = (IAppStateListener) iterator.next();
			listener.projectChanged(project, appInfo);
		}
	}
}
