package de.galrivio.sopas.utils.timeout;

import de.galrivio.sopas.utils.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to observe an occurrence of a timeout. This implementation is not only more efficiently timing
 * certain events but also working in an emulation environment (where time progresses independently
 * of real time). It is based on a {@link ITimeProvider} instance that can be a simple
 * {@link NaturalTimeProvider} or another implementation.
 * 
 */
public final class TimeoutObserver implements ITickListener, ITimeoutObserver {
	
	private static final Logger LOG = Logger.getLogger(TimeoutObserver.class.getName());
	
	/**
	 * Tick period in milliseconds. A timeout fires on the first tick at or after its expiry, so it
	 * can be up to about one tick late.
	 */
	private static final long TIMER_TICK = 100;
	
	/**
	 * Access point to the singleton unemulated timeout handler.
	 * @return The singleton unemulated timeout handler.
	 */
	public static synchronized TimeoutObserver getInstance() {
		if (ms_instance == null) { 
			NaturalTimeProvider l_timeProvider = new NaturalTimeProvider(TIMER_TICK);
			ms_instance = new TimeoutObserver(l_timeProvider);
		}
		return ms_instance;
	}
	
	/**
	 * Creates an new {@link TimeoutObserver} instance working of a certain {@link ITimeProvider}.
	 * @param timeProvider Responsible for providing current time and sending ticks.
	 */
	TimeoutObserver(final ITimeProvider timeProvider) {
		m_scheduledEntries = new ArrayList<Entry>();
		m_timeProvider = timeProvider;
	}
	
	private final ArrayList<Entry> m_scheduledEntries;
	private final EntryDepot m_entryPool = new EntryDepot();
	private final ITimeProvider m_timeProvider;
	
	private static TimeoutObserver ms_instance = null;
	
	
	/**
	 * Holds up to 20 reusable entries. get() returns a pooled entry after reset, or a new entry
	 * when the pool is empty.
	 */
	private static final class EntryDepot {
		
		private static final int POOL_MAX_SIZE = 20;
		
		private final Entry[] m_pool = new Entry[POOL_MAX_SIZE];
		private int m_poolSize = 0;
		
		Entry get() {
			Entry l_ret;
			if (m_poolSize > 0) {
				m_poolSize--;
				l_ret = m_pool[m_poolSize];
				m_pool[m_poolSize] = null;
				l_ret.reset();
			}
			else {
				l_ret = new Entry();
			}
			return l_ret;
		}
	}
	
	private static final class Entry {
		
		private long m_expirationTime;
		private Runnable m_callback;
		
		private Entry() {
			reset();
		}
		
		void initialize(final Runnable callback, final long expirationTime) {
			Assert.evalAssertion(callback != null);
			m_callback = callback;
			m_expirationTime = expirationTime;		
		}
		
		long getExpirationTime() {
			return m_expirationTime;
		}
		
		Runnable getCallback() {
			return m_callback;
		}
		
		/**
		 * -1 marks an entry with no expiration set.
		 */
		void reset() {
			m_callback = null;
			m_expirationTime = -1;
		}
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.utils.timeout.ITimeoutObserver#schedule(java.lang.Runnable, long)
	 */
	@Override
	public synchronized void schedule(final Runnable callback, final long timeout) {
		if (LOG.isLoggable(Level.FINE)) {
			LOG.log(Level.FINE, "Scheduling " + callback + " with timeout=" + timeout);
		}
		for (int i = m_scheduledEntries.size() - 1; i >= 0; i--) {
			Entry l_entry = m_scheduledEntries.get(i);
			Assert.evalAssertion(l_entry.getCallback() != callback);
		}
		Entry l_entry = m_entryPool.get();
		
		l_entry.initialize(callback,
				m_timeProvider.currentTimeMillis() + timeout);
		if (m_scheduledEntries.isEmpty()) {
			m_timeProvider.addTickListener(this);
		}
		m_scheduledEntries.add(l_entry);
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.utils.timeout.ITimeoutObserver#cancel(java.lang.Runnable)
	 */
	@Override
	public synchronized void cancel(final Runnable callback) {
		if (LOG.isLoggable(Level.FINE)) {
			LOG.log(Level.FINE, "Canceling " + callback);
		}
		for (int i = m_scheduledEntries.size() - 1; i >= 0; i--) {
			Entry l_entry = m_scheduledEntries.get(i);
			if (l_entry.getCallback() == callback) {
				m_scheduledEntries.remove(i);
				if (m_scheduledEntries.isEmpty()) {
					m_timeProvider.removeTickListener(this);
				}
				return;
			}
		}
	}
	
	synchronized int getEntryCount() {
		return m_scheduledEntries.size();
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.utils.timeout.ITickListener#tick()
	 */
	@Override
	public void tick() {
		long l_currentTime = m_timeProvider.currentTimeMillis();
		Collection<Entry> l_expiredEntries = null;
		
		// Check for elapsed entries. Needs to be synchronized to avoid collision with changing
		// the entries.
		synchronized (this) {
			for(int i = m_scheduledEntries.size() - 1; i >= 0; i--) {
				Entry l_entry = m_scheduledEntries.get(i);
				// Uses <= so that an entry expiring exactly at the current time fires on this
				// tick.
				if (l_entry.getExpirationTime() <= l_currentTime) {
					if (l_expiredEntries == null) {
						l_expiredEntries = new ArrayList<Entry>();
					}
					l_expiredEntries.add(l_entry);
				}
			}
			if (l_expiredEntries != null) {
				for (Iterator<Entry> it = l_expiredEntries.iterator();it.hasNext();) {
					m_scheduledEntries.remove(it.next());
				}
				// Unregistering happens before the callbacks run. A callback that schedules again
				// registers the observer anew.
				if (m_scheduledEntries.isEmpty()) {
					m_timeProvider.removeTickListener(this);
				}
			}
		}
		
		// Execute runnable without holding the lock.
		if (l_expiredEntries != null) {
			for (Iterator<Entry> it = l_expiredEntries.iterator();it.hasNext();) {
				final Entry l_entry = it.next();
				try {
					if (LOG.isLoggable(Level.FINE)) {
						LOG.log(Level.FINE, "Invoking callback " + l_entry.getCallback());
					}
					l_entry.getCallback().run();
				}
				catch (Throwable t) {
					LOG.log(Level.SEVERE, "Unexpected: " + t);
				}
			}
		}
	}
}
