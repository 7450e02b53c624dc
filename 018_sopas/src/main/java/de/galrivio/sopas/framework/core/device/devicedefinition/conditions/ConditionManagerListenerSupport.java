/*
 * Keeps the listeners of a condition manager and offers one fire method per
 * IConditionManagerListener callback. Each fire method passes its argument unchanged to every
 * listener returned by the inherited getSafeListenerIterator, in the order it yields them.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.conditions;

import de.galrivio.sopas.framework.common.ListenerSupport;

import java.util.Collection;
import java.util.Iterator;

/**
 * Additional layer of {@link ListenerSupport} to fire for {@link IConditionManagerListener}.
 */
final class ConditionManagerListenerSupport extends ListenerSupport<IConditionManagerListener> {
  void addConditionManagerListener(IConditionManagerListener listener) {
    super.addListener(listener);
  }
  
  void removeConditionManagerListener(IConditionManagerListener listener) {
    super.removeListener(listener);
  }
  
  void fireConsistentStateChanged(boolean consistent) {
    // Listeners are called one after another; an exception thrown by one stops the loop, so the
    // listeners after it are not notified.
    Iterator<?> l_iterator = getSafeListenerIterator();
    while (l_iterator.hasNext()) {
      IConditionManagerListener l_listener = (IConditionManagerListener) l_iterator.next();
      l_listener.consistentStateChanged(consistent);
    }
  }
  
  void fireValidityChanged(Collection<String> relatedConditions) {
      Iterator<?> iterator = getSafeListenerIterator();
      while (iterator.hasNext()) {
          IConditionManagerListener l_listener = (IConditionManagerListener) iterator.next();
          l_listener.validityChanged(relatedConditions);
      }
  }

  /**
   * Delivers allLocalConditionsValidChanged, where true means all local conditions are currently
   * valid.
   */
  void fireLocalCondidionsViolationChanged(boolean localValid) {
    Iterator<?> l_iterator = getSafeListenerIterator();
    while (l_iterator.hasNext()) {
      IConditionManagerListener l_listener = (IConditionManagerListener) l_iterator.next();
      l_listener.allLocalConditionsValidChanged(localValid);
    }
  }
  
  void fireEnabledStateChanged(boolean enabled) {
    Iterator<?> l_iterator = getSafeListenerIterator();
    while (l_iterator.hasNext()) {
      IConditionManagerListener l_listener = (IConditionManagerListener) l_iterator.next();
      l_listener.enabledStateChanged(enabled);
    }
  }
}
