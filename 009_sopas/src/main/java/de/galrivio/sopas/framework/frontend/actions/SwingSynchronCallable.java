/*
 * Runs doWork on the Swing event thread and returns its result to the calling thread. It blocks on
 * a one-shot latch until the queued run has finished. Each instance may run only once. Exceptions
 * from doWork reach the caller wrapped in InvocationTargetException.
 */
package de.galrivio.sopas.framework.frontend.actions;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.CountDownLatch;

import javax.swing.SwingUtilities;

public abstract class SwingSynchronCallable<T> implements Runnable {

    private final CountDownLatch m_latch;
    private InvocationTargetException m_exception;
    private T m_result;
    private boolean m_invoked;

    public SwingSynchronCallable() {
        m_latch = new CountDownLatch(1);
    }

    protected abstract T doWork() throws Exception;

    public final T doRun() throws InvocationTargetException {
        if (m_invoked) {
            throw new IllegalStateException("This runnable was invoked. Don't re-use instances of this class");
        }
        m_invoked = true;
        // On the event thread the work runs inline, because queuing it and waiting would block the
        // thread that has to run it.
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                return doWork();
            } catch (Exception ex) {
                throw new InvocationTargetException(ex);
            }
        }
        SwingUtilities.invokeLater(this);
        try {
            // countDown happens-before await returns, so the result and exception written on the
            // event thread are visible here. If the wait is interrupted, the interrupt flag is
            // restored.
            m_latch.await();
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
        if (m_exception != null) {
            throw m_exception;
        }
        return m_result;
    }

    @Override
    public final void run() {
        try {
            m_result = doWork();
        } catch (Exception ex) {
            m_exception = new InvocationTargetException(ex);
        } finally {
            // The countdown is in finally so the waiting caller is released even when doWork
            // throws.
            m_latch.countDown();
        }
    }
}
