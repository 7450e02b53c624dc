/*
 * Gives empty bodies for every callback of IDeviceListener and IDeviceListener2, so a subclass can
 * override only the device events it cares about and ignore the rest.
 */
package de.galrivio.sopas.framework.common;

public class DeviceListenerAdapter implements IDeviceListener2 {


    @Override
    public void modifiedStateChanged(Object src, boolean isModified) {
//do nothing
    }

    @Override
    public void syncStateChanged(Object src, boolean isSync) {
//do nothing
    }

    @Override
    public void consistentStateChanged(Object src, boolean isConsistent) {
//do nothing
    }

    @Override
    public void allLocalConditionsValidChanged(Object src, boolean allLocalConditionsValid) {
//do nothing
    }

    @Override
    public void conditionsEnabledStateChanged(Object src, boolean conditionsEnabled) {
//do nothing
    }

    @Override
    public void terminatingDevice(Object src) {
//do nothing
    }

    @Override
    public void extraPageChanged(Object src) {
//do nothing
    }

    @Override
    public void replayActiveStateChanged(Object src, boolean replayActive) {
//do nothing
    }

    /**
     * The mode passed in is a DownloadMode, such as IMMEDIATE or ON_DEMAND; equality between modes
     * compares their int values.
     */
    @Override
    public void downloadModeChanged(Object src, DownloadMode mode) {
//do nothing
    }

    @Override
    public void uploadModeChanged(Object src, UploadMode mode) {
//do nothing
    }

    @Override
    public void projectExtraPageChanged(Object src) {
//do nothing
    }

    /**
     * The interface calls the third argument languageCode; the name used here does not change the
     * override.
     */
    @Override
    public void labelChanged(Object src, String newLabel, String instanceName) {
//do nothing
    }
}
