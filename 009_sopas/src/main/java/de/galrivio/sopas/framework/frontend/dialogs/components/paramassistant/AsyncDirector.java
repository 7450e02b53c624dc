package de.galrivio.sopas.framework.frontend.dialogs.components.paramassistant;

import de.galrivio.sopas.framework.common.util.concurrency.UninterruptedSemaphore;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Asynchronous director. Whenever a runnable is performed it is performed in a
 * separate thread asynchronously. There is a minimal time value called the
 * grace period. If the action takes longer than the grace period, the onDelay()
 * method is called. This is to support progress bar visibility.
 * 
 */

public abstract class AsyncDirector extends AsyncCallbacks
{
	// the director thread performs a single action
	protected Thread m_directorThread;
	private final static Logger LOG = Logger.getLogger(AsyncDirector.class.getName());
	/**
	 * Milliseconds, as passed to Thread.sleep.
	 */
	protected final long m_gracePeriod;

	/**
	 * Thread used to call onDelay() once the grace period has passed.
	 * <p>
	 * The m_callDelayLock semaphore ensures that halt() waits until a running
	 * onDelay() call has finished before the thread is marked as stopped.
	 * </p>
	 */
	private static final class DelayThread extends Thread
	{
		/**
		 * One permit per delay thread. Whichever of run and halt takes it first decides whether
		 * onDelay is called.
		 */
		public DelayThread(long p_gracePeriod, AsyncCallbacks p_callbacks)
		{
			super("AsyncDelayThread");
			m_gracePeriod = p_gracePeriod;
			m_callbacks = p_callbacks;
			m_callDelayLock = new UninterruptedSemaphore(1);
		}

		/***********************************************************************
		 * @see java.lang.Runnable#run()
		 */
		public void run()
		{
			// run() is not synchronized()

			try
			{
				// An interrupt here ends the thread without calling onDelay.
				sleep(m_gracePeriod);

				if (!m_stopped)
				{
					// try to obtain the lock. If we got it, the action
					// has not been halted yet
					if (m_callDelayLock.tryP())
					{
						// tryP does not block. halt takes the permit and never returns it, so
						// after halt onDelay is skipped.
						try
						{

							m_callbacks.onDelay();
							m_stopped = true;
						}

						finally
						{
							m_callDelayLock.V(); // release the lock here.
						}
					}
				}
			}
			catch (InterruptedException e)
			{
				// do nothing
			}
		}

		private synchronized void halt()
		{
			// Blocks while onDelay runs and keeps the permit, so onComplete never precedes or
			// overlaps onDelay.
			m_callDelayLock.P(); // wait until a running onDelay() has finished.
			m_stopped = true;
			notifyAll();
		}

		private boolean m_stopped = false;
		private final long m_gracePeriod;
		private final AsyncCallbacks m_callbacks;
		private final UninterruptedSemaphore m_callDelayLock;
	}

	/**
	 * Director thread. Every action runs in a separate thread.
	 */
	private static final class Director extends Thread
	{

		private Director(Runnable p_runnable, AsyncCallbacks p_callbacks, long p_gracePeriod)
		{
			super("DirectorThread");
			m_runnable = p_runnable;
			m_callbacks = p_callbacks;
			m_gracePeriod = p_gracePeriod;
		}

		public void run()
		{
			// Runs on the director thread. onStart comes before the delay timer starts, and
			// onComplete only after halt.
			m_callbacks.onStart();

			DelayThread l_delayThread = new DelayThread(m_gracePeriod, m_callbacks);
			l_delayThread.start();

			long start = 0;
			if (LOG.isLoggable(Level.FINE))
			{
				LOG.log(Level.FINE, "Starting action " + m_runnable);
				start = System.currentTimeMillis();
			}
			try
			{
				m_runnable.run();
				if (LOG.isLoggable(Level.FINE))
				{
					long l_duration = System.currentTimeMillis() - start;
					LOG.log(Level.FINE, "Action execution complete. Time: " + l_duration);
				}
			}
			catch (Throwable t)
			{
				/**
				 * Catching Throwable here is intended: this is the outermost
				 * runnable of the thread.
				 */
				LOG.log(Level.SEVERE, "The runnable threw an exception", t);
				long l_duration = System.currentTimeMillis() - start;
				LOG.log(Level.FINE, "Action execution failed. Time passed: " + l_duration);

			}
			// Reached whether the runnable returned or threw, so every onStart is followed by
			// onComplete.
			l_delayThread.halt();
			m_callbacks.onComplete();
		}

		private final Runnable m_runnable;
		private final long m_gracePeriod;
		private final AsyncCallbacks m_callbacks;
	}

	public AsyncDirector(long p_gracePeriod)
	{
		m_gracePeriod = p_gracePeriod;
	}

	public void launch(Runnable p_runnable)
	{
		if (LOG.isLoggable(Level.FINE))
		{
			LOG.log(Level.FINE, "Starting async action.");
			m_start = System.currentTimeMillis();
		}

		// Waits for the previous action, so at most one director thread runs per instance. launch
		// blocks the caller meanwhile.
		join();

		// Passes this as callbacks, so subclass callbacks run on the director or delay thread, not
		// on the caller's thread.
		m_directorThread = new Director(p_runnable, this, m_gracePeriod);
		m_directorThread.start();
	}

	public void join()
	{
		if (m_directorThread != null && m_directorThread.isAlive())
		{
			try
			{
				m_directorThread.join();
			}
			catch (InterruptedException e)
			{
				// If the waiting caller is interrupted, the director thread is interrupted and
				// launch goes on without waiting further.
				m_directorThread.interrupt();
			}
			if (LOG.isLoggable(Level.FINE))
			{
				long l_duration = System.currentTimeMillis() - m_start;
				LOG.log(Level.FINE, "Async action complete. Time: " + l_duration);
			}
		}
	}

	/**
	 * Set only when FINE logging is enabled.
	 */
	long m_start;
}
