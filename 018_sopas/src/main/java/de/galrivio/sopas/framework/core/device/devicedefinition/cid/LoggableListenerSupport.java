package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.framework.common.ListenerSupport;

import java.util.Iterator;

/**
 * Unterstützung zum Verwalten von Loggable-Listenern.
 */
public class LoggableListenerSupport extends ListenerSupport<ILoggableListener>
{

  /**
   * Listener hinzufuegen
   * 
   * @param listener
   *          der Listener
   */
  public void addLoggableListener(final ILoggableListener listener) {
    addListener(listener);
  }

  /**
   * Listener entfernen
   * 
   * @param listener
   *          der Listener
   */
  public void removeLoggableListener(final ILoggableListener listener) {
    removeListener(listener);
  }

  /**
   * Neuen Wert verbreiten.
   * 
   * @param src
   *          der Melder
   * @param newValue
   *          der Wert
   * @param tick
   *          der Zeitstempel
   */
  public void fireNewLogValue(final Object src, final Object newValue, final long tick) {
    // Listeners are called one after another on the caller's thread. An exception from one stops
    // delivery to the ones after it.
    for (Iterator<?> l_iterator = getSafeListenerIterator(); l_iterator.hasNext();) {
      // The cast holds because only ILoggableListener instances can be added through this typed
      // support.
      ILoggableListener l_listener = (ILoggableListener) l_iterator.next();
      l_listener.newLogValue(src, newValue, tick);
    }
  }

}
