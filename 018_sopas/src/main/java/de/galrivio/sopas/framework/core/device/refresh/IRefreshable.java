package de.galrivio.sopas.framework.core.device.refresh;

/**
 * Refresh state as seen by the framework. In both helpers the timer and cyclic intervals are the
 * same value, and 0 means there is no positive period.
 */
public interface IRefreshable {

	/**
	 * Returns if this variable is in event mode.
	 * @return if the variable is in event mode
	 */
	public abstract boolean isEventEnabled();

	/**
	 * Returns the cyclic rate when the variable is in cyclic mode.
	 * @return the cyclic rate
	 */
	public abstract long getTimerInterval();

	/**
	 * Returns the cyclic rate when the variable is in cyclic mode.
	 * @return the cyclic rate
	 */
	public abstract long getCyclicInterval();

	/**
	 * Adds a listener to this variable. The listener will be notified of changes in the
	 * refresh settings of this variable.
	 * @param listener the listener to be notified
	 */
	public abstract void addRefreshableListener(IRefreshableListener listener);

	/**
	 * Removes a listener from this variable
	 * @param listener the listener to be removed
	 */
	public abstract void removeRefreshableListener(IRefreshableListener listener);

}
