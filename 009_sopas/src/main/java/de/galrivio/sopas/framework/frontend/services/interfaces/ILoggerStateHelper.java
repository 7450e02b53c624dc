/*
 * Declares read access to a speed value and to replay and recording flags, each paired with a
 * can-flag. It also registers listeners whose nested interface has one callback per getter, taking
 * that getter's value type.
 */
package de.galrivio.sopas.framework.frontend.services.interfaces;

public interface ILoggerStateHelper {

    public static final String ROLE = "LoggerStateHelper";

    public double getSpeed();

    public boolean isReplayActive();

    public boolean isRecordingActive();

    public boolean canReplay();

    public boolean canRecord();

    public void addLoggerStateListener(ILoggerStateListener listener);

    public void removeLoggerStateListener(ILoggerStateListener listener);

    public interface ILoggerStateListener {

        public void speedChanged(double speed);

        public void replayActiveChanged(boolean replayActive);

        public void recordingActiveChanged(boolean recordingActive);

        public void canReplayChanged(boolean canReplay);

        public void canRecordChanged(boolean canRecord);
    }
}
