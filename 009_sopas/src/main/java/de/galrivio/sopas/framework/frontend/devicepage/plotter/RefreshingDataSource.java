package de.galrivio.sopas.framework.frontend.devicepage.plotter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

/**
 * Data source for JClass charts which uses an internal update worker
 * thread to refresh the plotted series.
 * <p>
 * The worker thread ensures that the updates are regular and that the GUI isn't
 * burdened too much. It uses a SwingUtilities.invokeLater(...) call to update
 * the plot in the EDT (event dispatch thread).
 * </p>
 * 
 */
public abstract class RefreshingDataSource extends SimpleDataSource
	{
	//---------------------------------------------------------------------------	
	protected static final Logger log = Logger.getLogger(RefreshingDataSource.class.getName());
	
	public static final long DEFAULT_REFRESH_RATE = 200;

	/**
	 * Inactive by default, so the constructor starts no worker thread.
	 */
	public static final boolean DEFAULT_ACTIVATION_STATE = false;

	/**
	 * The internal timer used to update the parameter charts in regular time
	 * intervals.
	 */
	private Thread workerThread;

	/**
	 * The thread's state: <code>true</code> indicates that the thread is
	 * currently running and needs to be stopped, <code>false</code> indicates
	 * that the thread is currently stopped or should be stopped.
	 */
	protected volatile boolean isActive;

	/**
	 * The data source's refresh rate, i.e. the plot's update interval [in
	 * milliseconds].
	 */
	private long refreshRate;

	protected RefreshingDataSourceListenerSupport listeners;

	//---------------------------------------------------------------------------
	public RefreshingDataSource()
		{
		this(DEFAULT_REFRESH_RATE, DEFAULT_ACTIVATION_STATE);
		}

	//---------------------------------------------------------------------------
	/**
	 * Create a new untitled refreshing data source with the given refresh rate
	 * and update mechanism state (disabled / enabled).
	 * 
	 * @see #DEFAULT_REFRESH_RATE
	 * @see #DEFAULT_ACTIVATION_STATE
	 */
	public RefreshingDataSource(long refreshRate, boolean isActive)
		{
		setRefreshRate(refreshRate);
		this.listeners = new RefreshingDataSourceListenerSupport();
		setRefreshActive(isActive);
		}

	//---------------------------------------------------------------------------
	public boolean isRefreshActive()
		{
		return isActive;
		}

	//---------------------------------------------------------------------------
	public void setRefreshActive(boolean isActive)
		{
		// Only a real change starts or stops the worker; repeated calls do nothing.
		if (this.isActive != isActive)
			{
			this.isActive = isActive;
			if (isActive)
				{
				// Each activation creates and starts a new thread.
				this.workerThread = new UpdateWorker();
				this.workerThread.start();
				}
			else
				{
	
				synchronized (this)	// TODO: try to get rid of this synchronization
					{
					notifyAll();
					}
	
				try
					{
					// Blocks the caller until the worker sees isActive false at its next loop
					// check, about one refresh interval at most.
					this.workerThread.join();
					}
				catch (InterruptedException e)
					{
					// ignore
					}
				}
			}
		}

	//---------------------------------------------------------------------------
	public void setRefreshRate(long refreshRate)
		{
		// Read anew in each worker cycle, so a change applies to the next cycle.
		this.refreshRate = refreshRate;
		}

	//---------------------------------------------------------------------------
	public long getRefreshRate()
		{
		return refreshRate;
		}

	//---------------------------------------------------------------------------
	/**
	 * Updates the data series.
	 * 
	 * <p>
	 * This method is called in the context of the data refreshing thread.
	 * </p>
	 * 
	 * @see #setRefreshActive(boolean)
	 */
	protected abstract void updateSeries();

	//---------------------------------------------------------------------------
	/**
	 * Internal worker thread for this refreshing data source.
	 * 
	 * <p>
	 * <b>Call of updateSeries()</b>
	 * </p>
	 * <p>
	 * When running, the <code>UpdateWorker</code> calls
	 * {@link RefreshingDataSource#updateSeries()} regularly at a rate of
	 * {@link RefreshingDataSource#refreshRate} milliseconds. This
	 * RefreshingDataSource's subclasses must implement the updateSeries()
	 * callback properly.
	 * </p>
	 * 
	 */
	private class UpdateWorker
		extends Thread
		{
		//---------------------------------------------------------------------------
		/**
		 * Create a new updater thread.
		 */
		public UpdateWorker()
			{
			super("RefreshingDataSource-Thread");
			}

		//---------------------------------------------------------------------------
		/**
		 * Delays the worker by <code>delay</code> milliseconds.
		 * 
		 * @param delay Delay time in milliseconds.
		 */
		private synchronized void delay(long delay)
			{
			try
				{
				// Waiting releases the worker's monitor; an interrupt is kept as the thread's
				// flag.
				wait(delay);
				}
			catch (InterruptedException e)
				{
				Thread.currentThread().interrupt();
				}
			}

		//---------------------------------------------------------------------------
		/**
		 * The worker thread's main method.
		 */
		public void run()
			{
			// Listeners are called on this worker thread, not on the EDT.
			listeners.fireRefreshActiveChanged(RefreshingDataSource.this, true);
			log.log(Level.INFO, "worker started at a rate of " + getRefreshRate() + " ms.");
			
			try
				{
				while (isActive)
					{
					// A fresh latch for each cycle, counted down once updateSeries has finished.
					final CountDownLatch l_latch = new CountDownLatch(1);
					long t0 = System.currentTimeMillis();
					if (SwingUtilities.isEventDispatchThread())
						{
						updateSeries();
						l_latch.countDown();
						}
					else
						{
						Runnable l_run = new Runnable()
							{
							public void run()
								{
								updateSeries();
								l_latch.countDown();
								}
							};

						// updateSeries runs later on the EDT; the latch reports when it has
						// finished.
						SwingUtilities.invokeLater(l_run);
						}
					try
						{
						// Waits at most one refresh interval for the EDT; if the EDT is slower,
						// the next cycle queues another update.
						l_latch.await(getRefreshRate(), TimeUnit.MILLISECONDS);
						long t1 = System.currentTimeMillis() - t0;
						// For example, a rate of 500 with 120 ms spent gives a wait of 380 ms;
						// when the rate is already used up, there is no wait.
						long delay = getRefreshRate() - t1;
						if (delay > 0)
							{
							delay(delay);
							}
						}
					catch (InterruptedException e)
						{
						log.log(Level.SEVERE, "InterruptedException", e);
						// Restores the interrupt flag that await cleared.
						Thread.currentThread().interrupt();
						}
					}

				}
			finally
				{
				log.log(Level.INFO, "worker terminated.");
				// Runs however the loop ends, so listeners always receive the false event.
				listeners.fireRefreshActiveChanged(RefreshingDataSource.this, false);
				}
			
			}
		}
	}
