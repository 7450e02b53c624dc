package de.galrivio.sopas.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;

/**
 * Executor running all submitted callables on a single named worker thread.
 */
public class SingleThreadedExecutor {

    private final ScheduledExecutorService m_executor;
    /**
     * Assigned by the thread factory when the executor creates its worker, which happens on the
     * first submission. Before that it is null, so isExecutorThread() returns false.
     */
    private Thread m_workerThread;

    /**
     * Ctor.
     * Set the process name of the executor.
     * @param name The process name.
     */
    public SingleThreadedExecutor (final String name) {
        m_executor = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                m_workerThread = new Thread(r, name);
                return m_workerThread;
            }
        });
    }

    /**
     * Check if the current thread is the executor thread.
     * @return              If the executor thread calls this field, <code>true</code> will be served. Otherwise <code>false</code> is returned!
     */
    public boolean isExecutorThread() {
        if (Thread.currentThread() == m_workerThread)
            return true;
        return false;
    }

    /**
     * Invoke the code in this callable (post into the eventQueue). Don't wait until the action is performed.
     */
    public void invokeLater(Callable<?> callee) {
        // An exception thrown by the callable is stored in the discarded Future and never reaches
        // the caller.
        m_executor.submit(callee);
    }

    /**
     * Post the client code into the eventQueue and wait until the action is performed.
     * @param  <T> The return type of the callable.
     * @return The result of the executed callable.
     */
    public <T> T invokeAndWait (Callable<T> callee) throws InterruptedException, ExecutionException {
        if (isExecutorThread()) {
            // A call of an executor thread will be processed directly! Due to the fact that a dead lock could occur on waiting on a worker, called from a worker!
            try {
                // Exceptions are wrapped in ExecutionException, just as Future.get() reports them
                // on the queued path, so callers see one contract either way.
                return callee.call();
            } catch (Exception e) {
                throw new ExecutionException(e);
            }
        }
        // Blocks until the worker has run the callable. After shutdownNow() the submission is
        // rejected with RejectedExecutionException.
        return m_executor.submit(callee).get();
    }

    public void shutdownNow() {
    	// Interrupts the running callable and drops queued ones. Later invokeLater or
    	// invokeAndWait calls are rejected.
    	m_executor.shutdownNow();
    }
}
