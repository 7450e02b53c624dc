package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.et.view.catalog.DeviceTree;
import de.galrivio.sopas.etlogic.view.catalog.management.ISelectStrategy;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdateProgressListener;
import de.galrivio.sopas.framework.sdd.update.RepositoryNotFoundException;
import de.galrivio.sopas.framework.sdd.update.repository.SDDUpdateDeviceList;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.one.toolkit.fx.progress.LocalTask;

/**
 * Task to fetch devices from online repository.
 */
public class FetchOnlineDevicesTask extends LocalTask<Void> implements ISDDUpdateProgressListener
{
	private final DeviceTree m_deviceTree;
	private final ISelectStrategy m_selectStrategy;

	/**
	 * Constructor.
	 * 
	 * @param deviceTree
	 *            The {@link DeviceTree} holding the result of this task.
	 * @param selectStrategy
	 *            The {@link ISelectStrategy} used to fetch installable and upgradable devices.
	 * @param resultHandler
	 *            see super class.
	 */
	public FetchOnlineDevicesTask(final DeviceTree deviceTree, final ISelectStrategy selectStrategy, final IResultHandler<Void> resultHandler)
	{
		super("Fetch devices from portal.example", resultHandler);
		m_deviceTree = deviceTree;
		m_selectStrategy = selectStrategy;
	}

	@Override
	protected Void doWork() throws Exception
	{
		m_deviceTree.hideNotice();
		updateMessage("Fetching devices from portal.example");

		try
		{
			final SDDUpdateDeviceList l_onlineAvailableDevices = m_selectStrategy.fetchDevicesToInstall(this);

			// After cancellation the fetched list is discarded and the tree keeps its previous
			// content.
			if (!isCancelled())
			{
				updateDevices(l_onlineAvailableDevices);
			}

			return null;
		}
		catch (final RepositoryNotFoundException exception)
		{
			// The tree is emptied so it shows no devices from an earlier fetch. The task is then
			// cancelled, and the exception is rethrown for the result handler.
			updateDevices(createEmptyDeviceList());
			cancel();
			throw exception;
		}
	}

	/**
	 * Loads the list first, then updates the notice so that it matches the new tree content.
	 */
	private void updateDevices(final SDDUpdateDeviceList list)
	{
		m_deviceTree.loadDevices(list);
		m_deviceTree.updateNoticeVisibility();
	}

	private SDDUpdateDeviceList createEmptyDeviceList()
	{
		return new SDDUpdateDeviceList();
	}

	@Override
	public void setProgressCountTo(final int progressStepCount)
	{
		// ignore in the case of select page
	}

	/**
	 * Only download progress is shown on this page. contentLength is passed on unchanged as the
	 * total.
	 */
	@Override
	public void currentDownloadProgress(final long allReadBytes, final long contentLength)
	{
		updateProgress(allReadBytes, contentLength);
	}

	@Override
	public void progress(final String message)
	{
		// ignore in the case of select page
	}

	@Override
	public void stepFinished()
	{
		// ignore in the case of select page
	}

}
