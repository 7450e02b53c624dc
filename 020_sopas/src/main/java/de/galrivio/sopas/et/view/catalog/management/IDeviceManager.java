package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.et.view.catalog.DeviceCatalog;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.toolkit.fx.progress.ITaskProgressSupport;

import java.util.List;

import javafx.scene.Node;

/**
 * A Strategy to execute certain operations on a list of devices.
 * 
 */
public interface IDeviceManager
{

	/**
	 * Execute the job that will be done by this executor
	 * 
	 * @param progressSupport
	 * @param msgBoxHandler
	 * @throws Exception
	 */
	void execute(final ITaskProgressSupport progressSupport, final IMessageBoxHandler msgBoxHandler) throws Exception;

	/**
	 * Creates the task used to install / uninstall the selected devices.
	 * 
	 * @param manageDevicesPage
	 *            The owner.
	 * @param deviceCatalog
	 *            The {@link DeviceCatalog} to be updated after devices were installed / uninstalled.
	 * @param owner
	 *            The owner {@link Node}.
	 *            
	 * @return The task.
	 */
	ManageDevicesTask createManageDevicesTask(final ProgressDeviceManagementPage manageDevicesPage, final DeviceCatalog deviceCatalog, final Node owner);

	/**
	 * Returns the title for the implemented manage devices action.
	 * 
	 * @return The title.
	 */
	public String getTitle();

	/**
	 * Returns the devices the operation acts on. Exporter also uses the size of this list as its
	 * progress total.
	 */
	public List<Ident> resolveDevices();
	
	/**
	 * ManageDevicesTask calls this only when the task was cancelled, after execute returned or
	 * threw, so the manager can report the cancellation.
	 */
	public void progressCancelled(final ITaskProgressSupport progressSupport);
}
