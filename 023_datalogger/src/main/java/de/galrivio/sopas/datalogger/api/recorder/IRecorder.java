/*
 * Declares how a recorder is driven: it exposes its configuration, its current LoggerState and the
 * resulting recording, and offers start, pause and stop calls.
 */
package de.galrivio.sopas.datalogger.api.recorder;

import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.api.common.LoggerState;
import de.galrivio.sopas.datalogger.api.config.ILoggerConfiguration;

public interface IRecorder
{
    public abstract ILoggerConfiguration getConfiguration();

    public abstract LoggerState getState();

    public abstract void startRecording();

    public abstract void pauseRecording();

    public abstract void stopRecording();

    public abstract IRecording getRecording();
}
