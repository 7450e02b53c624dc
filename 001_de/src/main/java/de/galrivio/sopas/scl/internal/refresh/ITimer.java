package de.galrivio.sopas.scl.internal.refresh;

/**
 * Java {@link java.util.Timer} replacement for even implementation.
 * 
 * @see java.util.Timer
 */
interface ITimer {

	void schedule(Runnable task);

	/**
	 * In EcoTimer a period of zero or less runs the task only once.
	 */
	void schedule(Runnable task, long period);

	void cancel(Runnable task);

	/**
	 * Cancels every scheduled task.
	 */
	void cancel();

}
