package de.galrivio.sopas.div09.lpc.firmwareupdate.model;

/**
 * Download operation.
 * 
 */
public interface IDownloadProcedure {
	
	/**
	 * Register download listener.
	 * 
	 * @param listener listener to be added
	 */
	void addListener(IDownloadListener listener);

	/**
	 * Unregister download listener.
	 * 
	 * @param listener listener to be removed
	 */	
	void removeListener(IDownloadListener listener);

	/**
	 * Runs the download.
	 */
	void run();
}
