/*
 * Defines the events a recorder can report: a state change, a reached scheduled recording time, an
 * error wrapping a DataloggerException, and progress holding an elapsed time and a record count.
 * Each kind is a static nested subclass of an abstract base that has no members of its own, so
 * listeners tell the kinds apart by type. Every field is final and is set once in the constructor.
 */
package de.galrivio.sopas.datalogger.api.recorder;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.LoggerState;

public abstract class RecorderEvent
{

    public static class RecordingStateChanged extends RecorderEvent
    {
    
        private final LoggerState m_state;

        public RecordingStateChanged( final LoggerState state )
        {
            m_state = state;
        }

        public LoggerState getState()
        {
            return m_state;
        }
    }

    public static class RecordingTimeReached extends RecorderEvent
    {
    
        private final long m_scheduledRecordingTime;

        public RecordingTimeReached( final long scheduledRecordingTime )
        {
            m_scheduledRecordingTime = scheduledRecordingTime;
        }

        public long getScheduledRecordingTime()
        {
            return m_scheduledRecordingTime;
        }
    }

    public static class RecordingError extends RecorderEvent
    {
    
        /**
         * Stored as passed, with no null check.
         */
        private final DataloggerException m_reason;

        public RecordingError( final DataloggerException reason )
        {
            m_reason = reason;
        }

        public DataloggerException getReason()
        {
            return m_reason;
        }
    }

    public static class RecordingProgress extends RecorderEvent
    {
        private final long m_elapsedTime;
        private final long m_recordCount;

        public RecordingProgress( final long elapsedTime, final long recordCount )
        {
            m_elapsedTime = elapsedTime;
            m_recordCount = recordCount;
        }

        /**
         * Returns the elapsed time given to the constructor, in whatever unit the producer used.
         */
        public long getRecordingTime()
        {
            return m_elapsedTime;
        }

        public long getRecordCount()
        {
            return m_recordCount;
        }
    }
}
