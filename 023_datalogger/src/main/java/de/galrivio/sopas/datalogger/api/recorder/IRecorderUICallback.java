/*
 * Declares one UI hook that is shown the offline devices and answers yes or no to starting the
 * recording anyway.
 */
package de.galrivio.sopas.datalogger.api.recorder;

import de.galrivio.sopas.datalogger.api.config.DeviceInfo;

import java.util.Collection;

public interface IRecorderUICallback
{
    public abstract boolean confirmStartRecordingWithOfflineDevices( final Collection< DeviceInfo > offlineDevices );
}
