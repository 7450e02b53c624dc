/*
 * Routes tasks to two executors and publishes one combined idle flag. Each task is first checked
 * for validity, and an invalid or interrupted check cancels it instead of running it. A local task
 * is bound to the display registry, which starts its delayed glass pane. It is then wrapped with
 * the local executor and submitted to the global executor. A global task receives the local
 * executor, and the global executor's progress listener is switched to global before the task is
 * submitted. Both executors must be set before enqueue or shutdown is called.
 */
package de.galrivio.sopas.one.toolkit.fx.progress;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.Observable;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.value.ObservableBooleanValue;

/**
 * The task manager hands submitted tasks to the executors: {@link LocalTask local tasks} are wrapped and submitted to
 * the global executor together with the local executor, {@link GlobalTask global tasks} are submitted to the global
 * executor after switching its progress listener to the global one.
 */
public class GlobalTaskManager implements IGlobalTaskManager {

	/** Logger for this class. */
	private static final Logger LOG = Logger.getLogger(GlobalTaskManager.class.getName());

	/**
	 * Each executor gets its own wait of this length, one after the other, so shutdown can block
	 * for about twice this time.
	 */
	private static final long SHUTDOWN_TIME = 60;

	private static final TimeUnit SHUTDOWN_TIME_UNIT = TimeUnit.SECONDS;

	private final TaskDisplayRegistry m_taskDisplayRegistry;

	private ILocalTaskExecutor m_localTaskExecutor;

	private IGlobalTaskExecutor m_globalTaskExecutor;

	/**
	 * Starts true so the manager reports idle before any executor is set. After the constructor it
	 * only mirrors m_idleBinding.
	 */
	private final ReadOnlyBooleanWrapper m_globalLocalidleProperty = new ReadOnlyBooleanWrapper(true);

	/**
	 * ANDs the idle properties of whichever executors are currently set.
	 */
	private final IdleBinding m_idleBinding = new IdleBinding();

	/**
	 * Creates a new task manager with the given {@link TaskDisplayRegistry}.
	 * 
	 * @param taskDisplayRegistry the {@link TaskDisplayRegistry} which provides local progress bindings to the given
	 *            {@link LocalTask}.
	 */
	public GlobalTaskManager(final TaskDisplayRegistry taskDisplayRegistry) {
		m_taskDisplayRegistry = taskDisplayRegistry;
		// From here on, each invalidation of m_idleBinding reaches the listeners of
		// globalLocalIdleProperty.
		m_globalLocalidleProperty.bind(m_idleBinding);
	}

	@Override
	public void enqueue(LocalTask<?> task) {
		// The check may block, and an interrupt while checking counts as invalid.
		if (isInvalid(task)) {
			task.cancel();
			return;
		}
		// Starts the local glass pane, shown after its delay unless the task is moved to a global
		// listener.
		task.bindTaskBinding(m_taskDisplayRegistry);
		m_globalTaskExecutor.submit(new WrappedLocalTask(m_localTaskExecutor, task));
	}

	@Override
	public void enqueue(GlobalTask<?> task) {
		if (isInvalid(task)) {
			task.cancel();
			return;
		}
		task.setLocalTaskExecutor(m_localTaskExecutor);
		// Switched before the task is submitted, so its progress goes to the global display from
		// the start.
		m_globalTaskExecutor.switchProgressListenerToGlobal();
		m_globalTaskExecutor.submit(task);
	}

	@Override
	public void shutdown() throws InterruptedException {
		// don't take any new work
		m_globalTaskExecutor.shutdown();
		// Both executors stop taking work before either is awaited.
		m_localTaskExecutor.shutdown();
		m_globalTaskExecutor.awaitTermination(SHUTDOWN_TIME, SHUTDOWN_TIME_UNIT);
		m_localTaskExecutor.awaitTermination(SHUTDOWN_TIME, SHUTDOWN_TIME_UNIT);
	}

	@Override
	public void setGlobalTaskExecutor(IGlobalTaskExecutor globalTaskExecutor) {
		// Old and new executor decide the case: null to set adds the new property, set to null
		// removes the old one, and set to set swaps them. Invalidating afterwards recomputes the
		// flag, so swapping a busy executor for an idle one can turn it true.
		if (m_globalTaskExecutor == null && globalTaskExecutor != null) {
			m_idleBinding.addExecutorIdleProperty(globalTaskExecutor.idleProperty());
		} else if (m_globalTaskExecutor != null && globalTaskExecutor == null) {
			m_idleBinding.removeExecutorIdleProperty(m_globalTaskExecutor.idleProperty());
			m_idleBinding.invalidate();
		} else if (m_globalTaskExecutor != null && globalTaskExecutor != null) {
			m_idleBinding.removeExecutorIdleProperty(m_globalTaskExecutor.idleProperty());
			m_idleBinding.addExecutorIdleProperty(globalTaskExecutor.idleProperty());
		}
		m_idleBinding.invalidate();
		m_globalTaskExecutor = globalTaskExecutor;
	}

	@Override
	public void setLocalTaskExecutor(ILocalTaskExecutor localTaskExecutor) {
		// Same add, remove and swap cases as for the global executor.
		if (m_localTaskExecutor == null && localTaskExecutor != null) {
			m_idleBinding.addExecutorIdleProperty(localTaskExecutor.idleProperty());
		} else if (m_localTaskExecutor != null && localTaskExecutor == null) {
			m_idleBinding.removeExecutorIdleProperty(m_localTaskExecutor.idleProperty());
		} else if (m_localTaskExecutor != null && localTaskExecutor != null) {
			m_idleBinding.removeExecutorIdleProperty(m_localTaskExecutor.idleProperty());
			m_idleBinding.addExecutorIdleProperty(localTaskExecutor.idleProperty());
		}
		m_idleBinding.invalidate();
		m_localTaskExecutor = localTaskExecutor;
	}

	/**
	 * Wraps the interrupt-throwing check so both enqueue methods treat an interrupt like an
	 * invalid task.
	 */
	private boolean isInvalid(TaskBase<?> task) {
		try {
			return task.isInvalid();
		} catch (InterruptedException e) {
			LOG.log(Level.SEVERE, "Error on checking task validity: " + e);
			return true;
		}
	}

	@Override
	public ReadOnlyBooleanProperty globalLocalIdleProperty() {
		return m_globalLocalidleProperty.getReadOnlyProperty();
	}

	@Override
	public boolean isGlobalLocalIdle() {
		return m_globalLocalidleProperty.get();
	}

	/**
	 * True only while every registered property is true. An empty list gives true, and properties
	 * true and false give false.
	 */
	private static class IdleBinding extends BooleanBinding {

		private final List<ObservableBooleanValue> m_properties = new ArrayList<>();

		void addExecutorIdleProperty(ObservableBooleanValue property) {
			m_properties.add(property);
			// Registering the property as a dependency makes its changes invalidate this binding.
			super.bind(new Observable[] { property });
		}

		void removeExecutorIdleProperty(ObservableBooleanValue property) {
			m_properties.remove(property);
			super.unbind(new Observable[] { property });
		}

		@Override
		protected boolean computeValue() {
			boolean l_idle = true;
			for (Object l_property : m_properties) {
				l_idle &= ((ObservableBooleanValue) l_property).get();
			}
			return l_idle;
		}
	}
}
