package de.galrivio.sopas.utils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A simple cache implementation that delegates all calls to a HashMap but
 * throws away the elements that were least recently put or accessed when the
 * maxSize is reached
 *
 */
public final class Cache implements java.util.Map {
            // ------------------------------------------------------------------------
            // C O N S T A N T S  /  S T A T I C S
            // ------------------------------------------------------------------------

            private static final Logger LOG = Logger.getLogger(Cache.class.getName());
            /**
             * With the initial capacity set to maxSize and a load factor of 1, the table is sized
             * to hold about maxSize entries. put briefly holds maxSize + 1 before reSize evicts.
             */
            private static final float HASHMAP_LOADFACTOR = 1.0f;
            // ------------------------------------------------------------------------
            // F I E L D S
            // ------------------------------------------------------------------------

            private final HashMap delegate;
            private final LinkedList m_agingQueue;
            private final int m_maxSize;

            // ------------------------------------------------------------------------
            // C O N S T R U C T O R S
            // ------------------------------------------------------------------------

            /**
             * Creates a new instance with the specified maximum size.
             *
             * @param maxSize The maximum size of the cache.
             */
            public Cache(int maxSize) {
                        this.m_maxSize = maxSize;
                        delegate = new HashMap(maxSize, HASHMAP_LOADFACTOR);
                        m_agingQueue = new LinkedList();
            }

            // ------------------------------------------------------------------------
            // I M P L E M E N T S
            // ------------------------------------------------------------------------
            public int size() {
                        return delegate.size();
            }

            private void reSize() {
                        // Evicts from the head of the queue, the least recently put or read key.
                        // This relies on the queue and the map holding the same keys. With maxSize
                        // 0, every put is evicted at once.
                        while (delegate.size() > m_maxSize) {
                                    delegate.remove(m_agingQueue.remove(0));
                        }
                        Assert.evalAssertion(delegate.size() == m_agingQueue.size());
            }

            public void clear() {
                        delegate.clear();
                        m_agingQueue.clear();
            }

            public boolean isEmpty() {
                        return delegate.isEmpty();
            }

            public boolean containsKey(Object key) {
                        return delegate.containsKey(key);
            }

            public boolean containsValue(Object value) {
                        return delegate.containsValue(value);
            }

            /**
             * This view, like entrySet and keySet, writes straight through to the map. Removals
             * made through it are not mirrored in the aging queue and break the assertion in
             * reSize.
             */
            public Collection values() {
                        return delegate.values();
            }

            public void putAll(Map t) {
                        for (Iterator it = t.entrySet().iterator(); it.hasNext();) {
                                    Map.Entry current = (Map.Entry) it.next();
                                    put(current.getKey(), current.getValue());
                        }
            }

            public Set entrySet() {
                        return delegate.entrySet();
            }

            public Set keySet() {
                        return delegate.keySet();
            }

            public Object get(Object key) {
                        final Object o = delegate.get(key);
                        // A key mapped to null is not refreshed, since its value cannot be told
                        // apart from an absent key. containsKey never refreshes either.
                        if (o != null) {
                                    updateAgingQueue(key);
                        }
                        return o;
            }

            public Object remove(Object key) {
                        // A linear scan of the queue. It keeps the queue and the map in step for
                        // explicit removals.
                        m_agingQueue.remove(key);
                        return delegate.remove(key);
            }

            public Object put(Object key, Object value) {
                        // The queue is updated before the put, so the key just written sits at the
                        // tail and is evicted last.
                        updateAgingQueue(key);
                        final Object old = delegate.put(key, value);
                        if (LOG.isLoggable(Level.FINE)) {
                                    LOG.log(Level.FINE, "Key = " + key + ", old value = " + old + ", new value = " + value);
                        }
                        reSize();
                        return old;
            }

            public String toString() {
                        return delegate.toString();
            }

            private void updateAgingQueue(Object key) {
                        // Fast path for a key that is already the most recent, such as repeated
                        // get calls on the same key.
                        if (!m_agingQueue.isEmpty() && m_agingQueue.get(m_agingQueue.size() - 1).equals(key)) {
                                    return;
                        }
                        if (m_agingQueue.contains(key)) {
                                    // Improve LRU and bring key to the queue's end to make sure, that it is
                                    // (amongst sequential calls to get(key)) the last element to be removed
                                    final Object objectToAddAtTheEnd = m_agingQueue.get(m_agingQueue.indexOf(key));
                                    m_agingQueue.remove(key);
                                    m_agingQueue.add(objectToAddAtTheEnd);
                        } else {
                                    m_agingQueue.add(key);
                        }
            }
}
