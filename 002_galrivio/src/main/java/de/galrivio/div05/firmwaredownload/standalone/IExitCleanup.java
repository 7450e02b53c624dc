package de.galrivio.div05.firmwaredownload.standalone;

/**
 * When implemented you get informed on application exit.
 * Register for this notification by using ConfigurationProvider function addExitCleanupHandler().
 */

public interface IExitCleanup {
	/**
	 * Called from the Exit menu action on the event thread, before the log is deleted and the VM
	 * exits.
	 */
	public void doCleanupBeforeAppExit();
}
