/*
 * Closes every view in the tab view controller of the current layout. This happens only when a
 * device is active and the layout is not a LegacySimpleLayout. It returns true only if the views
 * were closed.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.layout.ILayout;
import de.galrivio.sopas.framework.frontend.layout.legacysimpleui.LegacySimpleLayout;

/**
 * Close all open device pages.
 *
 */
public class CloseAllDevicePagesAction extends BasicAction {

	/* (non-Javadoc) */
	@Override
	public boolean execute() {
		final ViewControllerHost l_vch = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
		final ViewController l_vc = l_vch.getViewController();
		final IDeviceObject l_currentDevice = l_vc.getActiveDevice();

		if (l_currentDevice != null) {
			final ILayout l_layout = l_vc.getLayout();
			// In the legacy simple layout nothing is closed and the action returns false.
			if (!(l_layout instanceof LegacySimpleLayout)){
			    l_layout.getTabViewController().removeAllViewElements();
			    return true;
			}
		}
		return false;
	}
}
