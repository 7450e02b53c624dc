package de.galrivio.sopas.zero.apiimpl.scan;

import de.galrivio.sopas.message.Message;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.ListenerSupport;
import de.galrivio.sopas.zero.api.scan.IScanListener;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;

/**
 * Utility class for {@link IScanListener}s.
 * <p><br>
 * Implements ListenerSupport for {@link IScanListener}s and extends it with methods to fire events.
 */
public final class ScanListenerSupport extends ListenerSupport<IScanListener> {


    /**
     * Adds a listener.
     * 
     * @param listener  instance of IScanListener
     */
    public void addScanListener(IScanListener listener) {
        // Delegates to ListenerSupport, which owns the listener collection.
        addListener(listener);
    }


    /**
     * Removes a listener.
     * 
     * @param listener  instance of IScanListener
     */
    public void removeScanListener(IScanListener listener) {
        removeListener(listener);
    }


    /**
     * Fires the event that a progress message occurred.
     * 
     * @param message
     *            information about progress
     */
    public void fireProgress(final Message message) {
        // Listeners are called on the caller's thread in the order getListeners returns them. An
        // exception from one listener stops the rest.
        for (IScanListener l_listener : getListeners()) {
            l_listener.progress(message);
        }
    }


    /**
     * Fires the event that some work is done, indicating the progress by numbers.
     * 
     * @param done work items done
     * @param total total work items
     */
    public void fireProgress(final int done, final int total) {
        // Both counts are passed through without any range check.
        for (IScanListener l_listener : getListeners()) {
            l_listener.progress(done, total);
        }
    }


    /**
     * Fires the event that a minor warning has occurred.
     * 
     * @param scanError warning message
     */
    public void fireError(final Message scanError) {
        for (IScanListener l_listener : getListeners()) {
            l_listener.reportError(scanError);
        }
    }


    /**
     * Fires the event that a minor warning has occurred.
     * 
     * @param scanError warning message
     * @param settings
     */
    public void fireError(final Message scanError, final Settings settings) {
        for (IScanListener l_listener : getListeners()) {
            l_listener.reportError(scanError, settings);
        }
    }


    /**
     * Fires the event that a minor warning has occurred.
     * 
     * @param scanError warning message
     * @param exception
     */
    public void fireError(final Message scanError, final Exception exception) {
        for (IScanListener l_listener : getListeners()) {
            l_listener.reportError(scanError, exception);
        }
    }


    /**
     * Fires the event that a scan result occurred.
     * 
     * @param scanResult scan result
     */
    public void fireScanResult(final IScanResult<?, ?> scanResult) {
        for (IScanListener l_listener : getListeners()) {
            l_listener.reportScanResult(scanResult);
        }
    }

    /**
     * Unreachable results go to reportUnreachableScanResult, not to reportScanResult.
     */
    public void fireUnreachableScanResult(final IScanResult<?, ?> scanResult) {
        for (IScanListener l_listener : getListeners()) {
           l_listener.reportUnreachableScanResult(scanResult);
        }
    }

    /**
     * This event is signaled for every scan results, found and considered but not visible due 
     * to applied scan filters.
     *
     */
    public void fireUnavailableScanResult(final IScanResult<?, ?> scanResult) {
        for (IScanListener l_listener : getListeners()) {
            l_listener.reportUnavailableScanResult(scanResult);
        }
    }

    /**
     * This event is signaled for scan results, which are found, and considered reachable, but where there
     * are multiple devices with the same IP Address.
     *
     */
    public void fireReachableDuplicateScanResult(IScanResult<?, ?> scanResult) {
        // Used for reachable devices that share one IP address with other devices.
        for (IScanListener l_listener : getListeners()) {
            l_listener.reportReachableDuplicateScanResult(scanResult);
        }
    }

    /**
     * Fires the event that a scan has started.
     */
    public void fireScanStarted() {
        for (IScanListener l_listener : getListeners()) {
            l_listener.reportScanStarted();
        }
    }


    /**
     * Fires the event that a scan has been canceled.
     */
    public void fireScanCanceled() {
        for (IScanListener l_listener : getListeners()) {
            l_listener.reportScanCanceled();
        }
    }


    /**
     * Fires the event that a scan has been completed.
     */
    public void fireScanCompleted() {
        for (IScanListener l_listener : getListeners()) {
            l_listener.reportScanCompleted();
        }
    }


    /**
     * Indicates if the scan was cancelled because someone tells so.
     * 
     * @return cancel status
     */
    public boolean isCancelled() {
        // True as soon as any listener reports cancellation. With no listeners, the result is
        // false.
        for (IScanListener l_listener : getListeners()) {
            if (l_listener.isCancelled()) {
                return true;
            }
        }

        return false;
    }
}
