package de.galrivio.sopas.framework.core.device.devicedefinition.cid;

import de.galrivio.sopas.framework.common.IParameterListener;
import de.galrivio.sopas.framework.common.IParameterListener2;
import de.galrivio.sopas.framework.common.ListenerSupport;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Unterstützung zum Verwalten von Parameter-Listenern.
 */
public class ParameterListenerSupport extends ListenerSupport<IParameterListener>
{
  /**
   * Logger for this class.
   */
  private static final Logger LOG = Logger.getLogger(ParameterListenerSupport.class.getName());

  /**
   * Listener hinzufuegen.
   * 
   * @param listener
   *          der Listener
   */
  public void addParameterListener(final IParameterListener listener) {
    // The level check avoids the string concatenation and the listener's toString call when FINE
    // is off.
    if (LOG.isLoggable(Level.FINE)) {
      LOG.log(Level.FINE, "adding Listener: " + listener);
    }
    addListener(listener);
  }

  /**
   * Listener entfernen.
   * 
   * @param listener
   *          der Listener
   */
  public void removeParameterListener(final IParameterListener listener) {
    // Same guard as in addParameterListener, so removing listeners costs no string building when
    // FINE is off.
    if (LOG.isLoggable(Level.FINE)) {
      LOG.log(Level.FINE, "removing Listener: " + listener);
    }
    removeListener(listener);
  }

  /**
   * Mitteilen, dass sich der Konsistenzzustand geändert hat.
   * 
   * @param src
   *          der Melder
   * @param consistenceState
   *          der neue Wert
   */
  public void fireConsistentStateChanged(final Object src, final boolean consistenceState) {
    // Listeners are called one after another on the caller's thread. An exception from one stops
    // delivery to the ones after it. The same holds for all fire methods below.
    Iterator<?> l_iterator = getSafeListenerIterator();
    while (l_iterator.hasNext()) {
      // The cast holds because only IParameterListener instances can be added through this typed
      // support.
      IParameterListener l_listener = (IParameterListener) l_iterator.next();
      l_listener.consistentStateChanged(src, consistenceState);
    }
  }

  /**
   * Mitteilen, dass sich der Änderungszustand geändert hat.
   * 
   * @param src
   *          der Melder
   * @param modifyState
   *          der neue Wert
   */
  public void fireModifiedStateChanged(final Object src, final boolean modifyState) {
    Iterator<?> l_iterator = getSafeListenerIterator();
    while (l_iterator.hasNext()) {
      IParameterListener l_listener = (IParameterListener) l_iterator.next();
      l_listener.modifiedStateChanged(src, modifyState);
    }
  }

  /**
   * Mitteilen, dass sich der Synchronizitätszustand geändert hat.
   * 
   * @param src
   *          der Melder
   * @param inSyncState
   *          der neue Wert
   */
  public void fireSynchronizedStateChanged(final Object src, final boolean inSyncState) {
    Iterator<?> l_iterator = getSafeListenerIterator();
    while (l_iterator.hasNext()) {
      IParameterListener l_listener = (IParameterListener) l_iterator.next();
      l_listener.syncStateChanged(src, inSyncState);
    }
  }

  /**
   * Mitteilen, dass sich der Verfügbarkeitszustand geändert hat.
   * 
   * @param src
   *          der Melder
   * @param availableState
   *          der neue Wert
   */
  public void fireAvailableStateChanged(final Object src, final boolean availableState) {
    Iterator<?> l_iterator = getSafeListenerIterator();
    while (l_iterator.hasNext()) {
      IParameterListener l_listener = (IParameterListener) l_iterator.next();
      l_listener.availableStateChanged(src, availableState);
    }
  }

  /**
   * Mitteilen, dass sich der Replay-Active-Zustand geändert hat.
   * 
   * @param src
   *          der Melder
   * @param replayState
   *          der neue Wert
   */
  public void fireReplayActiveStateChanged(final Object src, final boolean replayState) {
    Iterator<?> l_iterator = getSafeListenerIterator();
    while (l_iterator.hasNext()) {
      IParameterListener l_listener = (IParameterListener) l_iterator.next();
      l_listener.replayActiveStateChanged(src, replayState);
    }
  }

  /**
   * Mitteilen, dass sich der Parameterwert geändert hat.
   * 
   * @param src
   *          der Melder
   * @param newValue
   *          der neue Wert
   */
  public void fireValueChanged(final Object src, final Object newValue) {
    // The guard keeps toString of src and newValue from being called on every value change unless
    // FINER is on.
    if (LOG.isLoggable(Level.FINER)) {
      LOG.log(Level.FINER, "value changed. src = " + src + " ; newValue = " + newValue);
    }
    // Every registered listener gets the value. No comparison with a previous value is made here,
    // so callers decide when a change is worth firing.
    Iterator<?> l_iterator = getSafeListenerIterator();
    while (l_iterator.hasNext()) {
      IParameterListener l_listener = (IParameterListener) l_iterator.next();
      l_listener.valueChanged(src, newValue);
    }
  }

  /**
   * Mitteilen, dass sich der neue Schreibbarkeitsstatus des Paramters geändert hat
   * @param src Sender
   * @param newWrittable neuer Wert
   */
  public void fireWritableChanged(final Object src, final boolean newWrittable)
  {
    Iterator<?> l_iterator = getSafeListenerIterator();
    while (l_iterator.hasNext()) {
      IParameterListener l_listener = (IParameterListener) l_iterator.next();
      // Only listeners that also implement IParameterListener2 receive writable changes. Plain
      // IParameterListener instances are skipped without notice.
      if (l_listener instanceof IParameterListener2) {
        ((IParameterListener2)l_listener).writableStateChanged(src, newWrittable);
      }
    }   
  }
}
