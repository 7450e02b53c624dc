/*
 * Shows or hides the status view of the current layout. prepare mirrors the view's visibility in
 * the selected state and copies its caption into the action name. It hides the action entirely
 * when the status view is not available.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.integration.internal.action.InternalAction;
import de.galrivio.sopas.device.integration.internal.menu.IPreparable;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.statusview.StatusViewController;

import java.awt.event.ActionEvent;

public class ToggleStatusViewAction extends InternalAction implements IPreparable {

	public void actionPerformed(ActionEvent e) {
		StatusViewController l_svc = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController()
		.getLayout().getStatusViewController();
		l_svc.setVisible(! l_svc.isVisible());
	}

	public void prepare() {
		StatusViewController l_statusViewController = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController()
												.getLayout().getStatusViewController();
		boolean l_bVisible = l_statusViewController.isVisible();
		this.putValue(SELECTED_KEY, ! l_bVisible);
		this.putValue(SELECTED_KEY, l_bVisible); // set twice to force a property change event
		this.putValue(NAME, l_statusViewController.getCaption());
		this.setVisible(l_statusViewController.isAvailable());
	}
}
