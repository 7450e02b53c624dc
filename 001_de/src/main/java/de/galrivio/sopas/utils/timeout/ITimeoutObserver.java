package de.galrivio.sopas.utils.timeout;

/**
 * Schedules callbacks to be executed after a certain delay.
 * 
 */
public interface ITimeoutObserver {
	
	/**
	 * Method to schedule a timeout.
	 * @param callback {@link Runnable} to be executed on timeout.
	 * @param delay Timeout.
	 */
	public void schedule(Runnable callback, long delay);

	/**
	 * Cancels a scheduled timeout for a certain {@link Runnable} and clears it for re-use.
	 * @param callback {@link Runnable} to be canceled.
	 */
	public void cancel(Runnable callback);	
}
