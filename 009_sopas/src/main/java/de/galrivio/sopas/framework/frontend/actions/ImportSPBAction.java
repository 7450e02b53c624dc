/*
 * Opens the SPB import wizard for the device in KEY_DEVICE, or else for the view controller's
 * active device, owned by the view controller's parent window. The dialog is built on the calling
 * thread, and only setVisible is handed to SwingUtil.invokeThreadSafe. The action returns true
 * once the showing is scheduled, and false when no device is found.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.dialogs.importwizard.ImportSPBWizard;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Container;

import javax.swing.JDialog;

/**
 * Action that opens the SPB import wizard for a device.
 * <ul>
 * <b>in-args:</b>
 * <li><b>KEY_DEVICE </b>The device to use. If not given, the currently active
 * device is used. The value is of type IDeviceObject and optional.</li>
 * </ul>
 */
public class ImportSPBAction extends BasicAction
{
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ImportSPBAction.class);
    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean execute()
    {
        boolean l_success = false;
        IDeviceObject l_device = (IDeviceObject) getArguments().getValue("KEY_DEVICE");
        if(null == l_device) 
        {
            l_device = AppContext.getBean("ViewControllerHost", ViewControllerHost.class)
                    .getViewController().getActiveDevice();
        }
        
        // The parent window becomes the dialog owner. It is fetched even when no device was found,
        // in which case it goes unused.
        Container l_parent = AppContext.getBean("ViewControllerHost", ViewControllerHost.class)
                .getViewController().getParentWindow();
        // When neither the argument nor the view controller yields a device, no wizard is created
        // and l_success stays false.
        if(null != l_device)
        {
            ImportSPBWizard l_wizard = new ImportSPBWizard(l_device);
            final JDialog l_dialog = l_wizard.createDialog(l_parent, RES.getString("ImportSPBAction.wizard.title"));
            l_dialog.setName("ImportSPBWizard");
            SwingUtil.invokeThreadSafe(new Runnable()
            {
                @Override
                public void run()
                {
                    l_dialog.setVisible(true);
                }
            });
            // True here means only that the dialog was scheduled, not that an import took place.
            l_success = true;
        }
        return l_success;
    }
}
