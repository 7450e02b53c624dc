package de.galrivio.sopas.terminalfx.internal.common;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class that hosts a worker to be invoked cyclically.
 */
public abstract class Worker implements IWorker {

    /**
     * A logger class.
     */
    private static final Logger LOG = Logger.getLogger(Worker.class.getName());

    /**
     * The instance counter that is used to create unique thread names.
     */
    private static int ms_instanceCount = 0;

    /**
     * The runnable that does the work for us.
     */
    private final WorkerRunnable m_runnable;

    /**
     * The thread we are currently associated with.
     */
    private Thread m_thread;

    /**
     * The name of the thread we create.
     */
    private final String m_threadName;

    /**
     * Constructs a new worker.
     */
    public Worker() {
        // Both constructors count, so a default name reflects all workers created so far. For
        // example, the third worker gets "Worker-3" even if the second one was named.
        ms_instanceCount++;
        m_threadName = Worker.class.getSimpleName() + '-' + ms_instanceCount;
        m_runnable = new WorkerRunnable();
    }

    /**
     * Constructs a new worker with the given name.
     *
     * @param name
     *            the name of the worker.
     */
    public Worker(final String name) {
        // Counted here too, so later default names skip this worker's number.
        ms_instanceCount++;
        m_threadName = name;
        m_runnable = new WorkerRunnable();
    }

    /*------------------------------------------------------------------------*/
    /* Dispatch of Worker-Operations */
    /*------------------------------------------------------------------------*/

    @Override
    public final boolean isRunning() {
        return m_runnable.isRunning();
    }

    @Override
    public final boolean isPaused() {
        return m_runnable.isPaused();
    }

    @Override
    public final boolean isStopped() {
        return m_runnable.isStopped();
    }

    @Override
    public final void start() {
        // A worker runs only once. After its thread has finished, start throws instead of starting
        // a new thread.
        if (m_runnable.isStopped()) {
            throw new IllegalStateException();
        }

        // Repeated calls reuse the existing thread; start then only resumes a paused worker.
        if (m_thread == null) {
            m_thread = new Thread(m_runnable, m_threadName);
            m_thread.start();
        }

        // resume clears a pending pause, so on the first start this only matters after an earlier
        // pause call.
        m_runnable.resume();
    }

    @Override
    public final void pause() {
        m_runnable.pause();
    }

    @Override
    public final void resume() {
        m_runnable.resume();
    }

    @Override
    public final void stop() {
        m_runnable.stop();
    }

    @Override
    public final void syncPause() throws InterruptedException {
        // pause only sets a flag. The wait ends once the worker thread reaches doPause, which
        // happens after any current work() call returns.
        pause();
        m_runnable.waitForPause();
    }

    @Override
    public final void syncStop() throws InterruptedException {
        // Returns once run has finished cleanup. Must not be called from work() or cleanup,
        // because the worker thread would wait on itself.
        stop();
        m_runnable.waitForStop();
    }

    @Override
    public final boolean waitForStop(final long timeout) throws InterruptedException {
        return m_runnable.waitForStop(timeout);
    }

    @Override
    public final boolean waitForPause(final long timeout) throws InterruptedException {
        return m_runnable.waitForPause(timeout);
    }

    /*------------------------------------------------------------------------*/
    /* Worker-Methods to be implemented by a derived class. */
    /*------------------------------------------------------------------------*/

    /**
     * Is called before any work is done.
     */
    protected void initialize() {
        // Nothing to do by default.
    }

    /**
     * Will be invoked cyclically.
     */
    protected abstract void work();

    /**
     * Will be invoked upon entering a pause.
     */
    protected void enterPause() {
        // Nothing to do by default.
    }

    /**
     * Will be invoked upon leaving a pause.
     */
    protected void exitPause() {
        // Nothing to do by default.
    }

    /**
     * Is called after all work done or cancelled.
     */
    protected void cleanup() {
        // Nothing to do by default.
    }

    /*------------------------------------------------------------------------*/
    /* WorkerRunnable */
    /*------------------------------------------------------------------------*/

    /**
     * Implements the {@link Runnable} and is in charge of executing the employed worker.
     *
     */
    private final class WorkerRunnable implements Runnable {

        /**
         * A monitor object to ensure correct usage of the flags by multiple threads.
         */
        private final Object m_monitor = new Object();

        /**
         * Indicates whether the worker shall be stopped/terminated.
         */
        private volatile boolean m_stopFlag;
        /**
         * Indicates whether the worker shall be paused.
         */
        private volatile boolean m_pauseFlag;

        /**
         * Indicates whether the worker has been started (i.e. initialized).
         */
        private boolean m_started = false;
        /**
         * Indicates whether the worker is paused.
         */
        private boolean m_paused = false;
        /**
         * Indicates whether the worker has been stopped/terminated.
         */
        private boolean m_stopped = false;

        /**
         * The constructor.
         */
        public WorkerRunnable() {
            m_stopFlag = false;
            m_pauseFlag = false;
        }

        /**
         * Indicates whether the worker is actually running (not stopped and not paused).
         *
         * @return {@code true} if the worker is currently running.
         */
        public boolean isRunning() {
            synchronized (m_monitor) {
                return m_started && !m_paused && !m_stopped;
            }
        }

        /**
         * Indicates whether the worker is confirmed to be paused at the moment.
         *
         * @return {@code true} if the worker is paused, {@code false} if not.
         */
        public boolean isPaused() {
            synchronized (m_monitor) {
                return m_paused;
            }
        }

        /**
         * Indicates whether the worker has been stopped/terminated.
         *
         * @return {@code true} if the worker is stopped, {@code false} if not.
         */
        public boolean isStopped() {
            synchronized (m_monitor) {
                return m_stopped;
            }
        }

        /**
         * Triggers a pause and returns without waiting for the worker to actually be paused.
         */
        public void pause() {
            // Only a flag; the worker checks it between two work() calls.
            m_pauseFlag = true;
        }

        /**
         * Continues work, if the worker was in a pause before.
         */
        public void resume() {
            // Clears the pause flag even if the worker has not yet entered doPause, which checks
            // the flag again under the monitor before waiting.
            synchronized (m_monitor) {
                m_pauseFlag = false;
                m_monitor.notifyAll();
            }
        }

        /**
         * Triggers the worker to stop as soon as possible and returns without waiting for the worker to actually be
         * stopped.
         */
        public void stop() {
            // The notify wakes a worker blocked in doPause, so a paused worker reaches cleanup
            // without a resume.
            m_stopFlag = true;

            synchronized (m_monitor) {
                m_monitor.notifyAll();
            }
        }

        /**
         * Waits for the worker to pause.
         *
         * @throws InterruptedException
         *             will be thrown if the waiting thread is interrupted.
         */
        public void waitForPause() throws InterruptedException {
            // Only the worker thread sets m_paused, so waiting on that thread would block forever.
            assert Thread.currentThread() != m_thread : "Must not call this in the worker thread.";

            synchronized (m_monitor) {
                while (!m_paused) {
                    m_monitor.wait();
                }
            }
        }

        /**
         * Waits for the worker to pause but at most for the specified time given in milliseconds.
         *
         * @param timeout
         *            the timeout in milliseconds. must not be negative.
         *
         * @return {@code true} if the worker paused or {@code false} if the timeout elapsed before the worker paused.
         *
         * @throws InterruptedException
         *             will be thrown if the waiting thread is interrupted.
         */
        public boolean waitForPause(final long timeout) throws InterruptedException {
            assert Thread.currentThread() != m_thread : "Must not call this in the worker thread.";

            synchronized (m_monitor) {
                long l_waitStart = System.currentTimeMillis();
                long l_remainder = timeout;

                // Loops because wait can return early or spuriously. With a timeout of 100 and a
                // wakeup after 40 ms, it waits again for about 60 ms.
                do {
                    if (!m_paused) {
                        m_monitor.wait(l_remainder);
                    }

                    l_remainder = timeout - (System.currentTimeMillis() - l_waitStart);
                } while ((!m_paused) && l_remainder > 0);

                return m_paused;
            }
        }

        /**
         * Waits for the runnable to be stopped/terminated.
         *
         * @throws InterruptedException
         *             will be thrown if the waiting thread is interrupted.
         */
        public void waitForStop() throws InterruptedException {
            assert Thread.currentThread() != m_thread : "Must not call this in the worker thread.";

            synchronized (m_monitor) {
                while (!m_stopped) {
                    m_monitor.wait();
                }
            }
        }

        /**
         * Waits for the worker to stop but at most for the specified time given in milliseconds.
         *
         * @param timeout
         *            the timeout in milliseconds. must not be negative.
         *
         * @return {@code true} if the worker stopped or {@code false} if the timeout elapsed before the worker stopped.
         *
         * @throws InterruptedException
         *             will be thrown if the waiting thread is interrupted.
         */
        public boolean waitForStop(final long timeout) throws InterruptedException {
            assert Thread.currentThread() != m_thread : "Must not call this in the worker thread.";

            // Same remaining-time loop as waitForPause, checked against m_stopped.
            synchronized (m_monitor) {
                long l_waitStart = System.currentTimeMillis();
                long l_remainder = timeout;

                do {
                    if (!m_stopped) {
                        m_monitor.wait(l_remainder);
                    }

                    l_remainder = timeout - (System.currentTimeMillis() - l_waitStart);
                } while ((!m_stopped) && l_remainder > 0);

                return m_stopped;
            }
        }

        @Override
        public void run() {
            synchronized (m_monitor) {
                // Set under the monitor so isRunning reads it consistently with the other state
                // flags.
                m_started = true;
            }

            // initialize runs on the worker thread before the first work() call. If it throws,
            // doWork is skipped but cleanup still runs.
            try {
                initialize();
                doWork();
            } catch (InterruptedException e) {
                LOG.log(Level.WARNING, "Worker was interrupted.", e);
            } finally {
                // The nested finally marks the worker stopped and wakes waiters even if cleanup
                // throws, so syncStop does not hang on a failing cleanup.
                try {
                    cleanup();
                } finally {
                    synchronized (m_monitor) {
                        m_stopped = true;
                        m_monitor.notifyAll();
                    }
                }
            }
        }

        /**
         * This method is the cyclic worker method.
         *
         * @throws InterruptedException
         *             will be thrown when the thread is interrupted.
         */
        private void doWork() throws InterruptedException {
            // The flags are read again before each step, so a stop or pause requested during a
            // pause or a work() call takes effect before the next work() call.
            while (!m_stopFlag) {
                if (m_pauseFlag) {
                    doPause();
                }

                if (!m_stopFlag) {
                    if (!m_pauseFlag) {
                        Worker.this.work();
                    }
                }
            }
        }

        /**
         * Waits until a resume signal is given.
         *
         * @throws InterruptedException
         *             will be thrown when the thread is interrupted.
         */
        private void doPause() throws InterruptedException {
            synchronized (m_monitor) {
                // Woken waiters can proceed only once wait() below releases the monitor, which is
                // after enterPause has run.
                m_paused = true;
                m_monitor.notifyAll();

                try {
                    enterPause();

                    // A single wait with no loop: any notify ends the pause. doWork then checks
                    // the flags again and pauses again if the flag is still set.
                    if (m_pauseFlag && !m_stopFlag) {
                        m_monitor.wait();
                    }
                } finally {
                    // enterPause and exitPause run while holding the monitor, so they block
                    // callers of isRunning, isPaused and isStopped until they return.
                    m_paused = false;
                    exitPause();
                }
            }
        }
    }
}
