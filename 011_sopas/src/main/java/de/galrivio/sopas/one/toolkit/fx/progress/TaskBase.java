/*
 * Runs a JavaFX background task in fixed stages. call() runs the optional beforeExecution hook,
 * then doWork(). It passes the result, or any Exception, to an optional result handler. It then
 * queues deactivateGlassPane() on the FX thread. Progress, message and cancel queries go to a
 * progress interceptor when one is set, and to the Task itself otherwise. A one-shot latch lets
 * other threads block in awaitCompleted() until call() ends or the task is cancelled before call()
 * starts.
 */
package de.galrivio.sopas.one.toolkit.fx.progress;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.concurrent.Task;

public abstract class TaskBase<T> extends Task<T> implements ITaskProgressSupport {
	private static final Logger LOGGER = Logger.getLogger(TaskBase.class.getName());

	private final IValidationHandler m_validationHandler;
	private final IResultHandler<T>  m_resultHandler;
	private final BooleanProperty    m_submitted;
	private final boolean            m_cancelable;
	private final CountDownLatch     m_waitUntilFinished;

	/**
	 * Becomes true only after beforeExecution() returns; until then cancel() always requests
	 * interruption.
	 */
	private boolean                  m_isWorkStarted;
	/**
	 * Written by the worker in call() and read by cancel() on other threads, so a cancel can tell
	 * whether the finally block will release the latch.
	 */
	private volatile boolean         m_isCallEntered;
	private ITaskProgressSupport     m_progressInterceptor;
	
	protected ResourceBundle m_resources;

	/**
	 * Looks up a bundle named after the runtime subclass with that class's loader; m_resources is
	 * reset to null first, so a failed lookup never leaves an older bundle in place.
	 */
	protected void initScanTaskResources() {
		m_resources = null;
		try {
			// try to set up resources;
			// if not available, m_resources stays null
			m_resources = ResourceBundle.getBundle(getClass().getName(), Locale.getDefault(), this.getClass().getClassLoader());
		} catch (MissingResourceException l_ex) { }
	}
	
	protected TaskBase(final String title, final boolean cancelable, final IResultHandler<T> resultHandler) {
		this(title, cancelable, new IValidationHandler.AcceptValidationHander(), resultHandler);
	}

	/**
	 * The result handler may be null, in which case results and exceptions are dropped silently.
	 */
	protected TaskBase(final String title, final boolean cancelable, final IValidationHandler validationHandler, final IResultHandler<T> resultHandler) {
		if (validationHandler == null) {
			throw new NullPointerException("ValidationHandler is null");
		}

		m_validationHandler = validationHandler;

		m_resultHandler = resultHandler;
		m_submitted = new SimpleBooleanProperty(false);
		m_cancelable = cancelable;

		m_isWorkStarted = false;
		m_waitUntilFinished = new CountDownLatch(1);
		updateTitle(title);
	}

	public final BooleanProperty showGlassPaneProperty() {
		return m_submitted;
	}

	public final boolean isCancelable() {
		return m_cancelable;
	}

	@Override
	public boolean isCancelled() {
		if (hasProgressInterceptor()) {
			return m_progressInterceptor.isCancelled();
		} else {
			return super.isCancelled();
		}
	}

	@Override
	public boolean cancel(final boolean mayInterruptIfRunning) {
		// Before doWork() starts, interruption is forced even when the caller passes false, so a
		// beforeExecution() blocked in an interruptible wait is woken.
		final boolean l_cancelled = super.cancel(mayInterruptIfRunning || !m_isWorkStarted);
		if (l_cancelled && !m_isCallEntered) {
			// call() will not run, so release waiters here
			m_waitUntilFinished.countDown();
		}
		return l_cancelled;
	}

	@Override
	public final T call() {
		m_isCallEntered = true;
		try {
			beforeExecution();
			m_isWorkStarted = true;
			final T l_result = doWork();
			// May answer from the interceptor; a cancelled task returns null and the result
			// handler never sees its result.
			if (isCancelled()) {
				return null;
			}

			handleResult(l_result);
			return l_result;
		} catch (Exception l_exception) {
			// Exceptions go to the result handler together with the current cancel state, and
			// call() then returns null; Errors and other Throwables are logged and rethrown.
			handleException(l_exception);
		} catch (Throwable l_throwable) {
			LOGGER.log(Level.SEVERE, "Error during task execution", l_throwable);
			throw l_throwable;
		} finally {
			// Deactivation is only queued here, so a thread released by the latch on the next line
			// may resume before deactivateGlassPane() has run.
			doDeactivateGlassPane();
			m_waitUntilFinished.countDown();
		}
		
		return null;
	}

	public final boolean isInvalid() throws InterruptedException {
		if (m_validationHandler == null) {
			LOGGER.fine("No validation handler defined. Task is considered as valid.");
			return false;
		}

		return !m_validationHandler.isValid();
	}

	private void doDeactivateGlassPane() {
		Platform.runLater(() -> {
			deactivateGlassPane();
		});
	}

	protected void beforeExecution() throws InterruptedException { }

	protected abstract void deactivateGlassPane();

	protected abstract T doWork() throws Exception;

	private void handleResult(final T result) {
		if (m_resultHandler != null) {
			m_resultHandler.handleResult(result);
		}
	}

	private void handleException(final Exception exception) {
		if (m_resultHandler != null) {
			m_resultHandler.handleException(exception, isCancelled());
		}
	}

	@Override
	public void updateProgress(final double currentValue, double maxValue) {
		// Caps the fraction at one: updateProgress(12, 10) is forwarded as (12, 12), which gives
		// progress 1.0.
		if (currentValue > maxValue) {
			maxValue = currentValue;
		}
		
		if (hasProgressInterceptor()) {
			m_progressInterceptor.updateProgress(currentValue, maxValue);
		} else {
			super.updateProgress(currentValue, maxValue);
		}
	}
	
	@Override
	public void updateProgress(final long currentValue, long maxValue) {
		if (currentValue > maxValue) {
			maxValue = currentValue;
		}

		if (hasProgressInterceptor()) {
			m_progressInterceptor.updateProgress(currentValue, maxValue);
		} else {
			super.updateProgress(currentValue, maxValue);
		}
	}

	@Override
	public void updateMessage(String message) {
		if (hasProgressInterceptor()) {
			m_progressInterceptor.updateMessage(message);
		} else {
			super.updateMessage(message);
		}
	}

	/**
	 * Setting null sends progress, message and cancel queries back to this task's own state.
	 */
	public final void setProgressInterceptor(final ITaskProgressSupport interceptor) {
		m_progressInterceptor = interceptor;
	}

	public final boolean hasProgressInterceptor() {
		if (m_progressInterceptor != null) {
			return true;
		}

		return false;
	}

	/**
	 * Blocks until call() has reached its end, whether by result, exception or error, or until the
	 * task is cancelled before call() has started.
	 */
	public void awaitCompleted() throws InterruptedException {
		m_waitUntilFinished.await();
	}
}
