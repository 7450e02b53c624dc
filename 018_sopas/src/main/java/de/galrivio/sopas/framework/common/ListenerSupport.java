package de.galrivio.sopas.framework.common;

import de.galrivio.sopas.utils.Assert;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.iterators.EmptyListIterator;
import org.apache.commons.collections.iterators.SingletonIterator;

/**
 * Provides the implementation of adding and removing listeners in a safe way.
 *
 * @param <L>
 *            The type of the listeners to add and remove.
 */
public abstract class ListenerSupport<L> {
    /**
     * Null while empty, an immutable singleton list for one listener, and an ArrayList from two
     * listeners on.
     */
    private List<L> m_listeners = null;
    /**
     * Snapshot handed out for iteration. A change drops it instead of modifying it, so iterators
     * already handed out keep their old list.
     */
    private List<L> m_listenersClone = null;

    /**
     *
     * @return the number of listeners
     */
    synchronized int size() {
        if (m_listeners == null) {
            return 0;
        } else {
            return m_listeners.size();
        }
    }

    private synchronized List<L> getListenersClone() {
        if (m_listenersClone == null) {
            m_listenersClone = new ArrayList<L>(m_listeners);
        }
        return m_listenersClone;
    }

    /**
     * Not synchronized itself; it is only called from synchronized methods.
     */
    private void clearListenersClone() {
        m_listenersClone = null;
    }

    /**
     * Adds the given listener to this listener support.
     *
     * @param listener
     *            the listener to add. Must not be null !
     */
    protected synchronized void addListener(L listener) {
        Assert.evalAssertion(listener != null, "listener must not be null !");
        // A listener that is already registered is ignored, so each listener is notified once.
        if (m_listeners != null && m_listeners.contains(listener)) {
            return;
        }
        switch (size()) {
        case 0:
            // The singleton list cannot grow, so the second listener first copies it into an
            // ArrayList.
            m_listeners = Collections.singletonList(listener);
            break;
        case 1:
            m_listeners = new ArrayList<L>(m_listeners);
            m_listeners.add(listener);
            break;
        default:
            m_listeners.add(listener);
            break;
        }
        clearListenersClone();
    }

    /**
     * Removes the given listener from this listener support.
     *
     * @param listener
     *            the listener to remove. Must not be null !
     */
    protected synchronized void removeListener(L listener) {
        Assert.evalAssertion(listener != null, "listener must not be null !");
        if (m_listeners != null && m_listeners.contains(listener)) {
            // Dropping the last listener resets the list to null, which size() and isEmpty()
            // report as empty. It also avoids removing from an immutable singleton list.
            if (m_listeners.size() == 1) {
                m_listeners = null;
            } else {
                m_listeners.remove(listener);
            }
            clearListenersClone();
        }
    }

    /**
     * @return An iterator that does not run over the underlying listeners list
     *         itself, so listeners may be added or removed while iterating.
     */
    @SuppressWarnings("unchecked")
    protected final synchronized Iterator<L> getSafeListenerIterator() {
        // No copy is made for zero or one listener. The singleton iterator holds the element
        // itself, not the list.
        switch (size()) {
        case 0:
            return EmptyListIterator.INSTANCE;
        case 1:
            return new SingletonIterator(m_listeners.get(0));
        default:
            return getListenersClone().iterator();
        }
    }
    /**
     * 
     * @return true if there is no listener connected
     */
    public final synchronized boolean isEmpty() {
        if (m_listeners == null) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Returns a new list every time, so changing it does not change the registered listeners.
     */
    public final synchronized List<L> getListeners() {
        if (m_listeners == null) {
            return new ArrayList<L>();
        }
    	return new ArrayList<L>(m_listeners);
    }
}
