package de.galrivio.sopas.one.toolkit.fx.progress;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.util.Timer;
import java.util.TimerTask;

import javafx.application.Platform;

/**
 * The {@link LocalTask} is a task which shows its progress locally through a glass pane, or on a global progress
 * display once switched to it.
 *
 * @param <T> the type of the result, which is provided when this task is done.
 */
public abstract class LocalTask<T> extends TaskBase<T> {

	/**
	 * The delay which will occure before the Glasspane is shown (in ms).
	 */
	private static final int GLASSPANE_DELAY = 100;

	/**
	 * Read when the delayed show fires on the FX thread. While it is true, the glass pane stays
	 * hidden.
	 */
	private boolean m_isGlobalProgressListenerActive;

	private ILocalTaskBinding m_taskBinding;

	private Timer m_timer;

	/**
	 * Constructs a new cancelable {@link LocalTask} with the given name.
	 *
	 * @param taskName the name of the task
	 * @param resultHandler the result handler for this task
	 */
	protected LocalTask(final String taskName, final IResultHandler<T> resultHandler) {
		this(taskName, true, resultHandler);
	}

	/**
	 * Constructs a new cancelable {@link LocalTask} with the given name.
	 *
	 * @param taskName the name of the task
	 * @param validationHandler the validation handler for this task
	 * @param resultHandler the result handler for this task
	 */
	protected LocalTask(final String taskName, final IValidationHandler validationHandler, final IResultHandler<T> resultHandler) {
		this(taskName, true, validationHandler, resultHandler);
	}

	/**
	 * Constructs a new {@link LocalTask} with the given name.
	 *
	 * @param taskName the name of the task
	 * @param cancelable if the task can be canceled
	 * @param resultHandler the result handler for this task
	 */
	protected LocalTask(final String taskName, final boolean cancelable, final IResultHandler<T> resultHandler) {
		super(taskName, cancelable, resultHandler);
	}

	/**
	 * Constructs a new {@link LocalTask} with the given name.
	 *
	 * @param taskName the name of the task
	 * @param cancelable if the task can be canceled
	 * @param validationHandler the validation handler for this task
	 * @param resultHandler the result handler for this task
	 */
	protected LocalTask(final String taskName, final boolean cancelable, final IValidationHandler validationHandler, final IResultHandler<T> resultHandler) {
		super(taskName, cancelable, validationHandler, resultHandler);
	}

	/**
	 * Will switch the progress listener to the given another listener.
	 *
	 * @param globalProgressListener the other listener.
	 */
	public void switchProgressListenerTo(final ITaskProgressDisplay globalProgressListener) {
		// The hide waits for the FX thread, so the glass pane is down before the task is added to
		// the global display.
		hideGlassPane();
		globalProgressListener.addTask(this);
		m_isGlobalProgressListenerActive = true;
	}

	/**
	 * Will switch the progress listener to the local one.
	 *
	 */
	public void switchProgressListenerToLocal() {
		// Clear the flag before scheduling, so the delayed show makes the glass pane visible.
		m_isGlobalProgressListenerActive = false;
		showGlassPane();
	}

	/**
	 * Binds the task on the FX thread and shows the Glasspane once GLASSPANE_DELAY ms are elapsed.
	 *
	 */
	public void activateGlassPane() {
		// Binding and showing must happen on the FX thread; from any other thread they are posted.
		if (Platform.isFxApplicationThread()) {
			doActivateGlassPane();
		} else {
			Platform.runLater(new Runnable() {
				@Override
				public void run() {
					doActivateGlassPane();
				}
			});
		}
	}

	private void doActivateGlassPane() {
		m_taskBinding.bindTask(this);
		showGlassPane();
	}

	private void showGlassPane() {
		// Each show creates its own Timer that fires once after 100 ms. A task deactivated sooner
		// never shows the pane. Visibility is decided when the timer fires, so a switch to global
		// within those 100 ms keeps the pane hidden.
		m_timer = new Timer();
		m_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				Platform.runLater(() -> showGlassPaneProperty().setValue(!m_isGlobalProgressListenerActive));
			}
		}, GLASSPANE_DELAY);
	}

	@Override
	protected void deactivateGlassPane() {
		// Null until the pane was first scheduled; cancelling stops a pending show.
		if (m_timer != null) {
			m_timer.cancel();
			m_timer.purge();
		}
		hideGlassPane();
		// Only a task that was bound through bindTaskBinding has a binding to undo.
		if (m_taskBinding != null) {
			m_taskBinding.unbindTask(this);
		}
	}

	private void hideGlassPane() {
		FXUtil.runLaterAndWait(() -> showGlassPaneProperty().setValue(false));
	}

	/**
	 * Will bind the task to the given {@link ILocalTaskBinding}.
	 *
	 * @param taskDisplayRegistry the task binding which provides display progress information.
	 */
	public void bindTaskBinding(final ILocalTaskBinding taskDisplayRegistry) {
		// Rejects null here, because the binding is otherwise used later on the FX thread.
		if (taskDisplayRegistry == null) {
			throw new NullPointerException("Cannot bind to null");
		}
		m_taskBinding = taskDisplayRegistry;
		activateGlassPane();
	}

}
