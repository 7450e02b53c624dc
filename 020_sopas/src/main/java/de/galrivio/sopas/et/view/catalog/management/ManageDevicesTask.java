package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.view.catalog.DeviceCatalog;
import de.galrivio.sopas.etlogic.project.Project;
import de.galrivio.sopas.etlogic.tasks.common.IMessageBoxHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;

/**
 * Performs operations which affect the devices, e.g. install, uninstall, upgrade or export.
 * 
 */
public class ManageDevicesTask extends LocalTask<Void>
{
	private final ProgressDeviceManagementPage m_manageDevicesPage;
	private final IDeviceManager m_deviceManager;
	private final DeviceCatalog m_deviceCatalog;
	private final IMessageBoxHandler m_msgBoxHandler;

	/**
	 * Constructor.
	 * 
	 * @param manageDevicesPage
	 *            The progress page holding the progress of this task.
	 * @param deviceCatalog
	 *            The {@link DeviceCatalog} to be updated after uninstalling devices.
	 * @param deviceManager
	 *            An {@link IDeviceManager} type used to install/uninstall devices.
	 * @param title
	 *            The task's title.
	 * @param resultHandler
	 *            The result handler.
	 */
	public ManageDevicesTask(final ProgressDeviceManagementPage manageDevicesPage, final DeviceCatalog deviceCatalog,
			final IDeviceManager deviceManager, final String title, final IResultHandler<Void> resultHandler, final IMessageBoxHandler msgBoxHandler)
	{

		super(title, resultHandler);
		m_manageDevicesPage = manageDevicesPage;
		m_deviceCatalog = deviceCatalog;
		m_deviceManager = deviceManager;
		m_msgBoxHandler = msgBoxHandler;
	}

	@Override
	protected Void doWork() throws Exception
	{

		// Catalog updates are paused while devices change. They are resumed in finally, also when
		// execute throws or the task is cancelled.
		m_deviceCatalog.deactivateUpdate();

		try
		{
			m_deviceManager.execute(this, m_msgBoxHandler);
		}
		finally
		{
			m_deviceCatalog.activateUpdate();
			if (isCancelled())
			{
				m_deviceManager.progressCancelled(this);
			}

			// The project is told about the database change on every outcome, because some files
			// may already have been copied or removed.
			Project l_project = AppContext.getBean("Project", Project.class);
			l_project.databaseUpdated();
		}
		return null;
	}

	@Override
	public void updateMessage(final String message)
	{
		// Each message goes to the progress page first and then to the task's own message.
		m_manageDevicesPage.progress(message);
		super.updateMessage(message);
	}

}
