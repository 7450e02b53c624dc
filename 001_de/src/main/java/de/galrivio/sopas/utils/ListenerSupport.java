package de.galrivio.sopas.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Support for listeners.
 * 
 * The listeners can be added or removed to receive notifications on some action of a parent
 * of this helper.
 * 
 * @param <T> Listener type to support
 * 
 */
public abstract class ListenerSupport<T> {

	private final ArrayList<T> m_listeners = new ArrayList<T>();
	/**
	 * Cached snapshot, cleared on every change and rebuilt on demand, so an array already handed
	 * out never changes size.
	 */
	private Object[] m_listenerArray;
	
	
	public final void addListener(T listener) {

		if (listener==null) {
			
			throw new NullPointerException();
		}
		
		// Called before the lock is taken, and even when the listener is already registered.
		reportAddingListener(listener);
		
		synchronized (this) {
			// contains uses equals, so an equal listener is not added twice.
			if (!m_listeners.contains(listener)){
				m_listeners.add(listener);
				m_listenerArray = null;
			}
		}
	}


	public final void removeListener(T listener) {

		// Runs even for a listener that is not registered, including null.
		reportRemovingListener(listener);
		
		synchronized (this) {
			m_listeners.remove(listener);
			m_listenerArray = null;
		}
	}

	/**
	 * This notification is called before the listener is added, outside the
	 * synchronized access to the listeners. Overwrite this method in order to prepare
	 * something before the listener will be added.
	 * @param listener The added listener
	 */
	protected void reportAddingListener(T listener) {
		// Empty default implementation
	}

	
	/**
	 * This notification is called before the listener is removed, outside the
	 * synchronized access to the listeners. Overwrite this method in order to prepare
	 * something before the listener will be removed.
	 * @param listener The removed listener
	 */
	protected void reportRemovingListener(T listener) {
		// Empty default implementation
	}
	

	/**
	 * Returns a snapshot of a listener array.
	 * 
	 * @return The listener array
	 */
	protected final Object[] getListenerArray() {
		synchronized (this){
			if (m_listenerArray==null) {
				// Every caller gets the same array until the next change, so callers must not
				// write into it.
				m_listenerArray = m_listeners.toArray();
			}
			return m_listenerArray;
		}
	}

	/**
	 * Returns a snapshot of the list of listeners.
	 * 
	 * @return The List of listeners
	 */
	protected final List<T> getListeners() {
		synchronized (this){
			// A fresh copy, so later additions or removals do not show in the returned list.
			return Collections.unmodifiableList(new ArrayList<T>(m_listeners));
		}
	}
}
