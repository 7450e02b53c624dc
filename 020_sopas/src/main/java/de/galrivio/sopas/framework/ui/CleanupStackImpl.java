/*
 * Collects cleanup actions, such as removing listeners or undoing bidirectional bindings, and runs
 * them all when dispose is called. Tasks run in the order they were pushed, first pushed first,
 * and the list is emptied afterwards.
 */
package de.galrivio.sopas.framework.ui;

import de.galrivio.sopas.idefix.ui.api.IDFXCleanupStack;

import java.util.LinkedList;

import javafx.beans.property.Property;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

/**
 * Implementation of the cleanup stack.
 */
public class CleanupStackImpl implements IDFXCleanupStack {

    private final LinkedList<Runnable> m_cleanupTasks;

    /**
     * Create a cleanup stack.
     */
    public CleanupStackImpl() {
        this.m_cleanupTasks = new LinkedList<>();
    }

    public <T> void pushRemoveListenerTask(ObservableValue<T> observable, ChangeListener<? super T> listener) {
        pushTask(() -> {
            observable.removeListener(listener);
        });
    }

    public <T> void pushUnbindBidirectional(Property<T> first, Property<T> second) {
        pushTask(() -> {
            first.unbindBidirectional(second);
        });
    }

    public void pushTask(Runnable cleanUpTask) {
        m_cleanupTasks.add(cleanUpTask);
    }

    @Override
    public void dispose() {
        // If a task throws, forEach stops there, the later tasks do not run, and the list is not
        // cleared.
        m_cleanupTasks.forEach(Runnable::run);
        m_cleanupTasks.clear();
    }

}
