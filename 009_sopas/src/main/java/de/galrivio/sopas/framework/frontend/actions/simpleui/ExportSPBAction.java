/*
 * Menu action that opens the export wizard for a device's backup/restore configurations. The
 * device comes from the action's context, or from the view controller's active device when the
 * context has none. initialize enables the action only when the device's "sUdd" extender reports a
 * non-empty configuration list. actionPerformed fetches that list again, builds the wizard for the
 * wrapped device and shows it as a dialog over the parent window.
 */
package de.galrivio.sopas.framework.frontend.actions.simpleui;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.device.integration.internal.InternalContext;
import de.galrivio.sopas.device.integration.internal.action.InternalAction;
import de.galrivio.sopas.devices.extender.sudd.ISUddExtender;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.core.device.CoreDeviceWrapper;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.dialogs.exportwizard.ExportSPBWizard;
import de.galrivio.sopas.framework.sudd.cid.RestoreConfiguration;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JDialog;

public class ExportSPBAction extends InternalAction {

    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ExportSPBAction.class);

    @Override
    public void initialize(InternalContext context) {
        super.initialize(context);
        // The context device takes priority; the active device is only a fallback, so the action
        // can work from menus that carry no device.
        IDeviceObject l_device = getContext().getCommonContext().getDeviceObject();
        if (l_device == null) {
            ViewControllerHost host = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
            l_device = host.getViewController().getActiveDevice();
        }
        if (l_device != null) {
            ISUddExtender l_sudd = (ISUddExtender) l_device.getExtender("sUdd");
            List<RestoreConfiguration> l_backupRestoreConfigurations = l_sudd.getBackupRestoreConfigurations();
            // A null list and an empty list both disable the action, for example a device whose
            // extender returns no configurations.
            setEnabled(l_backupRestoreConfigurations != null && !l_backupRestoreConfigurations.isEmpty());
        } else {
            // With neither a context device nor an active device, there is nothing to export.
            setEnabled(false);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        IDeviceObject l_device = getContext().getCommonContext().getDeviceObject();
        if (l_device == null) {
            ViewControllerHost host = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
            l_device = host.getViewController().getActiveDevice();
        }
        // The host and parent window are fetched even when no device was found; in that case the
        // method then does nothing further.
        ViewControllerHost host = AppContext.getBean("ViewControllerHost", ViewControllerHost.class);
        final Container l_parent = host.getViewController().getParentWindow();
        if (l_device != null) {
            final IETDevice l_coreDevice = toETCoreDevice(l_device);
            ISUddExtender l_sudd = (ISUddExtender) l_device.getExtender("sUdd");
            // The list is read again at click time rather than cached from initialize, so the
            // wizard sees the configurations as they are now.
            List<RestoreConfiguration> l_backupRestoreConfigurations = l_sudd.getBackupRestoreConfigurations();

            ExportSPBWizard l_wizard = new ExportSPBWizard(l_coreDevice, l_backupRestoreConfigurations);
            // initStandalone is called before createDialog, so the wizard is set up before its
            // dialog is created.
            l_wizard.initStandalone();
            final JDialog l_dialog = l_wizard.createDialog(l_parent, RES.getString("ExportSPBAction.wizard.title"));
            l_dialog.setName("ExportWizard");
            // Making the dialog visible is passed as a Runnable to SwingUtil.invokeThreadSafe; the
            // final locals let the anonymous class capture the dialog.
            SwingUtil.invokeThreadSafe(new Runnable() {
                @Override
                public void run() {
                    l_dialog.setVisible(true);
                }
            });
        }
    }

    private static IETDevice toETCoreDevice(IDeviceObject device) {
        // Throws ClassCastException if the device is not a CoreDeviceWrapper.
        return ((CoreDeviceWrapper)device).getDelegate();
    }
}
