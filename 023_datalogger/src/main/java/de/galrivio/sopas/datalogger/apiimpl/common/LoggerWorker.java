/*
 * Runs a subclass's work on a thread owned by a private Worker subclass and tracks that lifecycle
 * as a LoggerState. The state is NOT_STARTED until the first work call, RUNNING while working,
 * PAUSED inside a pause, and STOPPED once cleanup ends. The inner worker's hooks forward
 * initialize, work and cleanup here, and loggerStateChanged fires only on a real change.
 */
package de.galrivio.sopas.datalogger.apiimpl.common;

import de.galrivio.sopas.datalogger.api.common.LoggerState;

public abstract class LoggerWorker implements IWorker
{
    
    /**
     * Owns the thread and the pause and stop handling; this class adds only state tracking on top
     * of it.
     */
    private final InnerWorker m_worker;

    public LoggerWorker()
    {
        m_worker = new InnerWorker();
    }

    public LoggerWorker( final String name )
    {
        m_worker = new InnerWorker( name );
    }
    
    public final LoggerState getLoggerState()
    {
        return m_worker.getLoggerState();
    }
    
    /**
     * Called on the worker thread. For PAUSED, and for the RUNNING that follows a pause, it runs
     * while the runnable's pause lock is held, so blocking here also holds up callers of resume
     * and stop.
     */
    protected void loggerStateChanged( final LoggerState oldState, final LoggerState newState )
    {
    }
    
    protected void initialize()
    {
    }
    
    /**
     * Called repeatedly on the worker thread; each call must return so that the pause and stop
     * flags get checked between calls.
     */
    protected abstract void work();
    
    protected void cleanup()
    {
    }
    
    public final boolean isPaused()
    {
        return m_worker.isPaused();
    }
    
    /**
     * Resume this worker asynchronously.
     */
    @Override
    public final void resume()
    {
        m_worker.resume();
    }
    
    /**
     * Start the inner thread.
     */
    @Override
    public final void start()
    {
        m_worker.start();
    }

    protected final void stop()
    {
        m_worker.stop();
    }

    /**
     * Only requests a pause, which takes effect before the next work call.
     */
    protected void pause()
    {
        m_worker.pause();
    }
    
    /**
     * Pause this worker and wait for it to pause.
     */
    @Override
    public final void syncPause() throws InterruptedException
    {
        m_worker.syncPause();
    }
    
    /**
     * Stop this worker and wait for it to stop.
     */
    @Override
    public void syncStop() throws InterruptedException
    {
        m_worker.syncStop();
    }

    /**
     * Wait for this worker to stop. Waits until a previous stop() call has completed.
     * 
     * @param timeout
     *        Timeout to wait in milliseconds.
     * 
     * @return True if worker stopped during timeout, false otherwise.
     */
    @Override
    public boolean waitForStop( final long timeout ) throws InterruptedException
    {
        return m_worker.waitForStop( timeout );
    }

    protected boolean waitForPause( final long timeout ) throws InterruptedException
    {
        return m_worker.waitForPause( timeout );
    }

    private final class InnerWorker extends Worker
    {
        private final Object m_monitor = new Object();
        private LoggerState m_loggerState = LoggerState.NOT_STARTED;

        public InnerWorker()
        {
        }

        public InnerWorker( final String name )
        {
            super( name );
        }

        public final LoggerState getLoggerState()
        {
            synchronized( m_monitor )
            {
                return m_loggerState;
            }
        }

        /**
         * The state is compared and updated under the lock, but the callback runs after the lock
         * is released, so listener code never blocks other threads reading the state. Setting the
         * same state again notifies nothing.
         */
        private void setLoggerState( final LoggerState newState )
        {
            boolean l_changed = false;
            LoggerState l_oldState  = null;
            synchronized( m_monitor )
            {
                l_oldState = m_loggerState;
                if( m_loggerState != newState )
                {
                    m_loggerState = newState;
                    l_changed = true;
                }
            }
            if( l_changed )
            {
                loggerStateChanged( l_oldState, newState );
            }
        }

        @Override
        protected void initialize()
        {
            LoggerWorker.this.initialize();
        }

        @Override
        protected void work()
        {
            // Runs before every work call, yet only the first call after start changes the state.
            setLoggerState( LoggerState.RUNNING );
            LoggerWorker.this.work();
        }

        @Override
        protected void enterPause()
        {
            setLoggerState( LoggerState.PAUSED );
        }



        @Override
        protected void exitPause()
        {
            // Also runs when stop ends a pause, so listeners see PAUSED, then RUNNING, then
            // STOPPED.
            setLoggerState( LoggerState.RUNNING );
        }
        
        @Override
        protected void cleanup()
        {
            // The finally block ensures STOPPED reaches listeners even when the subclass cleanup
            // throws.
            try
            {
                LoggerWorker.this.cleanup();
            }
            finally
            {
                setLoggerState( LoggerState.STOPPED );
            }
        } 
    }

}
