/*
 * Runs many Runnables on one java.util.Timer, which exists only while at least one task is
 * registered. schedule0 creates the Timer from the factory when the task list is empty. It then
 * records the wrapper and schedules it with zero delay, repeating when a period above zero is
 * given. A wrapper calls finishedTask when it is cancelled, and a one-shot wrapper also calls it
 * after running. Removing the last wrapper cancels the Timer, which ends its thread, and drops it.
 * Every change to the list or the Timer locks m_taskList.
 */
package de.galrivio.sopas.scl.internal.refresh;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Timer implementation for the SCL.
 * 
 * All jobs using this {@link Timer} will run on one shared timer thread. So the
 * number of threads can be minimized.
 */
final class EcoTimer implements ITimer {

	private final ITimerFactory m_fab;

	/**
	 * Created by schedule0 when the list is empty and set to null by finishedTask after the last
	 * removal.
	 */
	private Timer m_delegate;

	private final ArrayList<TaskWrapper> m_taskList = new ArrayList<TaskWrapper>();

	EcoTimer(final String name) {
		this(new DefaultTimerFactory(name));
	}

	EcoTimer(final ITimerFactory fab) {
		m_fab = fab;
		m_delegate = null;
	}

	public void cancel() {
		synchronized (m_taskList) {
			if (!m_taskList.isEmpty()) {
				m_delegate.cancel();
				m_taskList.clear();
			}
		}
	}

	public void schedule(final Runnable task) {
		schedule0(new OnetimeTaskWrapper(task), 0L);
	}

	public void schedule(final Runnable task, final long period) {
		schedule0(new TaskWrapper(task), period);
	}

	public void cancel(final Runnable task) {
		synchronized (m_taskList) {
			for (final TaskWrapper l_wrapper : m_taskList) {
				// Matches the Runnable given to schedule by reference and cancels only the first
				// match. An unknown task is ignored.
				if (l_wrapper.m_runnable == task) {
					l_wrapper.cancel();
					return;
				}
			}
			// not found
		}
	}

	private void schedule0(final TaskWrapper task, final long period) {
		synchronized (m_taskList) {
			if (m_taskList.isEmpty()) {
				m_delegate = m_fab.createInstance();
			}

			m_taskList.add(task);
			// With a period of 500 the task runs now and then every 500 ms. With 0 it runs once.
			if (period > 0L) {
				m_delegate.schedule(task, 0L, period);
			} else {
				// no period: run only once
				m_delegate.schedule(task, 0L);
			}
		}
	}

	private void finishedTask(final TaskWrapper task) {
		synchronized (m_taskList) {
			m_taskList.remove(task);

			if (m_taskList.isEmpty()) {
				m_delegate.cancel();
				m_delegate = null;
			}
		}
	}

	private class TaskWrapper extends TimerTask {

		private final Runnable m_runnable;

		TaskWrapper(final Runnable runnable) {
			m_runnable = runnable;
		}

		@Override
		public void run() {
			m_runnable.run();
		}

		@Override
		public boolean cancel() {
			try {
				return super.cancel();
			} finally {
				// Removes the wrapper from the list whatever super.cancel returns. If this was the
				// last task, the shared Timer is shut down.
				finishedTask(this);
			}
		}

	}

	private final class OnetimeTaskWrapper extends TaskWrapper {

		public OnetimeTaskWrapper(final Runnable runnable) {
			super(runnable);
		}

		@Override
		public void run() {
			try {
				super.run();
			} finally {
				// A one-shot task leaves the list even when its Runnable throws.
				finishedTask(this);
			}
		}

	}

	/**
	 * Supplies a new Timer each time the task list goes from empty to non-empty.
	 */
	static interface ITimerFactory {

		Timer createInstance();

	}

	private static final class DefaultTimerFactory implements ITimerFactory {

		private final String m_productName;

		public DefaultTimerFactory(final String productName) {
			m_productName = productName;
		}

		public Timer createInstance() {
			return new Timer(m_productName);
		}

	}

}
