/*
 * Declares control over replaying a recording: start, pause and stop, single steps back and
 * forward, getters and setters for replay speed and position, and the current LoggerState.
 */
package de.galrivio.sopas.datalogger.api.replay;

import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.api.common.LoggerState;

public interface IReplayer
{
    public abstract IRecording getRecording();

    public abstract LoggerState getState();

    public abstract void startReplay();

    public abstract void pauseReplay();

    public abstract void stopReplay();

    public abstract void stepBack();

    public abstract void stepForward();

    public abstract ReplaySpeed getReplaySpeed();

    public abstract void setReplaySpeed( final ReplaySpeed speed );

    public abstract long getReplayPosition();

    public abstract void setReplayPosition( final long pos );
}
