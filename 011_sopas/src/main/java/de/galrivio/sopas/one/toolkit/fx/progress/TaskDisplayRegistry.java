/*
 * Connects LocalTasks to ITaskDisplays so that each display shows one task at a time. For each
 * display the registry keeps the accepted tasks in bind order. Only the head of that list is bound
 * into the display; the others wait until the head is unbound. Each task gets one CancelListener,
 * created in bindTask before any binding and removed in unbindTask after all unbinding. A
 * display's cancelled flag therefore cancels whichever task it currently shows.
 */
package de.galrivio.sopas.one.toolkit.fx.progress;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;

public class TaskDisplayRegistry implements ILocalTaskBinding {
	private static class CancelListener implements ChangeListener<Boolean> {
		private final LocalTask<?> m_task;

		private CancelListener(final LocalTask<?> task) {
			m_task = task;
		}

		@Override
		public void changed(final ObservableValue<? extends Boolean> arg0, final Boolean arg1, final Boolean arg2) {
			// Only a change to true cancels; resetting the flag to false does nothing.
			if (arg2) {
				m_task.cancel();
			}
		}
	}

	/**
	 * All bound tasks, kept so that a display registered later catches up on them in register().
	 */
	private final List<LocalTask<?>> m_tasks = new ArrayList<LocalTask<?>>();
	private final Map<LocalTask<?>, CancelListener> m_cancelListeners = new HashMap<LocalTask<?>, CancelListener>();
	private final Map<ITaskDisplay, List<LocalTask<?>>> m_taskDisplays = new HashMap<ITaskDisplay, List<LocalTask<?>>>();
	
	public void register(final ITaskDisplay taskDisplay) {
		m_taskDisplays.put(taskDisplay, new ArrayList<LocalTask<?>>());
		for (final LocalTask<?> l_task : m_tasks) {
			bind(taskDisplay, l_task);
		}
	}
	
	public void unregister(final ITaskDisplay taskDisplay) {
		final List<LocalTask<?>> l_tasks = m_taskDisplays.get(taskDisplay);
		if (l_tasks != null) {
			if (!l_tasks.isEmpty()) {
				// Only the head task is bound into the display, so its listener is the one to
				// remove; queued tasks hold no bindings.
				unbind(taskDisplay, m_cancelListeners.get(l_tasks.get(0)));
				l_tasks.clear();
			}

			m_taskDisplays.remove(taskDisplay);
		}
	}

	@Override
	public void bindTask(LocalTask<?> task) {
		m_cancelListeners.put(task, new CancelListener(task));
		for (ITaskDisplay l_taskDisplay : m_taskDisplays.keySet()) {
			bind(l_taskDisplay, task);
		}

		m_tasks.add(task);
	}

	@Override
	public void unbindTask(LocalTask<?> task) {
		m_tasks.remove(task);
		for (ITaskDisplay l_taskDisplay : m_taskDisplays.keySet()) {
			unbind(l_taskDisplay, task);
		}

		m_cancelListeners.remove(task);
	}

	private void bind(final ITaskDisplay taskDisplay, final LocalTask<?> task) {
		if (taskDisplay.acceptTask(task)) {
			final List<LocalTask<?>> l_tasks = m_taskDisplays.get(taskDisplay);
			// A display that already shows a task keeps its bindings, and the new task queues
			// behind it.
			if (l_tasks.isEmpty()) {
				doBindTask(taskDisplay, task, m_cancelListeners.get(task));
			}

			l_tasks.add(task);
		}
	}

	private void unbind(final ITaskDisplay taskDisplay, final LocalTask<?> task) {
		if (taskDisplay.acceptTask(task)) {
			final List<LocalTask<?>> l_tasks = m_taskDisplays.get(taskDisplay);
			final int l_taskIndex = l_tasks.indexOf(task);
			l_tasks.remove(task);
			if (l_tasks.isEmpty()) {
				unbind(taskDisplay, m_cancelListeners.get(task));
			} else if (l_taskIndex == 0) {
				taskDisplay.cancelledProperty().removeListener(m_cancelListeners.get(task));
				doBindTask(taskDisplay, l_tasks.get(0), m_cancelListeners.get(l_tasks.get(0)));
			}
		}
	}
	
	private void doBindTask(final ITaskDisplay taskDisplay, final LocalTask<?> task, final CancelListener cancelListener) {
		taskDisplay.submittedProperty().bind(task.showGlassPaneProperty());
		taskDisplay.titleProperty().bind(task.titleProperty());
		taskDisplay.messageProperty().bind(task.messageProperty());
		taskDisplay.progressProperty().bind(task.progressProperty());
		taskDisplay.cancelledProperty().addListener(cancelListener);
		taskDisplay.cancelableProperty().set(task.isCancelable());
		taskDisplay.visibleProperty().bind(task.runningProperty());
	}

	private void unbind(final ITaskDisplay taskDisplay, final CancelListener listener) {
		taskDisplay.submittedProperty().unbind();
		taskDisplay.submittedProperty().set(false);
		taskDisplay.titleProperty().unbind();
		taskDisplay.titleProperty().set("");
		taskDisplay.messageProperty().unbind();
		taskDisplay.messageProperty().set("");
		taskDisplay.progressProperty().unbind();
		// An idle display is reset to full progress, an empty title and message, not cancelable,
		// and hidden.
		taskDisplay.progressProperty().set(1.0);
		taskDisplay.cancelledProperty().removeListener(listener);
		taskDisplay.cancelledProperty().set(false);
		taskDisplay.cancelableProperty().set(false);
		taskDisplay.visibleProperty().unbind();
		taskDisplay.visibleProperty().set(false);
	}
}
