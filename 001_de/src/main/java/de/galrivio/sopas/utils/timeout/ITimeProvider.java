package de.galrivio.sopas.utils.timeout;

/**
 * Provides the current time and notification ticks until an idle time is reached and no 
 * ticks are sent anymore.
 *
 * An implementation of this interface needs to figure out a way to determine current time,
 * e.g. the system time. It also has to provide a mechanism to
 * notify clients in certain intervals.  Note that the client will be notified on arbitrary
 * times, it is not guaranteed that a timeout will be sent AFTER a requested time 
 * (see {@link ITimeoutObserver#schedule(Runnable, long)} has passed. Clients can weather ensure
 * a timeout has elapsed by checking {@link #currentTimeMillis()} result.
 * 
 */
public interface ITimeProvider {
	
	/**
	 * Gets the currents system time as UNIX epoch.
	 * @return Number of milliseconds since January 1, 1970.
	 */
	public long currentTimeMillis();
	
	/**
	 * Adds a listener that will be notified about time progress. 
	 * @param listener The listener to be notified until removed by {@link #removeTickListener(ITickListener)}
	 */
	public void addTickListener(ITickListener listener);
	
	/**
	 * Removes a listener that was previously added by {@link #addTickListener(ITickListener)}.
	 * After the call, the listener will not receive any new ticks. 
	 * @param listener The listener to be removed.
	 */
	public void removeTickListener(ITickListener listener);

}
