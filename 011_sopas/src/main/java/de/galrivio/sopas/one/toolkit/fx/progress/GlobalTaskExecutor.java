package de.galrivio.sopas.one.toolkit.fx.progress;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;

/**
 * Global task executor that executes global tasks one after another and
 * switches the local task executor to the global progress display.
 *
 */
public class GlobalTaskExecutor extends ThreadPoolExecutor implements IGlobalTaskExecutor
{
    private final static Logger LOG = Logger.getLogger(GlobalTaskExecutor.class.getName());

    /**
     * In milliseconds. With core timeout allowed, the single thread ends after 3 s without work,
     * and the next task gets a new thread.
     */
    private final static long KEEP_ALIVE_TIME = 3000L;

    /**
     * One thread and an unbounded FIFO queue make global tasks run strictly one at a time, in
     * submission order.
     */
    private static final int MAXIMUM_POOL_SIZE = 1;

    private static final int CORE_POOL_SIZE = 1;

    private ReadOnlyBooleanWrapper m_idleProperty = new ReadOnlyBooleanWrapper(true);

    private final ILocalTaskExecutor m_taskExecutor;

    private ITaskProgressDisplay m_globalProgressListener;

    /**
     * Creates a sequential executor that is keeping one thread during {@link #KEEP_ALIVE_TIME}.
     *
     */
    public GlobalTaskExecutor(ILocalTaskExecutor taskExecutor)
    {
        super(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new ThreadFactory()
        {
            private final AtomicInteger m_count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r)
            {
                // Threads are named GlobalTaskExecutor-1, GlobalTaskExecutor-2 and so on, one
                // number per thread created.
                return new Thread(r, new StringBuilder("GlobalTaskExecutor-").append(m_count.incrementAndGet()).toString());
            }
        });
        // The core thread may also time out, so the executor holds no thread while idle.
        allowCoreThreadTimeOut(true);
        m_taskExecutor = taskExecutor;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected <T> RunnableFuture<T> newTaskFor(final Runnable runnable, final T value)
    {
        // A GlobalTask is already a RunnableFuture, so it is queued as is. That lets beforeExecute
        // and afterExecute see it through instanceof, and lets the caller's future be the task
        // itself.
        if (runnable instanceof GlobalTask) return (GlobalTask<T>) runnable;
        else return super.newTaskFor(runnable, value);
    }

    @Override
    protected void beforeExecute(Thread t, Runnable r)
    {
        // Do it in beforeExecute and not when a Task gets started
        // Between tasks could be a delay so it was possible, that the display
        // was created and destroyed for every task in the execution queue.
        // This behaviour ist no to wanted.
        if (isIdle())
        {
            setIdle(false);
        }
        // The listener is injected just before each run. If none was set on this executor,
        // GlobalTask throws NullPointerException here.
        if (r instanceof GlobalTask<?>)
        {
            // will always be the global task
            ((GlobalTask<?>) r).setGlobalProgressListener(m_globalProgressListener);
        }
        super.beforeExecute(t, r);
    }

    @Override
    protected void afterExecute(Runnable r, Throwable t)
    {
        super.afterExecute(r, t);

        // The throwable passed in is logged. The task still goes through the listener switch and
        // the idle update.
        if (t != null)
        {
            LOG.log(Level.SEVERE, t.getLocalizedMessage(), t);
        }

        if (r instanceof GlobalTask<?>)
        {
            // After every global task, the local executor goes back to its own progress listener.
            m_taskExecutor.switchProgressListenerToLocal();
        }
        // Idle turns true only when no further task is queued, so a run of queued tasks keeps the
        // display up throughout.
        if (getQueue().size() == 0)
        {
            setIdle(true);
        }
    }

    @Override
    public void setGlobalProgressListener(ITaskProgressDisplay globalProgressListener)
    {
        m_globalProgressListener = globalProgressListener;
    }

    @Override
    public void switchProgressListenerToGlobal()
    {
        // Requires setGlobalProgressListener to have been called. Otherwise showDisplay fails with
        // NullPointerException.
        m_taskExecutor.switchProgressListenerTo(m_globalProgressListener);
        m_globalProgressListener.showDisplay();
    }

    @Override
    public ReadOnlyBooleanProperty idleProperty()
    {
        // Callers get a read-only view. Only setIdle writes the value.
        return m_idleProperty.getReadOnlyProperty();
    }

    @Override
    public boolean isIdle()
    {
        return m_idleProperty.get();
    }

    private void setIdle(boolean idle)
    {
        // sets the property on the FX thread and waits until it is done
        FXUtil.runLaterAndWait(() -> m_idleProperty.setValue(idle));
    }
}
