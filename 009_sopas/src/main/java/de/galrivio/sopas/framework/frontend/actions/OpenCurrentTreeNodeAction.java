/*
 * Opens the device page behind a tree view event: if the event source supplies a device page
 * context with a page ident, the current view controller's tree controller opens that page while
 * the view is hidden. The plain execute path does nothing and reports false.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.context.IContext;
import de.galrivio.sopas.framework.frontend.context.IContextProvider;
import de.galrivio.sopas.framework.frontend.context.IDevicePageContext;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;

import java.awt.event.ActionEvent;

public class OpenCurrentTreeNodeAction extends BasicAction {

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.framework.frontend.actions.BasicAction#execute()
	 */
	@Override
	public boolean execute() {
		// make compiler happy.
		return false;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		ViewControllerHost l_vch = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
		l_vch.guessCurrentFrame(this, event);
		
		//get DevicePageIdent if event comes from tree view
		Object source = event.getSource();
		if (source instanceof IContextProvider) {
			IContextProvider contextProvider = (IContextProvider) source;
			IContext context = contextProvider.getContext();
			if (context instanceof IDevicePageContext) {
				// we have a DevicePageContext here so we can fetch a DevicePageIdent
				DevicePageIdent l_pageIdent = ((IDevicePageContext)context).getDevicePageIdent();
				// A context without a page ident is ignored, and the view is never hidden.
				if (l_pageIdent != null) {		
					ViewController controller = l_vch.getViewController();
					// The view stays hidden while the page opens and is exposed again in the
					// finally block, so the view is shown again even if openDevicePage throws.
					controller.hide();
					try {
						controller.getLayout().getTreeController().openDevicePage((IDevicePageContext) context);
					} finally {
						controller.expose();
					}
				}
			}
		}
	}
	

}
