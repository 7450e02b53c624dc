package de.galrivio.sopas.terminalfx.internal.macro.player;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An implementation of a thread allowing for suspending the thread and waking it up again.
 * <p>
 * In order to implement the run logic of this kind of thread, sub classes should implement {@link #doSomething()}. This
 * method is regularly called while the thread is active.
 * </p>
 * 
 */
public abstract class InterruptibleThread extends Thread {

    private final static Logger LOG = Logger.getLogger(InterruptibleThread.class.getName());

    /**
     * Indicates whether the actual execution of the thread's operation ({@link #doSomething()}) is suspended.
     */
    private boolean m_interrupted = false;

    /**
     * Indicates whether the thread has been terminated and shall not be started again.
     */
    private boolean m_terminated = false;

    //
    // API for inheriting sub classes
    //

    /**
     * Creates a new unnamed thread.
     */
    public InterruptibleThread() {
        // default constructor
    }

    /**
     * Creates a new thread with the specified name.
     * 
     * @param name
     *            The thread's name.
     */
    public InterruptibleThread(final String name) {
        super(name);
    }

    /**
     * Creates a new thread in the specified thread group with the specified name.
     * 
     * @param group
     *            The group the thread shall belong to.
     * @param name
     *            The name of the thread.
     */
    public InterruptibleThread(final ThreadGroup group, final String name) {
        super(group, name);
    }

    //
    // external API
    //

    /**
     * Suspends the thread.
     */
    @Override
    public final synchronized void interrupt() {
        // Overridden to mean suspend rather than stop: any caller of Thread.interrupt on this
        // thread only pauses doSomething until proceed() is called.
        LOG.log(Level.FINE, "suspending execution of thread {0}.", getName());
        m_interrupted = true;
        /*
         * interrupt the thread in order to raise an InterruptedException, if doSomething was
         * put into a waiting state before.
         */
        super.interrupt();
    }

    /**
     * Checks whether the thread is running.
     * 
     * @return A value of {@code true} if the thread is running, {@code false} if the thread has been suspended or
     *         terminated.
     */
    public final boolean isRunning() {
        return !m_interrupted && !m_terminated;
    }

    /**
     * Resumes a suspended thread.
     */
    public final synchronized void proceed() {
        LOG.log(Level.FINE, "resuming execution of thread {0}.", getName());
        // The interrupt is still needed here, so a thread blocked in wait() wakes up and re-reads
        // the cleared flag.
        m_interrupted = false;
        /*
         * interrupt the thread in order to raise an InterruptedException, if doSomething was
         * put into a waiting state before.
         */
        super.interrupt();
    }

    /**
     * Permanently stops the thread from further execution.
     */
    public final synchronized void terminate() {
        LOG.log(Level.FINE, "terminating thread {0}.", getName());
        // Raising the interrupt makes the inner loop exit. The outer loop then sees the terminated
        // flag and run() ends.
        m_terminated = true;
        /*
         * interrupt the thread in order to raise an InterruptedException, if doSomething was
         * put into a waiting state before.
         */
        super.interrupt();
    }

    /**
     * The run method as required by super class {@link Thread}.
     * <p>
     * This implementation takes care of invoking {@link #initialize()}, then {@link #doSomething()} as long as the
     * thread has not been terminated. If it has been interrupted the logic is {@code synchronized(this) wait()}.
     * </p>
     * 
     */
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("UW_UNCOND_WAIT")
    @Override
    public final void run() {
        try {
            initialize();
            // A suspend or resume ends the inner loop through the interrupt flag. This outer loop
            // then re-enters it, so both flags are re-read without restarting the thread.
            while (!m_terminated) {
                // interrupted() also clears the interrupted flag
                while (!interrupted()) {
                    try {
                        // Only the interrupt raised by proceed() or terminate() ends this wait.
                        // The loop then re-reads both flags.
                        if (m_interrupted) {
                            LOG.log(Level.INFO, "thread {0} interrupted.", getName());
                            synchronized (this) {
                                wait();
                            }
                        } else {
                            // If an interrupt arrives while doSomething runs without blocking, the
                            // call finishes first and the flag is seen at the next loop check.
                            doSomething();
                        }
                    } catch (InterruptedException ex) {
                        /*
                         * The InterruptedException signals that the thread's interrupted flag has been cleared. This
                         * needs to be restored immediately in order to lead to leaving the inner while loop and then
                         * the interrupted testing while-loop!
                         */
                        super.interrupt();
                    }
                }
            }
        } catch (Exception e) {
            // Any exception from initialize() or doSomething() ends the thread for good, and
            // cleanUp() still runs below.
            LOG.log(Level.SEVERE, "thread was terminated by an exception", e);
        } finally {
            // Runs on every exit path, whether the thread was terminated or failed with an
            // exception.
            cleanUp();
            LOG.log(Level.FINE, "thread {0} terminated.", getName());
        }
    }

    //
    // internal methods to be implemented by subclasses
    //

    /**
     * Initializes the thread. The default implementation does nothing.
     */
    protected void initialize() {
        // default implementation
    }

    /**
     * The method to be regularly implemented by the inheriting sub class.
     * <p>
     * This method is called every time, the Thread is not suspended. The implemented body should be able to be called
     * every time.
     * </p>
     * 
     * @throws InterruptedException
     *             if the thread is interrupted while waiting.
     */
    protected abstract void doSomething() throws InterruptedException;

    /**
     * Performs a clean-up when the thread is being terminated. The default implementation does nothing.
     */
    protected void cleanUp() {
        // default implementation
    }
}
