package de.galrivio.sopas.zero.api.scan;

import de.galrivio.sopas.message.IMessage;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;

/**
 * Receives the progress, results and errors of a scan. Results are reported as found, unreachable,
 * unavailable, or reachable with a duplicate IP address. Progress messages are formatted later, so
 * their arguments should not change after reporting. reportScanStarted during a running scan
 * extends that scan, and reportScanCompleted closes the report. isCancelled is polled so a scan
 * can stop early.
 */
public interface IScanListener {
	/**
	 * Add a current progess message to the list of messages.
	 * The actual String will be generated later. The messages and 
	 * their needed parameters should be finalized fields which are 
	 * initialized in static context.
	 * @param msg The message.
	 */
	public void progress(IMessage msg);

	/**
	 * Report the current progess.
	 * @param curValue The current value of the task.
	 * @param maxValue The maximum value of the task.
	 */
	public void progress(int curValue, int maxValue);

	/**
	 * Report that a scan result was found. The result is reported with origin Scan.
	 * @param scanResult The scan result to report.
	 */
	public void reportScanResult(IScanResult<?, ?> scanResult);

	/**
	 * Report that a scan result was found which is unreachable.
	 * @param scanResult The scan result to report.
	 */
	public void reportUnreachableScanResult(IScanResult<?, ?> scanResult);

	/**
	 * Report that a scan result was found which is unavailable.
	 * @param scanResult The scan result to report.
	 */
	public void reportUnavailableScanResult(IScanResult<?, ?> scanResult);
	
	/**
	 * Report that a scan result was found which is reachable 
	 * but has a duplicate IP-address in the network.
	 * @param scanResult The scan result to report.
	 */
	public void reportReachableDuplicateScanResult(IScanResult<?, ?> scanResult);

	
	/**
	 * Report an error. The error is reported with the module AUTOIP.
	 * @param message Error message to be added to the report.
	 */
	public void reportError(IMessage message);
	
	/**
	 * Report an error originating from a certain settings object.
	 * @param message Error message to be added to the report.
	 * @param settings Settings that caused the original failure.
	 */
	public void reportError(final IMessage message, final Settings settings);
	
	/**
	 * Report an error directly caused by an exception.
	 * @param message Error message to be added to the report.
	 * @param exception Exception which caused the original failure.
	 */
	public void reportError(final IMessage message, final Exception exception);
	
	/**
	 * Report the start of a scan. The scan is appended to an already existing scan if this is a running scan.
	 */
	public void reportScanStarted();

	/**
	 * Report that the scan was canceled by the user.
	 */
	public void reportScanCanceled();
	
	/**
	 * Report the completion of a scan. Depending on the implementation the scan might be appended to an
	 * already existing scan to cause several consecutive scans be considered a scan.
	 * It also completes and closes the report.
	 */
	public void reportScanCompleted();
	
	/**
	 * Check if the user cancelled the scan.
	 * @return true if the user wants to cancel the scan, else false.
	 */
	public boolean isCancelled();
}
