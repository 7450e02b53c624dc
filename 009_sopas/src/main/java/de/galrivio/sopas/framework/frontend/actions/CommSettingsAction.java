/*
 * Opens the CommSettingsSheet dialog for a device. The device comes from the KEY_DEVICE argument
 * or, failing that, from the active device.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.dialogs.CommSettingsSheet;
import de.galrivio.sopas.uiutils.SwingUtil;

import javax.swing.JDialog;

/**
 * Action to open the CommSettings sheet.
 *
 * @see de.galrivio.sopas.framework.frontend.dialogs.CommSettingsSheet
 */
public class CommSettingsAction extends BasicAction {

    /*
     * (non-Javadoc)
     * @see de.galrivio.sopas.framework.frontend.actions.BasicAction#execute()
     */
    @Override
    public boolean execute() {
        IDeviceObject l_device = (IDeviceObject) arguments.getValue("KEY_DEVICE");
        if (l_device == null) {
            final ViewControllerHost l_vch =
                    AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
            l_device = l_vch.getViewController().getActiveDevice();
        }
        // With no device available nothing is shown, but the action still returns true.
        if (l_device != null) {
        	final IDeviceObject l_theDevice = l_device;
        	// The dialog is built and shown inside a Runnable passed to
        	// SwingUtil.invokeThreadSafe. The device is copied to a final local so the Runnable
        	// can capture it.
        	SwingUtil.invokeThreadSafe(new Runnable() {
        		@Override
        		public void run() {
        	        final CommSettingsSheet l_sheet = new CommSettingsSheet(l_theDevice);
        	        // The owner window is looked up when the Runnable runs, not when execute
        	        // starts. The second argument of createDialog is null.
        	        final JDialog l_dlg = l_sheet.createDialog(AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().getParentWindow(), null);
        	        l_dlg.setVisible(true);
        		}
        	});
        }
        return true;
    }
}
