package de.galrivio.sopas.one.toolkit.fx;

import java.util.IdentityHashMap;
import java.util.stream.Stream;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.util.Callback;

/*
 * This class is used for internal purposes only.
 */
final class ElementObserver<E> {

  private final Callback<E, Observable[]> m_extractor;
  private final Callback<E, InvalidationListener> m_listenerGenerator; 

  /**
   * Pairs the listener generated for one element with the number of times that element is
   * currently attached.
   */
  private static class ElementsMapElement {
    
    private final InvalidationListener m_listener;
    private int m_counter;
    
    public ElementsMapElement(InvalidationListener listener) {
      this.m_listener = listener;
      this.m_counter = 1;
    }
    
    public void increment() {
      m_counter++;
    }
    
    /**
     * Decrement this element and returns the new value (the remaining number of references).
     * @return remaining number of references
     */
    public int decrement() {
      return --m_counter;
    }

    private InvalidationListener getListener() {
      return m_listener;
    }
    
  }
  
  
  /**
   * Keyed by identity, not equals(), so two equal but distinct elements each get their own
   * listener and reference counter.
   */
  private final IdentityHashMap<E, ElementsMapElement> m_elementsMap = new IdentityHashMap<>();

  /**
   * @param extractor extracts the dependencies to be observed
   * @param listenerGenerator generates an invalidation listener for a given element
   */
  ElementObserver(Callback<E, Observable[]> extractor, Callback<E, InvalidationListener> listenerGenerator) {
    m_extractor = extractor;
    m_listenerGenerator = listenerGenerator;
  }

  void attachListener(E e) {
    if (m_elementsMap != null && e != null) {
      if (m_elementsMap.containsKey(e)) {
        m_elementsMap.get(e).increment();
      } else {
        // The listener is generated and registered on the extracted observables only on the first
        // attach; later attaches of the same instance only raise the counter.
        InvalidationListener listener = m_listenerGenerator.call(e);
        Stream.of(m_extractor.call(e)).forEach(o -> o.addListener(listener));
        m_elementsMap.put(e, new ElementsMapElement(listener));
      }
    }
  }

  void detachListener(E e) {
    if (m_elementsMap != null && e != null) {
      ElementsMapElement l_element = m_elementsMap.get(e);
      // The listener and the entry stay until the counter reaches zero.
      if (l_element.decrement() == 0) {
        Stream.of(m_extractor.call(e)).forEach(o -> o.removeListener(l_element.getListener()));
        m_elementsMap.remove(e);
      }
    }
  }

}
