/*
 * Adapts one core condition to the ICondition interface. Name, state and the four type tests read
 * the core condition on every call. Listeners are bridged by wrapping each IConditionListener in a
 * DAConditionListener that is registered at the core condition. The map of these delegates is the
 * only state kept here, and it lets removal find the exact delegate that was registered.
 */
package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.device.api.DAConditionListener;
import de.galrivio.sopas.device.api.IDACondition;
import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IConditionListener;
import de.galrivio.sopas.framework.device.model.api.ICoreCondition;
import de.galrivio.sopas.scl.ConditionDescription;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delegates the calls to the related ICoreCondition.
 */
class CoreConditionWrapper implements ICondition {

  private final ICoreCondition m_coreCondition;
  /**
   * Keyed by the caller's listener, so a later add reuses the same delegate and a remove can
   * unregister it; an entry lives only between an add and the matching remove.
   */
  private final Map<IConditionListener, DAConditionListener> m_listeners = new HashMap<>();

  CoreConditionWrapper(ICoreCondition coreCondition) {
    m_coreCondition = coreCondition;
  }

  /**
   * {@inheritDoc }.
   */
  @Override
  public String getName() {
    return m_coreCondition.getName();
  }

  /**
   * {@inheritDoc }.
   */
  @Override
  public boolean getState() {
    return m_coreCondition.getState();
  }

  /**
   * {@inheritDoc }.
   */
  @Override
  public void addConditionListener(final IConditionListener listener) {
    DAConditionListener l_listenerDelegate = m_listeners.get(listener);
    if (l_listenerDelegate == null) {
      l_listenerDelegate = new DAConditionListener() {
        @Override
        public void stateChanged(final IDACondition source, final boolean state) {
          // Reports the wrapper's name rather than anything from the callback source, so the
          // listener sees the same name getName returns.
          listener.conditionChanged(getName(), state);
        }
      };
      m_listeners.put(listener, l_listenerDelegate);
    }

    // Runs on every add, including a repeated add that reuses the stored delegate.
    m_coreCondition.addConditionListener(l_listenerDelegate);
  }

  /**
   * {@inheritDoc }.
   */
  @Override
  public void removeConditionListener(final IConditionListener listener) {
    DAConditionListener l_listenerDelegate = m_listeners.get(listener);
    if (l_listenerDelegate != null) {
      // The entry is dropped before the core condition is asked to unregister; a listener that was
      // never added is ignored without touching the core condition.
      m_listeners.remove(listener);
      m_coreCondition.removeConditionListener(l_listenerDelegate);
    }
  }

  /**
   * {@inheritDoc }.
   */
  @Override
  public List<?> getConditionListeners() {
    throw new UnsupportedOperationException();
  }

  /**
   * {@inheritDoc }.
   */
  @Override
  public boolean isLocalCondition() {
    // Each type test reads the type from the core condition at call time and compares it with one
    // ConditionDescription.Type constant.
    return m_coreCondition.getType().equals(ConditionDescription.Type.LOCAL);
  }

  /**
   * {@inheritDoc }.
   */
  @Override
  public boolean isValidityCondition() {
    return m_coreCondition.getType().equals(ConditionDescription.Type.VALIDITY);
  }

  /**
   * {@inheritDoc }.
   */
  @Override
  public boolean isFrontendCondition() {
    return m_coreCondition.getType().equals(ConditionDescription.Type.FRONTEND);
  }

  /**
   * {@inheritDoc }.
   */
  @Override
  public boolean isWriteCondition() {
    return m_coreCondition.getType().equals(ConditionDescription.Type.WRITE);
  }
}
