package de.galrivio.sopas.utils.timeout;

import de.galrivio.sopas.utils.ListenerSupport;

import java.util.Timer;
import java.util.TimerTask;

final class NaturalTimeProvider implements ITimeProvider {

    private static final int MAX_NUMBER_OF_EMPTY_TICKS = 5;
    
    /**
     * Zeitbasis.
     */
    private final long m_period;

    /**
     * Timer, der die Zyklen erzeugt. Wenn null, so ist er noch nicht gestartet
     * oder schon wieder gestoppt.
     */
    private Timer m_timer;

    /**
     * Verwaltung der Tick-Listener.
     */
    private TickListenerSupport m_tickListenerSupport = new TickListenerSupport();
    
    /**
     * Anzahl an Ticks, bei denen niemand registriert war. Wenn die Anzahl einen
     * bestimmten Wert erreicht, wird der Timer gestoppt.
     */
    private int m_emptyTickCount = 0;

    /**
     * Erzeugt einen neuen NaturalTimeProvider.
     *
     * @param period
     *            Zeitbasis von Ticks.
     */
    NaturalTimeProvider(long period) {
        m_period = period;
        m_timer = null;
    }

    /**
     * Startet den Timer, wenn er nicht bereits läuft.
     */
    private synchronized void startTimer() {
        if (m_timer == null) {
            m_timer = new Timer(TimeoutObserver.class.getName());
            // The first tick comes after one period, then ticks repeat with a fixed delay of
            // m_period.
            m_timer.schedule(new TickTask(), m_period, m_period);
        }
    }

    /**
     * Stoppt den Timer, wenn er noch läuft.
     */
    private synchronized void stopTimer() {
        if (m_timer != null) {
            m_timer.cancel();
            m_timer = null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void addTickListener(ITickListener listener) {
        m_tickListenerSupport.addListener(listener);
        // A new listener restarts the idle count from zero.
        m_emptyTickCount = 0;
        // A timer is only created when none runs; because stopTimer sets the field to null, a
        // later listener gets a fresh Timer, as a cancelled one cannot be scheduled again.
        startTimer();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removeTickListener(ITickListener listener) {
        // Removing the last listener does not stop the timer; it stops itself once the idle count
        // is reached.
        m_tickListenerSupport.removeListener(listener);
    }
    
    /**
     * TimerTask, der in Serien von ListenerAufrufen mündet.
     */
    private final class TickTask extends TimerTask {

        @Override
        public void run() {
            m_tickListenerSupport.tick();
        }
    }

    private final class TickListenerSupport extends ListenerSupport<ITickListener> {

        /**
         * Benachrichtigt alle Listener über ein Tick-Ereignis.
         */
        void tick() {
            final Object[] l_listeners = getListenerArray();
            if (l_listeners.length == 0) {
                m_emptyTickCount++;
                // After five ticks in a row with no listener the timer stops itself; at a period
                // of 100 ms that is about 500 ms after the last listener left.
                if (m_emptyTickCount >= MAX_NUMBER_OF_EMPTY_TICKS) {
                    synchronized (NaturalTimeProvider.this) {
                        if (getListenerArray().length == 0) {
                            stopTimer();
                        }
                    }
                }
            } else {
                m_emptyTickCount = 0;
                for (int i = 0; i < l_listeners.length; i++) {
                    final ITickListener l_listener = (ITickListener) l_listeners[i];
                    l_listener.tick();
                }
            }
        }
    }
}
