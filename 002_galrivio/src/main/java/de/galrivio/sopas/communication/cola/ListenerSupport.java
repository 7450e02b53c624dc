package de.galrivio.sopas.communication.cola;

import java.util.ArrayList;

/**
 * Base class of all classes that provide management of listeners. <br>
 * This class is thread-save.
 * 
 */
abstract class ListenerSupport {

  private final ArrayList m_listeners;
  /**
   * This is a cached snapshot of m_listeners. Null means it is stale, and it is rebuilt on the
   * next getListenerArray().
   */
  private Object[] m_listenerArray;

  /**
   * Creates an instance. 
   */
  ListenerSupport() {
    
    m_listeners = new ArrayList();
  }
  
  /**
   * Adds a listener to the list of listeners. 
   * @param listener
   */
  final void addListener(Object listener) {
    synchronized(this) {
      // A listener that is already registered is ignored, so each one is notified once.
      if (!m_listeners.contains(listener)) {
        m_listeners.add(listener);
        m_listenerArray = null;
      }
    }
  }
  
  /**
   * removes a listener from the list of listeners.
   * @param listener
   */
  final void removeListener(Object listener) {
    synchronized(this) {
    
      m_listeners.remove(listener);
      // Every change drops the snapshot, so arrays already handed out are never modified
      // afterwards.
      m_listenerArray = null;
    }
  }
  
  /**
   * Gives the currently registered listeners of this instance.
   * @return the array of the currently registered listeners of this instance.
   */
  protected final Object[] getListenerArray() {
    
    Object[] result;
    synchronized(this) {
      if (m_listenerArray == null) {
        
        m_listenerArray = m_listeners.toArray();
      }
      // The same array goes to all callers until the next change. Callers may iterate it while
      // listeners change, but must not write into it.
      result = m_listenerArray;
    }
    return result;
  }
  
  /**
   * checks if this object contains any listeners.
   * @return true if this object contains one or more listeners, false otherwise.
   */
  final boolean hasListeners() {

    return getListenerArray().length > 0;
  }
}
