package de.galrivio.sopas.one.toolkit.fx.progress;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.concurrent.Task;

/**
 * CancelTaskListener when task is canceled.<br/>
 * 
 * Only handles the change from false to true.
 * 
 *
 */
public class CancelTaskListener implements ChangeListener<Boolean>
{
    private final Task<?> m_task;

    /**
     * Constructor.
     * 
     * @param task task to cancel.
     */
    public CancelTaskListener(Task<?> task)
    {
        m_task = task;
    }

    @Override
    public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue)
    {
        // Unboxing makes a null old or new value throw. Only a change from false to true cancels.
        boolean l_canceled = (oldValue == false) && (newValue == true);
        if (l_canceled)
        {
            // Cancels without interrupting a running thread. The listener then removes itself, so
            // it cancels at most once.
            m_task.cancel(false);
            observable.removeListener(this);
        }
    }
}
