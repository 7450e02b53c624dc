package de.galrivio.sopas.one.toolkit.fx.progress;

import javafx.stage.Window;

/**
 * A global task calls a non-busy global task executor to show a progress display
 * and to disable the ui.
 *
 */
public abstract class GlobalTask<T> extends TaskBase<T>
{
    /**
     * Both must be set before execution. Otherwise beforeExecution and deactivateGlassPane fail
     * with NullPointerException.
     */
    private ILocalTaskExecutor m_localTaskExecutor;
    private ITaskProgressDisplay m_globalProgressListener;

    /**
     * @see de.galrivio.sopas.one.toolkit.fx.progress.TaskBase#TaskBase(String, boolean, IResultHandler)
     */
    public GlobalTask(String title, IResultHandler<T> resultHandler)
    {
        // Global tasks are cancelable unless stated otherwise.
        this(title, true, resultHandler);
    }

    /**
     * @see de.galrivio.sopas.one.toolkit.fx.progress.TaskBase#TaskBase(String, boolean, IValidationHandler, IResultHandler)
     */
    public GlobalTask(String title, IValidationHandler validationHandler, IResultHandler<T> resultHandler)
    {
        this(title, true, validationHandler, resultHandler);
    }

    /**
     * @see de.galrivio.sopas.one.toolkit.fx.progress.TaskBase#TaskBase(String, boolean, IResultHandler)
     */
    public GlobalTask(String title, boolean cancelable, IResultHandler<T> resultHandler)
    {
        super(title, cancelable, resultHandler);
    }

    /**
     * @see de.galrivio.sopas.one.toolkit.fx.progress.TaskBase#TaskBase(String, boolean, IValidationHandler, IResultHandler)
     */
    public GlobalTask(String title, boolean cancelable, IValidationHandler validationHandler, IResultHandler<T> resultHandler)
    {
        super(title, cancelable, validationHandler, resultHandler);
    }

    /**
     * Implementation of abstract method.
     *
     * @see de.galrivio.sopas.one.toolkit.fx.progress.TaskBase#deactivateGlassPane()
     */
    @Override
    protected void deactivateGlassPane()
    {
        // The task is removed from the listener before the display is hidden.
        m_globalProgressListener.removeTask(this);
        m_globalProgressListener.hideDisplay();
    }

    /**
     * Implementation of abstract method.
     *
     * @throws InterruptedException
     * @see de.galrivio.sopas.one.toolkit.fx.progress.TaskBase#beforeExecution()
     */
    @Override
    protected final void beforeExecution() throws InterruptedException
    {
        // The task registers with the global display first, then waits on the local executor. This
        // order shows the display while the wait may block.
        m_globalProgressListener.addTask(this);
        m_localTaskExecutor.waitUntilIdle();
    }

    /**
     * Sets the local task executor.
     *
     * @param localTaskExecutor The local task executor.
     */
    public void setLocalTaskExecutor(ILocalTaskExecutor localTaskExecutor)
    {
        m_localTaskExecutor = localTaskExecutor;
    }

    /**
     * @param globalProgressListener The progress listener.
     */
    public void setGlobalProgressListener(ITaskProgressDisplay globalProgressListener)
    {
        // Rejecting null here makes a missing listener fail at injection, not later inside
        // beforeExecution or deactivateGlassPane.
        if (globalProgressListener == null)
        {
            throw new NullPointerException("globalProgressListener is not allowed to be null");
        }
        m_globalProgressListener = globalProgressListener;
    }

    /**
     * @return The window to be displayed.
     */
    protected final Window getProgressWindow()
    {
        return m_globalProgressListener.getProgressWindow();
    }
}
