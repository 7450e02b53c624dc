/*
 * Connects the package loader to the framework's firmware download contract. initialize points the
 * shared Res lookup at the helper's resource handle and terminate clears it, so the message
 * lookups in checkDeviceName and prepareDevice depend on being called in between. prepareDevice
 * takes the device offline while the device is yielded, and reclaims it afterwards. prepareData,
 * download and cleanUp have empty bodies, so this entity does no data transfer itself.
 */
package de.galrivio.sopas.firmwaredownload.div05.packageloader.core;

import de.galrivio.sopas.firmwaredownload.common.FirmwareDownloadException;
import de.galrivio.sopas.firmwaredownload.div05.packageloader.common.NativeException;
import de.galrivio.sopas.firmwaredownload.div05.packageloader.resources.Res;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IFirmwareDownload;
import de.galrivio.sopas.framework.common.IProgressListener;
import de.galrivio.sopas.framework.common.NapiException;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.common.repository.PackageEntityBase;
import de.galrivio.sopas.framework.common.repository.PackageEntityHelper;
import de.galrivio.sopas.framework.core.device.LegacyDeviceObject;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Firmware download entity of the package loader.
 */
public final class PackageLoaderFirmwareDownload extends PackageEntityBase implements IFirmwareDownload {

    private static final Logger LOG = Logger.getLogger(PackageLoaderFirmwareDownload.class.getName());

    public void initialize(PackageEntityHelper aHelper) {
        super.initialize(aHelper);

        // Set after the superclass initialization, so Res resolves texts through this package's
        // resource handle from here on.
        Res.setOwner(aHelper.getResourceHandle());
    }

    public void terminate() {
        // Cleared before the superclass terminates, so Res is no longer bound to this package's
        // resource handle.
        Res.setOwner(null);
        super.terminate();
    }

    /**
     * does nothing in present implementation
     */
    public void prepareData(byte[] data, String dataID) throws FirmwareDownloadException {
    }

    /*
     * checks the device name against the '/'-separated list of supported device names
     */
    protected void checkDeviceName(String supportedDevicesPattern, String deviceName)
            throws FirmwareDownloadException{
        try {
            String requiredName = deviceName.toLowerCase();
            String deviceType = supportedDevicesPattern;

            if (deviceType != null) {
                deviceType = deviceType.toLowerCase();

                // Each '/'-separated entry is a prefix: for the pattern "AB12xx / Cd3X" and device
                // "ab1205", the entries become "ab12" and "cd3" once spaces and trailing x's are
                // removed, and "ab1205" starts with "ab12", so it passes.
                String[] availableNames = deviceType.split("/");

                for (int i = 0; i < availableNames.length; i++) {
                    String currentName = availableNames[i];
                    // Remove spaces
                    currentName = currentName.replaceAll("\\s", "");
                    // Remove any sequence of X's on the end of string
                    currentName = currentName.replaceAll("(?i)x*$", "");

                    // An entry that becomes empty (for example "xx" or the gap in "a//b") matches
                    // every device name, because every string starts with "".
                    if (requiredName.startsWith(currentName)) {
                        return;
                    }
                }
                // The name hadn't been found
                String msg = Res.getMessage("ERR_INVALID_DEVICE_TYPE_1", deviceType);
                throw new FirmwareDownloadException(msg);
            }
            // deviceType is null
            LOG.log(Level.SEVERE, "Error getting the deviceType from the file.");
            throw new FirmwareDownloadException(Res.getText("ERR_GETTING_DEVICETYPE"));
        } catch (NativeException ex) {
            LOG.log(Level.SEVERE, "Error getting the deviceType from the file.", ex);
            throw new FirmwareDownloadException(Res.getText("ERR_GETTING_DEVICETYPE"));
        }
    }

    /**
     * goes offline
     */
    public void prepareDevice(IDeviceObject device, String dataID)
            throws FirmwareDownloadException {

        // A null device is skipped without an error.
        if (device != null) {
            // The cast means any device that is not a LegacyDeviceObject fails with
            // ClassCastException, which is not wrapped.
            try {
                ((LegacyDeviceObject) device).yield(UserLevel.RUN);

                // The finally reclaims the device even when goOffline fails, so it is not left
                // yielded.
                try {
                    device.goOffline();
                } finally {
                    ((LegacyDeviceObject) device).reclaim();
                }
            } catch (NapiException e) {
                // A NapiException from yield, goOffline or reclaim is turned into a
                // FirmwareDownloadException that keeps the cause.
                String msg = Res.getMessage("ERR_UNLOCKING_DEVICE_1", e.getMessage());
                LOG.log(Level.SEVERE, msg);
                throw new FirmwareDownloadException(msg, e);
            }
        }
    }

    /**
     * does nothing in present implementation
     */
    public void download(IProgressListener progress, String dataID)
            throws FirmwareDownloadException {
    }

    /**
     * does nothing in present implementation
     */
    public void cleanUp(String dataID) {
    }
}
