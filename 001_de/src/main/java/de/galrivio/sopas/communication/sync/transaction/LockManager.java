package de.galrivio.sopas.communication.sync.transaction;

import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections.BoundedFifoBuffer;
import org.apache.commons.collections.Buffer;
import org.apache.commons.collections.BufferUtils;
import org.apache.commons.collections.UnboundedFifoBuffer;

/**
 * A simple implementation of a queue based lock manager.
 *
 *
 */
public final class LockManager implements ILockManager {

    /** Log */
    private static final Logger LOG = Logger.getLogger(LockManager.class.getName());

    /** Number of predefined entries in the pool queue. */
    private static final int ENTRY_POOL_SIZE = 10;

    /** Poll interval */
    private static final long WAIT_TICK = 200;

    /** Number of lock created */
    private static int ms_lockCnt = 0;

    /** Waiting queue */
    private final Buffer m_waitingQueue = BufferUtils.synchronizedBuffer(new UnboundedFifoBuffer());

    /** Pool queue */
    private final Buffer m_entryPool = BufferUtils.synchronizedBuffer(new BoundedFifoBuffer(ENTRY_POOL_SIZE));

    /** {@inheritDoc} */
    @Override
    public Object requestLock() throws InterruptedException {

        Entry l_entry = null;

        if (LOG.isLoggable(Level.FINER)) {
            LOG.log(Level.FINER, new StringBuilder("Entering requestLock [").append(Thread.currentThread().getName())
                    .append("]").toString());
        } // if

        // All queue changes and waits use this monitor, so the head check and the add or remove it
        // depends on happen atomically.
        synchronized (m_waitingQueue) {

            // Enter queue
            l_entry = obtainEntry(Thread.currentThread());

            if (LOG.isLoggable(Level.FINER)) {
                LOG.log(Level.FINER, new StringBuilder("Enqueuing ").append(l_entry.getLock()).append(" [")
                        .append(Thread.currentThread().getName()).append("]").toString());
            } // if

            // Locks are granted in arrival order. The caller holds the lock while its entry is at
            // the head, and the entry stays queued until released.
            m_waitingQueue.add(l_entry);

            while (m_waitingQueue.get() != l_entry) {
                if (Thread.interrupted()) {
                    // On interrupt, the entry is removed so it cannot block the threads queued
                    // behind it.
                    m_waitingQueue.remove(l_entry);
                    releaseEntry(l_entry);
                    throw new InterruptedException();
                }

                try {
                    // The 200 ms limit makes the interrupt check run even without a notify.
                    m_waitingQueue.wait(WAIT_TICK);
                } catch (final InterruptedException e) {
                    // Handled in the next loop iteration. Just reset the interrupted flag and do not throw an exception.
                    Thread.currentThread().interrupt();
                }
            }

            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, new StringBuilder("Leaving requestLock: ").append(l_entry.getLock()).append(" [")
                        .append(Thread.currentThread().getName()).append("]").toString());
            } // if
        }

        return l_entry.getLock();
    }

    /** {@inheritDoc} */
    @Override
    public void releaseLock(final Object lock) {

        synchronized (m_waitingQueue) {
            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, new StringBuilder("releaseLock: ").append(lock).append(" [")
                        .append(Thread.currentThread().getName()).append("]").toString());
            } // if

            // Only the head entry's thread may release, and only with that entry's lock object.
            // Anything else throws IllegalStateException.
            if (m_waitingQueue.isEmpty() || (((Entry) m_waitingQueue.get()).getLock() != lock)
                    || (((Entry) m_waitingQueue.get()).getOwner() != Thread.currentThread())) {
                throw new IllegalStateException();
            } // if

            final Entry l_entry = (Entry) m_waitingQueue.remove();
            // Wakes every waiter so each re-checks whether it is now at the head.
            m_waitingQueue.notifyAll();
            releaseEntry(l_entry);
        }
    }

    /** {@inheritDoc} */
    @Override
    public void interruptWaitingThreads() {
        synchronized (m_waitingQueue) {
            LOG.log(Level.FINE, "Going to interrupt waiting threads: ");

            final Iterator<Entry> it = m_waitingQueue.iterator();

            while (it.hasNext()) {
                final Thread l_owner = it.next().getOwner();

                // Skips the calling thread, which may itself hold the lock or be queued.
                if (l_owner != Thread.currentThread()) {
                    LOG.log(Level.FINER, new StringBuilder("Interrupting thread ").append(l_owner.getName()).toString());

                    l_owner.interrupt();
                } // if
            }
        }
    }

    /**
     * Obtains a new entry.
     *
     * @param owner Using Thread. May be <code>null</code>
     *
     * @return Lock object
     */
    private final Entry obtainEntry(final Thread owner) {

    	final Entry l_ret;

        if (m_entryPool.isEmpty()) {
            l_ret = new Entry();
            // Lock objects are named Lock1, Lock2 and so on. The counter is shared across all
            // instances.
            l_ret.init(new StringBuilder("Lock").append(++ms_lockCnt).toString(), owner);
        } else {
            l_ret = (Entry) m_entryPool.remove();
            // A pooled entry keeps its lock object, so the same object can be handed to a later
            // caller.
            l_ret.init(l_ret.getLock(), owner);
        } // if

        return l_ret;
    }

    /**
     * Releases an entry back into the pool.
     *
     * @param entry Entry to be released
     */
    private final void releaseEntry(final Entry entry) {
        // At most 10 entries are pooled, and extras are dropped. The check also keeps add() from
        // hitting a full bounded buffer.
        if (m_entryPool.size() < ENTRY_POOL_SIZE) {
            m_entryPool.add(entry);
        } // if
    }

    /**
     * Returns the waiting queue. Intended for unit testing.
     *
     * @return Waiting queue
     */
    Collection<Entry> getWaitingQueue() {
        return m_waitingQueue;
    }

    /**
     * Entry for waiting queue.
     *
     */
    private final class Entry {

        /** Lock object */
        private Object m_lock;

        /** Using Thread. May be <code>null</code> */
        private Thread m_owner;

        /**
         * Creates a new entry
         */
        Entry() {
        }

        /**
         * Initializes a new entry
         * 
         * @param lock     Lock object
         * @param owner    Thread using the entry. May be <code>null</code>
         */
        void init(final Object lock, final Thread owner) {
            this.m_lock = lock;
            this.m_owner = owner;
        }

        /** @return Lock object */
        Object getLock() {
            return this.m_lock;
        }

        /** @return Thread using the lock. May be <code>null</code> */
        Thread getOwner() {
            return this.m_owner;
        }
    }
}
