package de.galrivio.sopas.framework.frontend.devicepage.plotter;

/**
 * Notified from the refresh worker thread when it starts (true) and when it ends (false).
 */
public interface IRefreshingDataSourceListener
	{
	/**
	 * Called when the refresh mode of the data source changes.
	 * @param src Notification source.
	 * @param isActive New refresh mechanism status.
	 */
	public void refreshActiveChanged(RefreshingDataSource src, boolean isActive);
	}
