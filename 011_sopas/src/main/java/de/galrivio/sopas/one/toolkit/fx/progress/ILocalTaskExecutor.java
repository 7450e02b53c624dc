package de.galrivio.sopas.one.toolkit.fx.progress;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.ReadOnlyBooleanProperty;

/**
 * Executor for local tasks. It can move the progress of running and queued tasks between their
 * glass panes and a global display.
 */
public interface ILocalTaskExecutor {

	/**
	 * Will switch the progress listener of all local tasks currently handled by this executor to the given and new one.
	 *
	 * @param globalProgressListener the new progress listener.
	 */
	void switchProgressListenerTo(final ITaskProgressDisplay globalProgressListener);

	/**
	 * Will switch the progress listener of all local tasks currently handled by this executor back to the local one.
	 */
	void switchProgressListenerToLocal();

	Future<?> submit(final Runnable task);

	/**
	 * In LocalTaskExecutor this blocks until all futures and tasks submitted so far have
	 * completed, and failures are logged instead of thrown.
	 */
	void waitUntilIdle() throws InterruptedException;

	void shutdown();

	boolean awaitTermination(final long shutdownTime, final TimeUnit shutdownTimeUnit) throws InterruptedException;

	/**
	 * LocalTaskExecutor changes this value only through Platform.runLater, so observe it on the FX
	 * thread.
	 */
	ReadOnlyBooleanProperty idleProperty();

	boolean isIdle();
}
