/*
 * Closes every view in the tab view controller of the current layout. Unlike the active-device
 * variant, it depends on the Project bean: the project must hold at least one device, and the
 * layout must not be a LegacySimpleLayout. It returns true only when it actually closed the views.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.layout.ILayout;
import de.galrivio.sopas.framework.frontend.layout.legacysimpleui.LegacySimpleLayout;

import javafx.collections.ObservableList;

/**
 * Close all open device pages.
 */
public class CloseAllOpenDevicePagesAction extends BasicAction {

	/* (non-Javadoc) */
	@Override
	public boolean execute() {
		final ViewControllerHost l_vch = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
		final ViewController l_vc = l_vch.getViewController();
        final Project l_project = (Project) AppContext.getBean("Project");

        // Both the project bean and the view controller are needed. Without either, nothing is
        // closed.
        if (l_project != null && l_vc != null) {
			final ILayout l_layout = l_vc.getLayout();
			
			if (l_project != null && !(l_layout instanceof LegacySimpleLayout)) {
			    final ObservableList<IETDevice> l_devices = l_project.getDevices();
			    
			    // A project with no devices is treated as having no device pages, so the action
			    // reports false and leaves the tabs alone.
			    if (l_devices.isEmpty()) {
			        return false;
			    }
			    else {
			        l_layout.getTabViewController().removeAllViewElements();
			        return true;
			    }
			}
		}
		return false;
	}
}
