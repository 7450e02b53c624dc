/*
 * Runs local work on a pool of three threads that end after a short idle time. Running LocalTasks
 * are tracked so that the first to start sets the idle property false and the last to finish sets
 * it true. While a global listener is active, each submit and each task start moves every running
 * and queued LocalTask from its glass pane to that listener. Futures and TaskBase submissions are
 * recorded so waitUntilIdle can block on them, and afterExecute drops finished ones.
 */
package de.galrivio.sopas.one.toolkit.fx.progress;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;

public class LocalTaskExecutor extends ThreadPoolExecutor implements ILocalTaskExecutor {

	/** Logger for this class. */
	private static final Logger LOG = Logger.getLogger(LocalTaskExecutor.class.getName());

	/**
	 * Milliseconds. Because core threads may time out, all three threads end after 3 s without
	 * work.
	 */
	private static final long KEEP_ALIVE_TIME = 3000;

	/**
	 * the number of threads used for processing
	 */
	private static final int NUMBER_OF_THREADS = 3;

	/** The currently running tasks. */
	private final List<LocalTask<?>> m_currentTasks;

	/** The global progress listener. */
	private ITaskProgressDisplay m_globalProgressListener;

	/** Indicates that the progress listener has to be switched to the global one. */
	private volatile boolean m_isSwitchToGlobalProgressListener;

	private ReadOnlyBooleanWrapper m_idleProperty = new ReadOnlyBooleanWrapper(true);

	/** The futures of all enqueued Runnables. */
	private final ConcurrentLinkedQueue<Future<?>> m_enqueuedItems;

	private final ConcurrentLinkedQueue<TaskBase<?>> m_enqueuedETTasks;

	/**
	 * Constructs a new {@link LocalTaskExecutor}.
	 */
	public LocalTaskExecutor() {
		// Core and maximum are both three with an unbounded queue, so at most three tasks run at
		// once and extra ones wait without rejection.
		super(NUMBER_OF_THREADS, NUMBER_OF_THREADS, KEEP_ALIVE_TIME, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new LocalTaskExecutorThreadFactory());
		allowCoreThreadTimeOut(true);
		// Pool threads and the switch methods all touch this list, hence the synchronized wrapper.
		m_currentTasks = Collections.synchronizedList(new ArrayList<LocalTask<?>>());
		m_isSwitchToGlobalProgressListener = false;
		m_enqueuedItems = new ConcurrentLinkedQueue<>();
		m_enqueuedETTasks = new ConcurrentLinkedQueue<>();
	}

	@Override
	protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
		if (runnable instanceof LocalTask) {
			// A LocalTask is its own future, so the queue and the hooks see the task itself. That
			// is what lets the instanceof LocalTask checks and the queue scans find it.
			return (LocalTask) runnable;
		} else {
			return new FutureTask<>(runnable, value);
		}
	}

	@Override
	protected synchronized void beforeExecute(final Thread t, final Runnable r) {
		if (r instanceof LocalTask) {
			// The first LocalTask to start while no LocalTask is tracked marks the executor busy.
			if (m_currentTasks.size() == 0) {
				setIdle(false);
			}
			m_currentTasks.add((LocalTask<?>) r);
			// When the global flag is set, this repeats the switch over running and queued local
			// tasks, the one just added included.
			switchProgressListenerToGlobal();
		}
		super.beforeExecute(t, r);
	}

	@Override
	protected synchronized void afterExecute(final Runnable r, final Throwable t) {
		super.afterExecute(r, t);
		if (t != null) {
			LOG.log(Level.SEVERE, t.getLocalizedMessage(), t);
		}

		if (r instanceof LocalTask) {
			if (m_globalProgressListener != null) {
				m_globalProgressListener.removeTask((LocalTask<?>) r);
			}
			m_currentTasks.remove(r);
			if (m_currentTasks.size() == 0) {
				setIdle(true);
			}
		}

		if (r instanceof TaskBase) {
			m_enqueuedETTasks.remove(r);
		}

		// r is the object returned by submit (the task itself or its FutureTask), so this removes
		// the matching future.
		m_enqueuedItems.remove(r);
	}

	@Override
	public Future<?> submit(final Runnable task) {
		// Goes through newTaskFor, so a LocalTask comes back as its own future.
		Future<?> l_submittedTask = super.submit(task);
		m_enqueuedItems.add(l_submittedTask);
		if (task instanceof TaskBase) {
			m_enqueuedETTasks.add((TaskBase<?>) task);
		}
		switchProgressListenerToGlobal();

		return l_submittedTask;
	}

	@Override
	public void waitUntilIdle() throws InterruptedException {
		waitUntilAllFuturesAreComplete();
		waitUntilAllETTasksAreComplete();
	}

	private void waitUntilAllFuturesAreComplete() throws InterruptedException {
		Future<?> l_item;
		while ((l_item = m_enqueuedItems.poll()) != null) {
			try {
				l_item.get();
			} catch (final CancellationException e) {
				LOG.log(Level.INFO, "Future already canceled.", e);
			} catch (final ExecutionException e) {
				LOG.log(Level.SEVERE, "Error while waiting for a future to complete", e);
			}
		}
	}

	private void waitUntilAllETTasksAreComplete() {
		TaskBase<?> l_item;
		while ((l_item = m_enqueuedETTasks.poll()) != null) {
			try {
				l_item.awaitCompleted();
			} catch (final InterruptedException e) {
				LOG.log(Level.SEVERE, "Error while waiting for a ETTask to complete", e);
			}
		}
	}

	@Override
	public synchronized void switchProgressListenerTo(final ITaskProgressDisplay globalProgressListener) {
		// The flag is set before switching, so later submits and task starts also switch.
		m_isSwitchToGlobalProgressListener = true;
		m_globalProgressListener = globalProgressListener;
		switchProgressListenerToGlobal();
	}

	private synchronized void switchProgressListenerToGlobal() {
		if (!m_isSwitchToGlobalProgressListener) {
			return;
		}
		doSwitchToGlobalProgressFor(m_currentTasks);
		doSwitchToGlobalProgressFor(getQueue());
	}

	@Override
	public synchronized void switchProgressListenerToLocal() {
		// Moves running and queued tasks back before clearing the flag, so later starts no longer
		// switch.
		doSwitchToLocalProgressFor(m_currentTasks);
		doSwitchToLocalProgressFor(getQueue());
		m_isSwitchToGlobalProgressListener = false;
	}

	private void doSwitchToLocalProgressFor(final Collection<? extends Runnable> queue) {
		for (final Runnable l_runnable : queue) {
			if (l_runnable instanceof LocalTask) {
				((LocalTask) l_runnable).switchProgressListenerToLocal();
			}
		}
	}

	private void doSwitchToGlobalProgressFor(final Collection<? extends Runnable> blockingQueue) {
		for (final Runnable l_task : blockingQueue) {
			if (l_task instanceof LocalTask) {
				((LocalTask) l_task).switchProgressListenerTo(m_globalProgressListener);
			}
		}
	}

	@Override
	public ReadOnlyBooleanProperty idleProperty() {
		return m_idleProperty.getReadOnlyProperty();
	}

	@Override
	public boolean isIdle() {
		return m_idleProperty.get();
	}

	private void setIdle(boolean idle) {
		// Posted to the FX thread, so isIdle can briefly lag behind the tracked list.
		Platform.runLater(() -> m_idleProperty.setValue(idle));
	}
}
