package de.galrivio.sopas.communication.sync.transaction;

/**
 * <p>
 * Controls transaction access to the sensor.
 * </p>
 */
public interface ILockManager {
	/**
	 * Requests a lock for a transaction or for a sequence of transactions.
	 * 
	 * @return
	 *		The lock.
	 * @throws InterruptedException
	 *		If the execution of the thread is interrupted.
	 */
	Object requestLock () throws InterruptedException;

	/**
	 * Releases a prior requested lock.
	 * 
	 * @param lock
	 *		The lock to release.
	 */
	void releaseLock (Object lock);

	/**
	 * Causes to interrupt all threads that currently wait for a lock.
	 */
	void interruptWaitingThreads ();
}
