/*
 * Turns the outcome of a project-open task into user dialogs on the given owner window. A result
 * is checked for unavailable devices first, then for devices to rearrange, and at most one dialog
 * is shown per result. Failures are logged and shown as an error dialog with the exception
 * attached, while cancellation stays silent.
 */
package de.galrivio.sopas.etlogic.tasks.openproject;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.device.view.IETDevice;
import de.galrivio.sopas.one.toolkit.fx.control.panel.Panel;
import de.galrivio.sopas.one.toolkit.fx.dialog.DialogOption;
import de.galrivio.sopas.one.toolkit.fx.dialog.MessageBox;
import de.galrivio.sopas.one.toolkit.fx.progress.FXResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.stage.Window;

public class OpenProjectResultHandler extends FXResultHandler<OpenProjectResult>  {
    private final static ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(OpenProjectResultHandler.class);
    private static final Logger LOGGER = Logger.getLogger(OpenProjectResultHandler.class.getName());

	private final Window m_owner;
	
	public OpenProjectResultHandler(Window owner) {
		m_owner = owner;
	}

	@Override
	protected void doHandleResult(OpenProjectResult result) {
		// Unavailable devices take precedence: the early return below means the rearrange question
		// is never asked in the same run, even if both lists are filled.
		if (result.containsUnvailableDevices()) {
			String l_title = RESOURCES.getString("project.open.unavailable.title");
			String l_deviceDetails = "";
			// Each type/version pair is listed once, one per line; for example, two devices of
			// type A, version 1.0, yield the single line "A 1.0".
			for (IETDevice d : result.getUnavailableDevices()) {
				String l_newDev = d.getType() + " " + d.getVersion();
				if (!l_deviceDetails.contains(l_newDev)) {
					l_deviceDetails += l_newDev + "\n";
				}
			}
			
            String l_message = RESOURCES.getMessage("project.open.unavailable.message", l_deviceDetails);
            
            MessageBox l_mBox = MessageBox.WarningBuilder.create()
            		.owner(m_owner).dialogTitle(l_title).title(l_title).message(l_message).build();
            l_mBox.showModal();

            return;
		}

		if (result.containsRearrangeDevices()) {
			String l_title = RESOURCES.getString("project.open.rearrange.title");
            String l_message = RESOURCES.getString("project.open.rearrange.message");

            // With cancel hidden, the question only offers yes or no; only YES switches the shared
            // ProjectPanel bean to the topology view, and any other answer leaves the view
            // unchanged.
            if( MessageBox.QuestionBuilder.create().owner(m_owner).size(450.0, 275.0)
            		.dialogTitle(l_title).title(l_title).message(l_message)
                    .hideCancel().build().showModal() == DialogOption.YES) {
                // Switch to topology view
                Panel l_projectPanel = AppContext.getBean("ProjectPanel", Panel.class);
                l_projectPanel.setCurrentView("TopologyView");
            }
            return;
		}
	}
	
    protected void doHandleException(final Exception e, final boolean isCancelled) {
        // A cancelled task is neither logged nor reported to the user.
        if (isCancelled) {
            return;
        }
        
        LOGGER.log(Level.SEVERE, "Could not open project.", e);
        
        String l_title = RESOURCES.getString("project.open.error.title");
        String l_message = RESOURCES.getString("project.open.error.message");
        
        MessageBox.ErrorBuilder.create().owner(m_owner).dialogTitle(l_title).title(l_title).message(l_message).details(e).build().showModal();
    }
	
}
