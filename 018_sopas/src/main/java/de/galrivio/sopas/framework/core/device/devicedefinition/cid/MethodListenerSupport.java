package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.framework.common.IMethodListener;
import de.galrivio.sopas.framework.common.IMethodListener2;
import de.galrivio.sopas.framework.common.ListenerSupport;

import java.util.Iterator;

/**
 * MethodListenerSupport
 */
public class MethodListenerSupport extends ListenerSupport<IMethodListener>
{
  /**
   * Listener hinzufuegen.
   * 
   * @param listener
   *          der Listener
   */
  public void addMethodListener(final IMethodListener listener) {
    addListener(listener);
  }

  /**
   * Listener entfernen.
   * 
   * @param listener
   *          der Listener
   */
  public void removeMethodListener(final IMethodListener listener) {
    removeListener(listener);
  }

  /**
   * Verfügbarkeitsänderung Melden.
   * 
   * @param src
   *          der Melder
   * @param methodAvailable
   *          neuer Wert
   */
  public void fireAvailableStateChanged(final Object src, final boolean methodAvailable) {
    // Listeners are called one after another on the caller's thread. An exception from one stops
    // delivery to the ones after it.
    for (Iterator<?> l_iterator = getSafeListenerIterator(); l_iterator.hasNext();) {
      IMethodListener l_listener = (IMethodListener) l_iterator.next();
      l_listener.availableStateChanged(src, methodAvailable);
    }
  }

  /**
   * Änderung des "Laufenden"-Status melden
   * 
   * @param src
   *          der Melder
   * @param methodRunning
   *          neuer Wert
   */
  public void fireRunningStateChanged(final Object src, final boolean methodRunning) {
    for (Iterator<?> l_iterator = getSafeListenerIterator(); l_iterator.hasNext();) {
      IMethodListener l_listener = (IMethodListener) l_iterator.next();
      // Only listeners that also implement IMethodListener2 receive running-state changes. Plain
      // IMethodListener instances are skipped without notice.
      if (l_listener instanceof IMethodListener2) {
        ((IMethodListener2) l_listener).runningStateChanged(src, methodRunning);
      }
    }
  }

}
