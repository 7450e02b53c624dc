/*
 * Decides whether an SSD can be uploaded for a system without scanning, reading only the scan
 * result already stored on it.
 */
package de.galrivio.sopas.etlogic.tasks.devicetasks.driverupload;

import de.galrivio.sopas.etlogic.scanwizard.results.IScannedDevice;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.zero.api.scan.results.IScanResult;
import de.galrivio.sopas.zero.api.scan.settings.ScanSettings;

/**
 * The Class CheckSsdUploadSupportedTask.
 */
public class CheckSsdUploadSupportedTask extends CheckDriverUploadSupportedTask {

    /**
     * Constructor.
     *
     * @param system
     *            the system
     * @param resultHandler
     *            the result handler
     */
    public CheckSsdUploadSupportedTask(final IETSystem system, final IResultHandler<Boolean> resultHandler) {
        // Uses the constructor that takes the scan manager from the application context; this task
        // never calls it.
        super(system, resultHandler);
    }

    /*
     * (non-Javadoc)
     *
     * @see de.galrivio.sopas.one.toolkit.fx.progress.GlobalTask#doWork()
     */
    @Override
    protected Boolean doWork() throws Exception {
        final IScannedDevice l_scanDevice = getDevice().getScanResult();

        if (l_scanDevice != null) {
            // The stored result counts only when it is marked as a system.
            if (l_scanDevice.isSystem()) {
                final IScanResult<? extends Settings, ? extends ScanSettings> l_scanResultResult = l_scanDevice.getScanResult();

                if (l_scanResultResult != null) {
                    if (l_scanResultResult.getDeviceInfo() != null) {
                        return l_scanResultResult.getDeviceInfo().hasSSDUploadSupport();
                    }
                }
            }
        }

        // Any missing piece, whether no stored result, not a system, no inner result or no device
        // info, gives false rather than an error.
        return false;
    }
}
