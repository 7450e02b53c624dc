/*
 * Lets one thread block until another calls safeNotify, using this object's monitor together with
 * a volatile notified flag. Waiting happens in 100 ms wait calls so the flag is re-checked after
 * each one, and safeWaitAndExit bounds the total wait in nanoseconds. The reuseable setting, fixed
 * at construction, decides whether the flag is cleared before each wait; reset clears it
 * explicitly.
 */
package de.galrivio.sopas.utils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SafeSync avoid missed a notification between a lock's acquisition and subsequent wait() calls.
 * To setup a barrier thread A find this object and :
 * <pre>{@code
 * sync.reset();
 * // Do something that will eventually notify our barrier thread. 
 * sync.safeWait();
 * }
 * </pre>
 * <br>
 * Thread B (which can be thread A) can notify the barrier as follow :
 * <pre>{@code
 * sync.safeNotify();
 * }
 * </pre>
 * <b>Threading stance</b>:  
 * <ul>
 *    <li> All the methods synchronize on this instance.</li>
 * </ul>
 *  
 *
 */
public final class SafeSync {
	
	/** 
	 * Standard {@link Logger} object to log some relevant actions: <code>Logger.getLogger(SafeSync.class.getName())</code>.
	 */
	private static final Logger LOG = Logger.getLogger(SafeSync.class.getName());
	
	/**
	 * Kind of arbitrary value to pause/periodically check a thread that is waiting on a {@link SafeSync}.
	 */
	private static final int WAIT_TICK = 100;
	
	/**
	 * The internal object use as lock-monitor for {@link Object#wait()} and {@link Object#notify()} calls.
	 */
	private final Object       m_sync      = this; 
	
	/**
	 * The notifier event.
	 */
	private volatile boolean   m_notified  = false;
	
	/** 
	 * The behavior of this object in relation with the flag {@link #m_notified}.<br>
	 * If reuseable is true then before each wait call, the flag {@link #m_notified} is automatically reset to false allowing thus this 
	 * instance to barrier threads again. 
	 */
	private final boolean      m_isReuseable;
	
	/**
	 * Default constructor. Call <code>this(true)</code> to mimic the normal behaviour of a {@link Object#wait()} call.<br>
	 * E.g. the thread awake for any INTERRUPTED or NOTIFIED signals.
	 *  
	 * @deprecated
	 */
	@Deprecated
	public SafeSync() {
		// The default is a reuseable instance.
		this(true);
	}
	
	/**
	 * Constructor allowing reuseability. 
	 * @param isReuseable
	 */
	public SafeSync(final boolean isReuseable) {
		m_isReuseable = isReuseable;
	}


	/**
	 * <em>SafeWait</em> blocks the calling thread indefinitely, until it is interrupted or notified.<br>
	 * The notification flag is checked every <code>WAIT_TICK</code> (milliseconds).
	 *
	 * @throws InterruptedException If the thread is interrupted.
	 */
	public void safeWait() throws InterruptedException {
		synchronized(m_sync) {
			do {
				// wait releases the monitor so safeNotify can take it; a tick ending by timeout or
				// spurious wakeup just loops until the flag reads true.
				safeWait(WAIT_TICK);
			}
			while(m_notified == false);
		}
	}
	
	/**
	 * <em>SafeWait</em> blocks the calling thread until it is interrupted or notified.<br>
	 * 
	 * @param timeoutInNanos  Maximum time to wait if it is not interrupted or notified.<br>
	 * 
	 * @return True if notified, false if the timeout elapsed.
	 *
	 * @throws InterruptedException If the thread is interrupted. 
	 */
	public boolean safeWaitAndExit(final long timeoutInNanos) throws InterruptedException {
		if (timeoutInNanos<1) {
			// A zero or negative timeout is only logged; the loop below still waits one full tick.
			LOG.log(Level.WARNING, "Non-plausible timeout value: "+timeoutInNanos);
		}
		synchronized(m_sync) {
			final long l_startTime = System.nanoTime();
			do {
				// The check follows each tick, so the wait can overrun the timeout by up to a
				// tick: 250000000 ns stops after the third tick, around 300 ms.
				safeWait(WAIT_TICK);
				if (m_notified == true) {
					return true;
				}
			}
			while ((System.nanoTime()-l_startTime)<=timeoutInNanos);
		}
		return false;
	}
	
	/**
	 * Reset m_notified if we are not in a wait state<br>
	 * Very useful to be called first in a long running thread, to avoid a false notify to kill thread in its first cycle...
	 */
	public void reset() {
		synchronized(m_sync) {
			m_notified = false;
		}
	}
	
	/**
	 * <code>safeWait</code> internal implementation, waiting at most <code>timeout</code> milliseconds.
	 */
	public void safeWait(long timeout) throws InterruptedException {
		synchronized(m_sync) {
			if (m_isReuseable) {
				// For a reuseable instance the flag is cleared before every wait, so the callers'
				// check sees true only when safeNotify ran during this wait; a non-reuseable one
				// keeps true until reset.
				m_notified = false;
			}
			//Waits until notified
			m_sync.wait(timeout);
		}
	}
	
	/**
	 * This method sets the notification flag and wakes up a thread waiting for this notification.
	 */
	public void safeNotify() {
		synchronized(m_sync) {
			m_notified = true;
			// notify wakes at most one thread waiting on this monitor; other waiters see the flag
			// at their next check.
			m_sync.notify();
		}
	}
}
