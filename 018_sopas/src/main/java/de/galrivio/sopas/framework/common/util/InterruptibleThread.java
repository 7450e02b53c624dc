package de.galrivio.sopas.framework.common.util;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The base class for all {@link java.lang.Thread} classes which shall run
 * periodically, before a thread can be interrupted. The thread switches its
 * state by means of a signal (see {@link java.lang.Thread#interrupt()}). There
 * are three states:
 * <ul>
 * <li> The proceeding state of the thread. This is ruled by the variable
 * {@link InterruptibleThread#m_terminated}==<code>false</code>,
 * {@link InterruptibleThread#m_interrupted}==<code>false</code>.
 * <li> The final state, ruled by
 * {@link InterruptibleThread#m_terminated}==<code>true</code>.
 * <li> An interrupt state, ruled by
 * {@link InterruptibleThread#m_terminated}==<code>false</code>,
 * {@link InterruptibleThread#m_interrupted}==<code>true</code>.
 * </ul>
 * Usually, an interrupt is requested by an outer frame and deliberately
 * handled as a signal.
 * 
 */
public abstract class InterruptibleThread extends Thread {
    private static final Logger LOG = Logger.getLogger(InterruptibleThread.class.getName());

    /**
     * Constructs (=: initialises) a new instance.
     * 
     * @see java.lang.Thread#Thread()
     */
    public InterruptibleThread() {
    }

    /**
     * Constructs (=: initialises) a new instance.
     * 
     * @see java.lang.Thread#Thread(String)
     */
    public InterruptibleThread(String name) {
        super(name);
    }

    /**
     * Constructs (=: initialises) a new instance.
     * 
     * @see java.lang.Thread#Thread(ThreadGroup,String)
     */
    public InterruptibleThread(ThreadGroup group, String name) {
        super(group, name);
    }

    /**
     * <code>true</code> while execution is suspended.
     */
    private boolean m_interrupted = false;

    /**
     * <code>false</code> in non terminated state.
     * 
     * @see #run()
     */
    private boolean m_terminated = false;

    /**
     * Here interrupt means "suspend". The flag is set before the thread is woken so that run()
     * sees it; the other signals therefore call super.interrupt directly.
     */
    @Override
    public final synchronized void interrupt() {
        LOG.log(Level.INFO, "suspending execution of thread {0}.", getName());
        m_interrupted = true;
        super.interrupt();
    }

    /** Should only be used externally for logging purpose (due to UW_UNCOND_WAIT at {@link #run()}) */
    public final boolean isRunning() {
        // True only while the thread is neither suspended nor terminated.
        if (!m_interrupted && !m_terminated){
            return true;
        }
        else {
            return false;
        }
    }
    
    /**
     * Continues execution after interruption. 
     * Does nothing after regular termination.
     * */
    public final synchronized void proceed() {
        // Clearing the flag and waking the thread makes a waiting run() leave wait(). After
        // terminate, m_terminated stays true, so the thread still ends.
        LOG.log(Level.INFO, "resuming execution of thread {0}.", getName());
        m_interrupted = false;
        super.interrupt();
    }

    /**
     * Terminates execution (to be caught by subclasses in {@link #run()}).
     */
    public final synchronized void terminate() {
        LOG.log(Level.INFO, "terminating thread {0}.", getName());
        m_terminated = true;
        super.interrupt();
    }

    /**
     * Performs {@link #initialize()}, {@link #doSomething()} and
     * {@link #cleanUp()}. While interrupted, the thread waits until it is
     * signalled again by {@link #proceed()} or {@link #terminate()}. An
     * {@link java.lang.InterruptedException} thrown by {@link #doSomething()}
     * is handled as an interrupt signal.
     */
    @Override
    @edu.umd.cs.findbugs.annotations.SuppressWarnings("UW_UNCOND_WAIT")
    public final void run() {
        // react on definitive thread termination.
        try {
            initialize();
            // m_terminated is rechecked only when the inner loop ends, which happens once per
            // interrupt signal.
            while (!m_terminated) {
                // react on interruption.
                while (!interrupted()) {
                    try {
                        if (m_interrupted) {
                            LOG.log(Level.INFO, "thread {0} interrupted.", getName());
                            synchronized (this) {
                                // The wait is left only through InterruptedException from proceed
                                // or terminate. The catch below re-sets the flag so that the outer
                                // loop re-evaluates the state.
                                wait();
                            }
                        } else {
                            // keep on looping to do something
                            doSomething();
                        }
                    } catch (InterruptedException e) {
                        // re-set the interrupt flag so that the inner loop is left
                        super.interrupt();
                    }
                }
            }
        } catch (Exception e) {
            // Any Exception from initialize or doSomething ends the thread; cleanUp runs in every
            // case.
            LOG.log(Level.SEVERE, "thread was terminated by an exception", e);
        } finally {
            cleanUp();
            LOG.log(Level.INFO, "thread {0} terminated.", getName());
        }
    }

    /**
     * Initialises the process.
     */
    protected void initialize() {
    }

    /**
     * Does the main loop for the thread. This must not block.
     * 
     * @throws InterruptedException 
     */
    protected abstract void doSomething() throws InterruptedException;

    /**
     * Cleans up the thread.
     */
    protected void cleanUp() {
    }
}
