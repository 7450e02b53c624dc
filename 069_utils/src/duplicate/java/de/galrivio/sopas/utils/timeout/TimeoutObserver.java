package de.galrivio.sopas.utils.timeout;

import de.galrivio.sopas.utils.Assert;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Beobachter, der Callbacks mit einem Timeout registrieren kann. Nach dem
 * Timeout wird das {@link Runnable} als Callback aufgerufen. Bei jedem Tick
 * prüft dieser Observer sämtliche Callbacks, ob der Timeout bereits überschritten wurde.
 * Die Toleranz dieser Überprüfung beträgt plus eins Tick. 
 */
public final class TimeoutObserver implements ITickListener, ITimeoutObserver {

    private static final Logger LOG = Logger.getLogger(TimeoutObserver.class.getName());
    
    /**
     * Zeitbasis für Ticks in ms.
     */
    private final static long TIMER_TICK = 100; 

    /**
     * Liste der registrierten Callbacks.
     */
    private final ArrayList<Entry> m_scheduledEntries;

    /**
     * Speicher für die Entry Objekte, um neue Objekte zu vermeiden.
     */
    private final EntryDepot m_entryPool = new EntryDepot();
    
    /**
     * Provider, um die Zeit mitzubekommen.
     */
    private final ITimeProvider m_timeProvider;

    /**
     * Singleton.
     */
    private static TimeoutObserver ms_instance;

    /**
     * Liefert die gemeinsam genutzte Instanz dieses Verwalters. 
     * @return Verwalter für beobachtete Timeouts.
     */
    public synchronized static TimeoutObserver getInstance() {
        // Created lazily under the class lock, with ticks every 100 ms.
        if (ms_instance == null) {
            NaturalTimeProvider l_timeProvider = new NaturalTimeProvider(TIMER_TICK);
            ms_instance = new TimeoutObserver(l_timeProvider);
        }
        return ms_instance;
    }
    
    /**
     * Erzeugt neue Obsever.
     * @param timeProvider Provider für die Zeit, nie null.
     */
    TimeoutObserver(ITimeProvider timeProvider) {
        m_scheduledEntries = new ArrayList<Entry>();
        m_timeProvider = timeProvider;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void schedule(Runnable callback, long timeout) {
        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "Scheduling " + callback + " with timeout=" + timeout);
        }
        // Sicherstellen, dass noch kein Callback übereinstimmt.
        for (int i = m_scheduledEntries.size() - 1; i >= 0; i--) {
            Entry l_entry = m_scheduledEntries.get(i);
            // Callbacks are matched by identity, not equals; the same instance may be scheduled
            // only once at a time.
            Assert.evalAssertion(l_entry.getCallback() != callback);
        }
        Entry l_entry = m_entryPool.get();
        // The deadline is absolute in provider time; for example, now 1000 and timeout 250 give
        // 1250. With 100 ms ticks it fires on the first tick at or after 1250, so up to one tick
        // late. A timeout of zero or less fires on the next tick.
        l_entry.initialize(callback, m_timeProvider.currentTimeMillis() + timeout);
        // Register with the provider only when the list goes from empty to non-empty; cancel and
        // tick unregister when it becomes empty again, so each non-empty stretch registers this
        // observer once.
        if (m_scheduledEntries.isEmpty()) {
            m_timeProvider.addTickListener(this);
        }
        m_scheduledEntries.add(l_entry);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public synchronized void cancel(Runnable callback) {
        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "Canceling " + callback);
        }
        for (int i = m_scheduledEntries.size() - 1; i >= 0; i--) {
            Entry l_entry = m_scheduledEntries.get(i);
            // Only the first match is removed; an unknown callback is ignored.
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
    
    /**
     * Wird periodisch aufgerufen, um die abgelaufenen Callbacks aufzurufen.
     */
    @Override
    public void tick() {
        // The time is read once so all entries are compared against the same instant; an entry
        // whose deadline equals it counts as expired.
        final long l_currentTime = m_timeProvider.currentTimeMillis();
        // Es wird eine temporäre Liste von abgelaufenen Callbacks erstellt, um
        // verklemmungen zu vermeiden.
        Collection<Entry> l_expiredEntries = null;
        synchronized (this) {
            for (int i = m_scheduledEntries.size() - 1; i >= 0; i--) {
                Entry l_entry = m_scheduledEntries.get(i);
                if (l_entry.getExpirationTime() <= l_currentTime) {
                    if (l_expiredEntries == null) {
                        l_expiredEntries = new ArrayList<Entry>();
                    }
                    l_expiredEntries.add(l_entry);
                }
            }
            if (l_expiredEntries != null) {
                for (Iterator<Entry> it = l_expiredEntries.iterator(); it.hasNext();) {
                    // Entry does not override equals, so this removes the collected instances by
                    // identity.
                    m_scheduledEntries.remove(it.next());
                }
                if (m_scheduledEntries.isEmpty()) {
                    m_timeProvider.removeTickListener(this);
                }
            }
        }
        // Die Callbacks ausserhalb der Synchronisationsbereichs durchführen
        // wegen eventuellen Verklemmungen.
        if (l_expiredEntries != null) {
            // Callbacks run on the provider's tick thread without the lock, so a callback may
            // schedule or cancel again. Entries were collected from the end of the list, so later
            // scheduled callbacks run first.
            for (Iterator<Entry> it = l_expiredEntries.iterator(); it.hasNext();) {
                Entry l_entry = it.next();
                try {
                    if (LOG.isLoggable(Level.FINE)) {
                        LOG.log(Level.FINE, "Invoking callback " + l_entry.getCallback());
                    }
                    l_entry.getCallback().run();
                } catch (Throwable t) {
                    LOG.log(Level.SEVERE, "Unexpected: " + t);
                }
            }
        }
    }

    /**
     * Speicher für Entry Objekte.
     */
    private final static class EntryDepot {

        /**
         * Maximale Größe des Pools.
         */
        private static final int POOL_MAX_SIZE = 20;

        /**
         * Pool für nicht genutzte Objekte.
         */
        private final Entry[] m_pool;

        /**
         * Aktuelle Anzahl an Elementen im Pool.
         */
        private int m_poolSize = 0;

        /**
         * Erzeugt einen neuen Pool.
         */
        EntryDepot() {
            m_pool = new Entry[POOL_MAX_SIZE];
        }

        /**
         * Erzeugt ein neuen Entry. Kommt bevorzugt ein exisierendes Objekt 
         * aus dem Pool, um Speicherallokationen zu vermeiden.
         * @return Nie null.
         */
        Entry get() {
            final Entry l_ret;
            // Takes the most recently stored entry and clears its slot before reuse.
            if (m_poolSize > 0) {
                m_poolSize--;
                l_ret = m_pool[m_poolSize];
                m_pool[m_poolSize] = null;
                l_ret.reset();
            } else {
                l_ret = new Entry();
            }
            return l_ret;
        }
    }

    /**
     * Ein Eintrag in TimeoutObserver.
     */
    private final static class Entry {

        /**
         * Zeit, wann der Callback aufzurufen ist.
         */
        private long m_expirationTime;

        /**
         * Aufzurufender Callback.
         */
        private Runnable m_callback;

        /**
         * Erzeugt einen neuen Eintrag.
         */
        private Entry() {
            reset();
        }

        /**
         * Initialisiert diesen Eintrag. 
         * @param callback Aufzurufender Callback, nie null.
         * @param expirationTime Zeit, wann der Callback aufzurufen ist.
         */
        void initialize(Runnable callback, long expirationTime) {
            Assert.evalAssertion(callback != null);
            m_callback = callback;
            m_expirationTime = expirationTime;
        }

        /**
         * Zeit, wann der Callback aufzurufen ist.
         *
         * @return expiration time
         *
         * @see ITimeProvider#currentTimeMillis()
         */
        long getExpirationTime() {
            return m_expirationTime;
        }

        /**
         * Liefert den aufzurufenden Callback.
         * @return Der Callback, null nach dem Zurücksetzen.
         */
        Runnable getCallback() {
            return m_callback;
        }

        /**
         * Setzt diesen Eintrag wieder zurück.
         */
        void reset() {
            m_callback = null;
            // -1 marks an entry with no deadline set.
            m_expirationTime = -1;
        }
    }
}
