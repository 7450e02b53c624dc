package de.galrivio.sopas.idefix.model.api.concurrent;

import de.galrivio.sopas.idefix.model.api.DFXModel;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

import javafx.application.Platform;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.SimpleObjectProperty;
import javafx.concurrent.Worker;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;

/**
 * The methods provided by this class allow to run
 * code asynchronously off the UI thread.
 * <p>
 * See {@link #doWork()} and {@link #handleResult(Object)}.
 * <p>
 * It is not intended to use this class directly,
 * but only have it as a base class
 * for a more specialized class.
 *
 * @param <M> the kind of model used for this task.
 * @param <T> the type of the return value of the task's main logic.
 */
public abstract class DFXTaskBase<M extends DFXModel, T>
{
    // This is an asynchronous task class.
    // The methods onFailed(), onRunning(), etc. allow to register
    // handler methods, which are bound to the concurrency context.
    private final ObjectProperty<EventHandler<WorkerStateEvent>> m_onScheduled =
            new SimpleObjectProperty<>(this, "onScheduled");

    /**
     * The handler properties hold their values before any context exists. Binding in
     * setConcurrencyContext carries those values over to the context.
     */
    private final ObjectProperty<EventHandler<WorkerStateEvent>> m_onRunning =
            new SimpleObjectProperty<>(this, "onRunning");

    private final ObjectProperty<EventHandler<WorkerStateEvent>> m_onSucceeded =
            new SimpleObjectProperty<>(this, "onSucceeded");

    private final ObjectProperty<EventHandler<WorkerStateEvent>> m_onCancelled =
            new SimpleObjectProperty<>(this, "onCancelled");

    private final ObjectProperty<EventHandler<WorkerStateEvent>> m_onFailed =
            new SimpleObjectProperty<>(this, "onFailed");

    /**
     * These are read-only mirrors of the context. They stay false and READY until
     * setConcurrencyContext binds them.
     */
    private final ReadOnlyBooleanWrapper m_running = new ReadOnlyBooleanWrapper(this, "running", false);
    private final ReadOnlyObjectWrapper<Worker.State> m_state =
            new ReadOnlyObjectWrapper<>(this, "state", Worker.State.READY);

    // Contains a reference to the concurrency context providing async execution.
    private IDFXConcurrencyContext m_context;

    /**
     * Set the concurrency context.
     * <p>
     * This method must be called only once.
     *
     * @param context the concurrency context
     */
    public final void setConcurrencyContext(IDFXConcurrencyContext context)
    {
        // The context can be set only once. Rebinding to a second context would detach the
        // handlers and state from the first one.
        if (m_context != null)
        {
            throw new IllegalStateException("The context is already set.");
        }

        // A null context is stored here, and the first bind below then throws
        // NullPointerException.
        m_context = context;

        // Bind the handlers from the context
        // to the handlers from the task.
        m_context.onScheduledProperty().bind(m_onScheduled);
        // The binding runs from the task to the context. Handlers set on the task at any time
        // reach the context. Setting them directly on the context afterwards throws, because a
        // bound JavaFX property rejects set.
        m_context.onRunningProperty().bind(m_onRunning);
        m_context.onSucceededProperty().bind(m_onSucceeded);
        m_context.onCancelledProperty().bind(m_onCancelled);
        m_context.onFailedProperty().bind(m_onFailed);

        // Bind the properties for the state and the running
        // flag to the underlying tasks state.
        m_running.bind(m_context.runningProperty());
        // Here the binding runs the other way. The task's read-only state follows the context's
        // worker, so listeners on the task see every change.
        m_state.bind(m_context.stateProperty());
    }

    /**
     * Subclasses can update the task's progress.
     *
     * @param progress the current progress
     * @param range    the progress range
     */
    protected final void updateProgress(double progress, double range)
    {
        // Like every method that delegates to the context, this throws NullPointerException before
        // setConcurrencyContext has been called.
        m_context.updateProgress(progress, range);
    }

    /**
     * Subclasses can update the task's progress.
     *
     * @param progress the current progress
     * @param range    the progress range
     */
    protected final void updateProgress(long progress, long range)
    {
        m_context.updateProgress(progress, range);
    }

    /**
     * Subclasses can update the task's message.
     *
     * @param message the new message text.
     */
    protected final void updateMessage(String message)
    {
        m_context.updateMessage(message);
    }

    /**
     * Subclasses can get the model associated with this task.
     *
     * @return the model.
     */
    @SuppressWarnings("unchecked")
    protected final M getModel()
    {
        // The cast is unchecked. A context holding a model of another type fails with
        // ClassCastException only where the caller uses the result as M.
        return (M) m_context.getModel();
    }

    /**
     * Subclasses can use this to invoke some code in the device thread in a non blocking way.
     *
     * @param runnee the runnable to execute
     */
    protected final void invokeLaterOnDeviceExecutor(Runnable runnee)
    {
        // The Runnable is wrapped as a callable returning null. The result of invokeLater is not
        // kept, so the caller gets no handle to wait on or to see the outcome.
        m_context.getDeviceModelExecutor().invokeLater(() ->
        {
            runnee.run();
            return null;
        });
    }

    /**
     * Subclasses can use this to invoke some code in the device thread and block until that is finished.
     * <p>
     * Must not be called from the FX application thread.
     *
     * @param callee the callable to execute in the device model executor thread.
     * @param <V>    the return value type.
     * @return the return value of the callable.
     * @throws InterruptedException if the waiting thread is interrupted.
     * @throws ExecutionException   if an exception is thrown by the callee in the device thread.
     */
    protected final <V> V invokeAndWaitOnDeviceExecutor(Callable<V> callee)
            throws InterruptedException, ExecutionException
    {
        // Waiting here on the device thread would block the UI thread. This check turns that into
        // an immediate IllegalStateException.
        if (Platform.isFxApplicationThread())
        {
            throw new IllegalStateException("Don't use blocking calls in the FX application thread");
        }
        return m_context.getDeviceModelExecutor().invokeAndWait(callee);
    }

    /**
     * Subclasses can override this method to
     * verify that the task should be run
     * before the main logic is started.
     *
     * @return true, if the task should proceed and
     * call {@link #doWork()}, false if the
     * task should not run.
     */
    public boolean validate()
    {
        // By default every task proceeds to doWork.
        return true;
    }

    /**
     * Subclasses need to implement this for the logic
     * that they wish to run in a background thread.
     */
    public abstract T doWork() throws Exception;

    /**
     * Subclasses using the return value of the task
     * should implement this method.
     *
     * @param arg the return value of the task,
     *            as returned by {@link #doWork()}.
     */
    public abstract void handleResult(T arg);

    /**
     * Called for subclasses to handle an exception
     * occurring in {@link #doWork()}.
     *
     * @param e the exception.
     */
    public abstract void handleException(Exception e);

    /**
     * Gets the state of the underlying task.
     *
     * @return the state of the underlying task.
     */
    public final Worker.State getState()
    {
        // The state is READY until a context is set, and from then on it follows the context.
        return m_state.get();
    }

    /**
     * Gets the property containing the state.
     *
     * @return the property containing the state.
     */
    public final ReadOnlyObjectProperty<Worker.State> stateProperty()
    {
        return m_state.getReadOnlyProperty();
    }

    // OnScheduled Boilerplate

    /**
     * Gets the property containing the onScheduled handler.
     *
     * @return the property containing the onScheduled handler.
     */
    public final ObjectProperty<EventHandler<WorkerStateEvent>> onScheduledProperty()
    {
        // The same property object is returned each time. It is the source that
        // setConcurrencyContext binds the context to.
        return m_onScheduled;
    }

    /**
     * Gets a function to be executed when this task is scheduled.
     *
     * @return a function to be executed when this task is scheduled.
     */
    public final EventHandler<WorkerStateEvent> getOnScheduled()
    {
        return m_onScheduled.get();
    }

    /**
     * Sets a function to be executed when this task is scheduled.
     *
     * @param value the function to be executed.
     */
    public final void setOnScheduled(EventHandler<WorkerStateEvent> value)
    {
        m_onScheduled.set(value);
    }

    /**
     * Hook for when this task has been scheduled.
     */
    public void scheduled()
    {
        // don't do anything
    }

    // OnRunning Boilerplate

    /**
     * Gets the property containing the onRunning handler.
     *
     * @return the property containing the onRunning handler.
     */
    public final ObjectProperty<EventHandler<WorkerStateEvent>> onRunningProperty()
    {
        return m_onRunning;
    }

    /**
     * Gets a function to be executed when this task is running.
     *
     * @return a function to be executed when this task is running.
     */
    public final EventHandler<WorkerStateEvent> getOnRunning()
    {
        return m_onRunning.get();
    }

    /**
     * Sets a function to be executed when this task is running.
     *
     * @param value the function to be executed.
     */
    public final void setOnRunning(EventHandler<WorkerStateEvent> value)
    {
        m_onRunning.set(value);
    }

    /**
     * Hook for when this task is running.
     */
    public void running()
    {
        // don't do anything
    }

    // OnSucceeded Boilerplate

    /**
     * Gets the property containing the onSucceeded handler.
     *
     * @return the property containing the onSucceeded handler.
     */
    public final ObjectProperty<EventHandler<WorkerStateEvent>> onSucceededProperty()
    {
        return m_onSucceeded;
    }

    /**
     * Gets a function to be executed when this task has succeeded.
     *
     * @return a function to be executed when this task has succeeded.
     */
    public final EventHandler<WorkerStateEvent> getOnSucceeded()
    {
        return m_onSucceeded.get();
    }

    /**
     * Sets a function to be executed when this task has succeeded.
     *
     * @param value the function to be executed.
     */
    public final void setOnSucceeded(EventHandler<WorkerStateEvent> value)
    {
        m_onSucceeded.set(value);
    }


    /**
     * Hook for when this task has succeeded.
     */
    public void succeeded()
    {
        // don't do anything
    }

    // OnCancelled Boilerplate

    /**
     * Gets the property containing the onCancelled handler.
     *
     * @return the property containing the onCancelled handler.
     */
    public final ObjectProperty<EventHandler<WorkerStateEvent>> onCancelledProperty()
    {
        return m_onCancelled;
    }

    /**
     * Gets a function to be executed when this task is cancelled.
     *
     * @return a function to be executed when this task is cancelled.
     */
    public final EventHandler<WorkerStateEvent> getOnCancelled()
    {
        return m_onCancelled.get();
    }


    /**
     * Sets a function to be executed when this task is cancelled.
     *
     * @param value the function to be executed.
     */
    public final void setOnCancelled(EventHandler<WorkerStateEvent> value)
    {
        m_onCancelled.set(value);
    }

    /**
     * Hook for when this task has been cancelled.
     */
    public void cancelled()
    {
        // don't do anything
    }

    // OnFailed Boilerplate

    /**
     * Gets the property containing the onFailed handler.
     *
     * @return the property containing the onFailed handler.
     */
    public final ObjectProperty<EventHandler<WorkerStateEvent>> onFailedProperty()
    {
        return m_onFailed;
    }

    /**
     * Gets a function to be executed when this task has failed.
     *
     * @return a function to be executed when this task has failed.
     */
    public final EventHandler<WorkerStateEvent> getOnFailed()
    {
        return m_onFailed.get();
    }

    /**
     * Sets a function to be executed when this task has failed.
     *
     * @param value the function to be executed.
     */
    public final void setOnFailed(EventHandler<WorkerStateEvent> value)
    {
        m_onFailed.set(value);
    }

    /**
     * Hook for when this task has failed.
     */
    public void failed()
    {
        // don't do anything
    }

    /**
     * Check if the underlying task is running.
     *
     * @return the property containing the running state.
     */
    public ReadOnlyBooleanProperty runningProperty()
    {
        // The value is false until setConcurrencyContext binds it to the context.
        return m_running.getReadOnlyProperty();
    }
}
