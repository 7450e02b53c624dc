/*
 * Runs a subclass's work method repeatedly on one dedicated thread, calling initialize before the
 * loop and cleanup after it. Other threads pause, resume or stop the thread through volatile flags
 * and a shared monitor. start creates the thread once and blocks until initialize has run. A
 * semaphore holds a permit only while the thread is paused, and a latch opens when the thread
 * ends; the wait methods block on these. Once the thread has ended, the worker cannot be started
 * again.
 */
package de.galrivio.sopas.datalogger.apiimpl.common;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class Worker implements IWorker
{
    
    private final static Logger LOG = Logger.getLogger( Worker.class.getName() );
    
    /**
     * Counts constructed workers for default thread names, so the third worker built gets the name
     * Worker-3 if it has no name of its own; named workers also advance the count.
     */
    private static int ms_instanceCount = 0;
    
    private final String m_threadName;
    private final WorkerRunnable m_runnable;
    private Thread m_thread;

    public Worker()
    {
        ms_instanceCount++;
        m_threadName = new StringBuilder().append( Worker.class.getSimpleName() ).append( '-' ).append( ms_instanceCount ).toString();
        m_runnable = new WorkerRunnable();
    }
    
    public Worker( final String name )
    {
        ms_instanceCount++;
        m_threadName = name;
        m_runnable = new WorkerRunnable();
    }

    protected void initialize()
    {
    }
    
    protected abstract void work();
    
    protected void enterPause()
    {
    }
    
    protected void exitPause()
    {
    }
    
    protected void cleanup()
    {
    }
    
    public final boolean isPaused()
    {
        return m_runnable.isPaused();
    }
    
    @Override
    public final void start()
    {
        // Throws IllegalStateException once the thread has finished; a call made while the thread
        // runs creates no new thread.
        if( m_runnable.isStopped() )
        {
            throw new IllegalStateException();
        }
        if( m_thread == null )
        {
            m_thread = new Thread( m_runnable, m_threadName );
            m_thread.start();
        }
        // Blocks until initialize has run. The latch is also opened when run ends, so an
        // initialize that throws does not hang the caller. An interrupt ends this wait without
        // being rethrown.
        try
        {
            m_runnable.waitForInitialized();
        }
        catch( InterruptedException e )
        {
        }
    }
    
    /**
     * Stop the worker asynchronously.
     */
    protected final void stop()
    {
        // The flag is checked only between work calls, so a work call in progress finishes first.
        m_runnable.stop();
    }

    protected void pause()
    {
        m_runnable.pause();
    }

    /**
     * Resume this worker asynchronously.
     */
    @Override
    public final void resume()
    {
        m_runnable.resume();
    }
    
    @Override
    public final void syncPause() throws InterruptedException
    {
        m_runnable.syncPause();
    }

    @Override
    public final void syncStop() throws InterruptedException
    {
        m_runnable.syncStop();
    }

    @Override
    public final boolean waitForStop( final long timeout ) throws InterruptedException
    {
        return m_runnable.waitForStop( timeout );
    }

    protected final boolean waitForPause( final long timeout ) throws InterruptedException
    {
        return m_runnable.waitForPause( timeout );
    }

    private final class WorkerRunnable implements Runnable
    {
        private final Object m_monitor;
        private volatile boolean m_stopFlag;
        private volatile boolean m_pauseFlag;
        private final CountDownLatch m_stopLatch;
        private final CountDownLatch m_initializedLatch;
        /**
         * Released on entering a pause and taken back on leaving it, so it holds one permit only
         * while the thread is paused.
         */
        private final Semaphore m_pausedSemaphore;
        private boolean m_paused = false;
        private boolean m_stopped = false;

        public WorkerRunnable()
        {
            m_monitor = new Object();

            m_stopFlag = false;
            m_pauseFlag = false;
            m_initializedLatch = new CountDownLatch( 1 );
            m_pausedSemaphore = new Semaphore( 0 );
            m_stopLatch = new CountDownLatch( 1 );
        }
        
        public void waitForInitialized() throws InterruptedException
        {
            m_initializedLatch.await();
        }
        
        public boolean isPaused()
        {
            synchronized( m_monitor )
            {
                return m_paused;
            }
        }

        public boolean isStopped()
        {
            synchronized( m_monitor )
            {
                return m_stopped;
            }
        }

        /**
         * Blocks until the thread enters a pause, so it never returns if the thread has already
         * ended or never pauses.
         */
        public void syncPause()
        {
            pause();
            waitForPause();
        }

        public void pause()
        {
            m_pauseFlag = true;
        }
        
        /**
         * The flag is cleared before the notify so the woken thread sees it. doWork checks the
         * flag again, so a wake-up while the flag is still set simply pauses again.
         */
        public void resume()
        {
            m_pauseFlag = false;
            synchronized( m_monitor )
            {
                m_monitor.notifyAll();
            }
        }

        public void syncStop()
        {
            stop();
            waitForStop();
        }

        public void waitForStop()
        {
            try
            {
                m_stopLatch.await();
            }
            catch( InterruptedException e )
            {
            }
        }

        /**
         * Setting the flag before the notify lets a paused thread leave doPause and then exit the
         * loop.
         */
        private void stop()
        {
            m_stopFlag = true;
            synchronized( m_monitor )
            {
                m_monitor.notifyAll();
            }
        }

        /**
         * The permit is taken and handed straight back, so other waiters also pass and the
         * worker's own acquire on leaving the pause does not block.
         */
        public void waitForPause()
        {
            assert Thread.currentThread() != m_thread : "Must not call this in the worker thread.";
            try
            {
                m_pausedSemaphore.acquire();
                m_pausedSemaphore.release();
            }
            catch( InterruptedException e )
            {
            }
        }

        /**
         * Returns false on timeout or interrupt; on success it gives the permit back so the worker
         * can leave its pause.
         */
        public boolean waitForPause( final long timeout ) throws InterruptedException
        {
            assert Thread.currentThread() != m_thread : "Must not call this in the worker thread.";
            boolean l_paused = false;
            try
            {
                l_paused = m_pausedSemaphore.tryAcquire( timeout, TimeUnit.MILLISECONDS );
                if( l_paused )
                {
                    m_pausedSemaphore.release();
                }
            }
            catch( InterruptedException e )
            {
            }
            return l_paused;
        }

        public boolean waitForStop( final long timeout ) throws InterruptedException
        {
            assert Thread.currentThread() != m_thread : "Must not call this in the worker thread.";
            return m_stopLatch.await( timeout, TimeUnit.MILLISECONDS );
        }

        /**
         * The initialized latch opens only after initialize has run, and cleanup runs whatever
         * happens. An InterruptedException from the pause wait is logged and other throwables are
         * printed; in either case the thread then ends.
         */
        @Override
        public void run()
        {
            try
            {
                try
                {
                    initialize();
                    m_initializedLatch.countDown();
                    doWork();
                }
                catch( final InterruptedException l_ex )
                {
                    LOG.log( Level.WARNING, "Worker was interrupted.", l_ex );
                }
                catch( final Throwable ex )
                {
                    ex.printStackTrace();
                }
                finally
                {
                    cleanup();
                }
            }
            finally
            {
                m_stopLatch.countDown();
                // This second count down lets start return when initialize threw before the first
                // one was reached.
                m_initializedLatch.countDown();
                synchronized( m_monitor )
                {
                    m_stopped = true;
                    m_monitor.notifyAll();
                }
            }
        }

        private void doWork() throws InterruptedException
        {
            while( m_stopFlag == false )
            {
                if( m_pauseFlag == true )
                {
                    doPause();
                }
                // Checked again because the pause may have ended through stop, which must skip
                // work, or through a wake-up while the flag is still set.
                if( m_stopFlag == false && m_pauseFlag == false )
                {
                    work();
                }
            }
        }
    
        /**
         * The loop these warnings look for is in doWork, which re-enters this method while the
         * pause flag stays set.
         */
        @edu.umd.cs.findbugs.annotations.SuppressWarnings( { "UW_UNCOND_WAIT", "WA_NOT_IN_LOOP" } )
        private void doPause() throws InterruptedException
        {
            synchronized( m_monitor )
            {
                try
                {
                    enterPause();
                    m_pausedSemaphore.release();
                    m_paused = true;
                    // The flag is checked under the lock. A resume or stop that sets its flag
                    // after this check must still take the lock to notify, and the lock is free
                    // only once wait releases it, so no wake-up is lost.
                    if( m_pauseFlag == true && m_stopFlag == false )
                    {
                        m_monitor.wait();
                    }
                    m_paused = false;
                }
                finally
                {
                    // Taking the permit back marks the end of the pause; if a pause waiter holds
                    // the permit at that moment, this briefly waits for it.
                    m_pausedSemaphore.acquire();
                    exitPause();
                }
            }
        }

    }
}
