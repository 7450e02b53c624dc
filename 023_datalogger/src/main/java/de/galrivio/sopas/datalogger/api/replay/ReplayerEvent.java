/*
 * Defines the events a replayer reports about itself: an abort carrying a DataloggerException, a
 * new LoggerState, a new position and a new ReplaySpeed. Every event holds the replayer it came
 * from through the shared base class. Each kind is a static nested subclass that listeners tell
 * apart by type. All kinds except the abort give a readable toString for logging.
 */
package de.galrivio.sopas.datalogger.api.replay;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.LoggerState;

public abstract class ReplayerEvent
{
    
    private final IReplayer m_replayer;
    
    /**
     * Private, so only the nested subclasses in this class can extend the base.
     */
    private ReplayerEvent( final IReplayer replayer )
    {
        m_replayer = replayer;
    }
    
    public IReplayer getReplayer()
    {
        return m_replayer;
    }
    
    public static class ReplayAborted extends ReplayerEvent
    {
    
        /**
         * The abort event has no toString override, so logs show the default Object form.
         */
        private final DataloggerException m_reason;
        
        public ReplayAborted( final IReplayer replayer, final DataloggerException reason )
        {
            super( replayer );
            m_reason = reason;
        }
        
        public DataloggerException getReason()
        {
            return m_reason;
        }
    }
    
    public static class ReplayerStateChanged extends ReplayerEvent
    {
    
        private final LoggerState m_state;
        
        public ReplayerStateChanged( final IReplayer replayer, final LoggerState state )
        {
            super( replayer );
            m_state = state;
        }
        
        public LoggerState getState()
        {
            return m_state;
        }
        
        @Override
        public String toString()
        {
            // Uses the enum constant name, so a null state makes toString throw a
            // NullPointerException.
            return new StringBuilder().append( "Replay state changed to " ).append( m_state.name() ).toString();
        }
    }
    
    public static class ReplayPositionChanged extends ReplayerEvent
    {
    
        private final long m_replayPosition;
        
        public ReplayPositionChanged( final IReplayer replayer, final long replayPosition )
        {
            super( replayer );
            m_replayPosition = replayPosition;
        }
        
        public long getReplayPosition()
        {
            return m_replayPosition;
        }
        
        @Override
        public String toString()
        {
            // The long is appended as decimal digits, so position 1500 prints as "Replay position
            // changed to 1500".
            return new StringBuilder().append( "Replay position changed to " ).append( m_replayPosition ).toString();
        }
    }
    
    public static class ReplaySpeedChanged extends ReplayerEvent
    {
    
        private final ReplaySpeed m_replaySpeed;
        
        public ReplaySpeedChanged( final IReplayer replayer, final ReplaySpeed replaySpeed )
        {
            super( replayer );
            m_replaySpeed = replaySpeed;
        }
        
        public ReplaySpeed getReplaySpeed()
        {
            return m_replaySpeed;
        }
        
        @Override
        public String toString()
        {
            // Prints the constant name, such as DOUBLE, rather than the 2x label from
            // ReplaySpeed.toString; a null speed throws here.
            return new StringBuilder().append( "Replay speed changed to " ).append( m_replaySpeed.name() ).toString();
        }
    }
}
