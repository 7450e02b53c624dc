/*
 * Contract for the executor behind the global queue: submitting work, stopping with a bounded
 * wait, setting and switching to a global progress listener, and an observable idle state.
 */
package de.galrivio.sopas.one.toolkit.fx.progress;

import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javafx.beans.property.ReadOnlyBooleanProperty;

public interface IGlobalTaskExecutor {

	void shutdown() throws InterruptedException;

	Future<?> submit(Runnable task);

	boolean awaitTermination(final long shutdownTime, final TimeUnit shutdownTimeUnit) throws InterruptedException;

	void setGlobalProgressListener(final ITaskProgressDisplay globalProgressListener);

	void switchProgressListenerToGlobal();

	ReadOnlyBooleanProperty idleProperty();

	boolean isIdle();

}
