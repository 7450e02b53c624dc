package de.galrivio.sopas.utils.timeout;

import de.galrivio.sopas.utils.ListenerSupport;

import java.util.Timer;
import java.util.TimerTask;

/**
 * A natural time provider that will end its activity (considering itself to be "naturally" complete) 
 * latest {@link #MAX_NUMBER_OF_EMPTY_TICKS} tick emissions after the last time tick listener was removed.
 * A further tick sequence needs to be started by addition of a listener.
 */
final class NaturalTimeProvider implements ITimeProvider {
	
	/**
	 * The timer stops after five ticks in a row with no listener. At the 100 ms period that
	 * TimeoutObserver uses, this is about half a second of idle time.
	 */
	private static final int MAX_NUMBER_OF_EMPTY_TICKS = 5;
	
	private TickListenerSupport m_tickListenerSupport = new TickListenerSupport();
	private final long m_period;
	private Timer m_timer;
	private int m_emptyTickCount = 0;
	
	/**
	 * Create a natural time provider.
	 * @param period The tick timing in milliseconds.
	 */
	NaturalTimeProvider(final long period) {
		m_period = period;
		m_timer = null;
	}
	
	/**
	 * A running timer is reused, so repeated adds never start a second thread. The first tick
	 * comes one period after the start.
	 */
	private synchronized void startTimer() {
		if (m_timer == null) {
			m_timer = new Timer(TimeoutObserver.class.getName());
			m_timer.schedule(new TickTask(), m_period, m_period);
		}
	}
	
	/**
	 * A cancelled Timer cannot be reused. The field is cleared so that startTimer creates a new
	 * one.
	 */
	private synchronized void stopTimer() {
		if (m_timer != null) {
			m_timer.cancel();
			m_timer = null;
		}
	}
	
	private final class TickTask extends TimerTask {
		/* (non-Javadoc)
		 * @see java.util.TimerTask#run()
		 */
		@Override
		public void run() {
			m_tickListenerSupport.tick();
		}
	}
	
	private final class TickListenerSupport extends ListenerSupport<ITickListener> {
		/**
		 * A tick that has listeners resets the idle count. Only empty ticks in a row lead to
		 * stopTimer, which then runs on the timer's own thread.
		 */
		void tick() {
			Object[] l_listeners = getListenerArray();
			if (l_listeners.length != 0) {
				m_emptyTickCount = 0;
				for (int i = 0; i < l_listeners.length; i++) {
					((ITickListener)l_listeners[i]).tick();
				}
			}
			else {
				m_emptyTickCount++;
				if (m_emptyTickCount >= MAX_NUMBER_OF_EMPTY_TICKS) {
					synchronized (NaturalTimeProvider.this) {
						if (getListenerArray().length == 0) {
							stopTimer();
						}
					}
				}
			}
		}
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.utils.timeout.ITimeProvider#currentTimeMillis()
	 */
	@Override
	public long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.utils.timeout.ITimeProvider#addTickListener(de.galrivio.sopas.utils.timeout.ITickListener)
	 */
	@Override
	public void addTickListener(ITickListener listener) {
		m_tickListenerSupport.addListener(listener);
		// Reset before starting, so a timer that is counting toward its stop keeps running for the
		// new listener.
		m_emptyTickCount = 0;
		startTimer();
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.utils.timeout.ITimeProvider#removeTickListener(de.galrivio.sopas.utils.timeout.ITickListener)
	 */
	@Override
	public void removeTickListener(ITickListener listener) {
		// Does not stop the timer. The timer stops itself after the empty ticks.
		m_tickListenerSupport.removeListener(listener);
	}
}
