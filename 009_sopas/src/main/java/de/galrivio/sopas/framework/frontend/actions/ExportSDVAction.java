package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.dialogs.exportwizard.ExportSDVWizard;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.uiutils.SwingUtil;

import java.awt.Container;

import javax.swing.JDialog;

/**
 * Aktion um den SDV-Export-Wizard zu
 * öffnen. <br>
 * <br>
 * Das Device, dessen Parameter exportiert werden sollen, kann hier uebergeben werden.
 */
public class ExportSDVAction extends BasicAction {
    
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(ImportSPBAction.class);


	/**
     * {@inheritDoc}<br>
	 * Diese Methode (execute) führt das Öffnen des Wizards zum Exportieren der Parameter (.SDV)
	 * 
     * @return True bei Erfolg, False wenn kein Device vorhanden ist.
	 * 
	 */
    @Override
    public boolean execute() {

        boolean l_success = false;

        // An explicit KEY_DEVICE argument takes precedence over the active device.
        IDeviceObject l_device = (IDeviceObject) getArguments().getValue("KEY_DEVICE");
        if (l_device == null)	// Fallback: use active device in GUI
        {
            l_device = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().getActiveDevice();
        }

        Container l_parent = AppContext.getBean("ViewControllerHost", ViewControllerHost.class).getViewController().getParentWindow();

        // Without a device, no wizard is created and false is returned.
        if (l_device != null) {
            ExportSDVWizard l_wizard = new ExportSDVWizard(l_device);

            final JDialog l_dialog = l_wizard.createDialog(l_parent,
                    RES.getString("ExportSDVAction.wizard.title"));
            l_dialog.setName("ExportSDVWizard");

            // The dialog is shown through SwingUtil.invokeThreadSafe. True only means a device was
            // found and the wizard was created; it says nothing about the export itself.
            SwingUtil.invokeThreadSafe(new Runnable() {
                @Override
                public void run() {
                    l_dialog.setVisible(true);
                    
                }});
            l_success = true;
        }
        return l_success;
    }
    
}
