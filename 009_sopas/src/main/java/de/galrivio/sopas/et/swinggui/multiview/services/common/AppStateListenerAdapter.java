package de.galrivio.sopas.et.swinggui.multiview.services.common;

import de.galrivio.sopas.et.swinggui.multiview.core.IProject;
import de.galrivio.sopas.et.swinggui.multiview.services.interfaces.IAppStateInfo;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;

/**
 * This class is the default implementation of the {@link IAppStateListener}
 * This class will be used by all views and controllers which
 * don't want to implement all methods of the {@link IAppStateListener}
 */

public class AppStateListenerAdapter implements IAppStateListener {

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void userLevelChanged(UserLevel userlevel, IAppStateInfo appInfo) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void deviceChanged(IDeviceObject selectedDevice, IAppStateInfo appStateInfo) {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void projectChanged(IProject project, IAppStateInfo appStateInfo) {
	}

}
