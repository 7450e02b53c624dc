package de.galrivio.sopas.framework.common;

import java.util.EventListener;

/**
 * Listener interface for acquiring device events.
 *
 */
public interface IDeviceListener extends EventListener
{

    /**
     * Called when the modified state of the device changed.
     *
     * @param source     The virtual device where the state changed.
     * @param isModified <code>true</code> if device is now modified, otherwise <code>false</code>
     */
    public void modifiedStateChanged(Object source, boolean isModified);

    /**
     * Called when the sync state of the device changed.
     *
     * @param source The virtual device where the state changed.
     * @param isSync <code>true</code> if device is now in sync, otherwise <code>false</code>
     */
    public void syncStateChanged(Object source, boolean isSync);

    /**
     * Called when the consistent state of the device changed (consistent means, all mandatory data are existing).
     *
     * @param source       The virtual device where the state changed.
     * @param isConsistent <code>true</code> if device data are consistent, otherwise <code>false</code>
     */
    public void consistentStateChanged(Object source, boolean isConsistent);

    /**
     * Called when the local conditions valid state of the device changed.
     *
     * @param source                  The virtual device where the state changed.
     * @param allLocalConditionsValid <code>true</code> if all local conditions are fulfilled, otherwise <code>false</code>
     */
    public void allLocalConditionsValidChanged(Object source, boolean allLocalConditionsValid);

    /**
     * Called when the conditions enabled state of the device changed.
     *
     * @param source            The virtual device where the state changed.
     * @param conditionsEnabled <code>true</code> if conditions are enabled, otherwise <code>false</code>
     */
    public void conditionsEnabledStateChanged(Object source, boolean conditionsEnabled);

    /**
     * Called when the device changes to replay mode or replay mode is switched off.
     *
     * @param replayActive <code>true</code> if the device is now in replay mode, otherwise <code>false</code>
     */
    public void replayActiveStateChanged(Object source, boolean replayActive);

    /**
     * Called when the extra page changed.
     *
     * @param source The virtual device where the state changed.
     */
    public void extraPageChanged(Object source);

    /**
     * Called when the deviceObject is going to be terminated.
     *
     * @param source The virtual device which is to be terminated
     */
    public void terminatingDevice(Object source);

    /**
     * Called when the download mode of the device object has changed.
     *
     * @param source The virtual device where the download mode changed.
     * @param mode   the new download mode of the Device
     */
    public void downloadModeChanged(Object source, DownloadMode mode);

    /**
     * Called when the upload mode of the device object has changed.
     *
     * @param source The virtual device where the upload mode changed.
     * @param mode   the new upload mode of the Device
     */
    public void uploadModeChanged(Object source, UploadMode mode);

    /**
     * Called when the project extra page changed.
     *
     * @param source
     */
    public void projectExtraPageChanged(Object source);
}
