package de.galrivio.sopas.one.toolkit.fx.progress;

import javafx.beans.property.ReadOnlyBooleanProperty;

/**
 * Routes local and global tasks to the executors set on it. GlobalTaskManager uses both executors
 * without a null check, so set them before enqueue or shutdown.
 */
public interface IGlobalTaskManager {

	/**
	 * Enqueues the given {@link LocalTask}.
	 *
	 * @param task the task to enqueue
	 */
	void enqueue(final LocalTask<?> task);

	/**
	 * Enqueues the given {@link GlobalTask}.
	 *
	 * @param task the task to enqueue
	 */
	void enqueue(final GlobalTask<?> task);

	void setLocalTaskExecutor(final ILocalTaskExecutor etExecutor);

	void setGlobalTaskExecutor(final IGlobalTaskExecutor globalTaskExecutor);

	void shutdown() throws InterruptedException;

	boolean isGlobalLocalIdle();

	ReadOnlyBooleanProperty globalLocalIdleProperty();

}
