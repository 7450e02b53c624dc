package de.galrivio.sopas.idefix.model.api.concurrent;

import de.galrivio.sopas.idefix.model.api.DFXModel;
import de.galrivio.sopas.idefix.ui.api.dialogbox.IDFXDialogBoxHandler;
import de.galrivio.sopas.utils.SingleThreadedExecutor;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.concurrent.Worker;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.EventHandler;

/**
 * This interface is used to inject the UI specific
 * behaviour when calling some code asynchronously
 * using a {@link DFXTaskBase}.
 */
public interface IDFXConcurrencyContext extends IDFXDialogBoxHandler
{
    /**
     * Gets the executor responsible for executing
     * code in the device model class.
     *
     * @return the executor to run device model code.
     */
    SingleThreadedExecutor getDeviceModelExecutor();

    /**
     * Gets the model associated with the current
     * asynchronous code call.
     *
     * @return the model associated with the current
     * asynchronous code call.
     */
    DFXModel getModel();

    /**
     * Updates the progress of the current task.
     *
     * @param progress the current progress of the task.
     * @param range    the range used to determine completion.
     */
    void updateProgress(double progress, double range);

    /**
     * Updates the progress of the current task.
     *
     * @param progress the current progress of the task.
     * @param range    the range used to determine completion.
     */
    void updateProgress(long progress, long range);

    /**
     * Updates the message of the current task.
     *
     * @param message the message associated with the task.
     */
    void updateMessage(String message);

    /**
     * Gets the property describing the current state
     * of the underlying {@link javafx.concurrent.Worker}.
     *
     * @return the property describing the current state
     * of the underlying {@link javafx.concurrent.Worker}.
     */
    ReadOnlyObjectProperty<Worker.State> stateProperty();

    /**
     * Gets the property describing the handler executed
     * when the underlying {@link Worker} is scheduled
     * for running.
     *
     * @return the property describing the handler executed
     * when the underlying {@link Worker} is scheduled
     * for running.
     */
    ObjectProperty<EventHandler<WorkerStateEvent>> onScheduledProperty();

    /**
     * Gets the property describing the handler executed
     * when the underlying {@link Worker} is running.
     *
     * @return the property describing the handler executed
     * when the underlying {@link Worker} is running.
     */
    ObjectProperty<EventHandler<WorkerStateEvent>> onRunningProperty();

    /**
     * Gets the property describing the handler executed
     * when the underlying {@link Worker} has succeeded.
     *
     * @return the property describing the handler executed
     * when the underlying {@link Worker} has succeeded.
     */
    ObjectProperty<EventHandler<WorkerStateEvent>> onSucceededProperty();

    /**
     * Gets the property describing the handler executed
     * when the underlying {@link Worker} has been cancelled.
     *
     * @return the property describing the handler executed
     * when the underlying {@link Worker} has been cancelled.
     */
    ObjectProperty<EventHandler<WorkerStateEvent>> onCancelledProperty();

    /**
     * Gets the property describing the handler executed
     * when the underlying {@link Worker} has failed.
     *
     * @return the property describing the handler executed
     * when the underlying {@link Worker} has failed.
     */
    ObjectProperty<EventHandler<WorkerStateEvent>> onFailedProperty();

    /**
     * Gets the readonly property describing
     * whether the underlying {@link Worker}
     * is being executed.
     *
     * @return the readonly property describing
     * whether the underlying {@link Worker}
     * is being executed.
     */
    ReadOnlyBooleanProperty runningProperty();
}
