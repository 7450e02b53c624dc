package de.galrivio.sopas.one.toolkit.fx.progress;

import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;

/**
 * Implementation of IResultHandler. The {@link #handleException(Exception, boolean)} and
 * {@link #handleResult(Object)} may be called on any thread, but the
 * {@link #doHandleException(Exception, boolean)} and {@link #doHandleResult(Object)} methods are guaranteed to
 * be called on the FX-thread.
 *
 */
public class FXResultHandler<T> implements IResultHandler<T>
{
    /**
     * Handle result of a task. May be executed on the FX thread.
     *
     * @see de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler#handleResult(java.lang.Object)
     */
    @Override
    public final void handleResult(final T result)
    {
        // On the FX thread the result is handled at once. From any other thread it is queued, and
        // this method returns before doHandleResult runs.
        if (Platform.isFxApplicationThread())
        {
            doHandleResult(result);
        }
        else
        {
            Platform.runLater(() -> doHandleResult(result));
        }
    }

    /**
     * Called on the javafx application thread.
     * (Default does nothing.)
     * @param result task return value
     */
    protected void doHandleResult(T result)
    {
        // nothing, can be overriden by implementors
    }

    /**
     * Handles unhandled exceptions in local tasks.
     * May be executed on the FX thread.
     *
     * @see de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler#handleException(java.lang.Exception, boolean)
     */
    @Override
    public final void handleException(final Exception exception, final boolean isCancelled)
    {
        if (Platform.isFxApplicationThread())
        {
            doHandleException(exception, isCancelled);
        }
        else
        {
            Platform.runLater(() -> doHandleException(exception, isCancelled));
        }
    }

    /**
     * Logs at SEVERE whether or not the task was cancelled, using a logger named after the runtime
     * class.
     */
    protected void doHandleException(Exception exception, boolean isCancelled)
    {
        Logger l_logger = Logger.getLogger(this.getClass().getName());
        l_logger.log(Level.SEVERE, "Exception while task excution", exception);
    }
}
