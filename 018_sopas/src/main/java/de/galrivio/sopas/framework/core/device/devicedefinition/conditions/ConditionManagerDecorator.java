/*
 * Wraps another condition manager and adds conditions keyed by name that win over the wrapped
 * manager's conditions on lookup. Events from the wrapped manager are re-fired unchanged to this
 * instance's own listeners. A change in any added condition is reported as validityChanged with a
 * one-element list holding that condition's name. Per-condition listeners go to whichever
 * condition the name lookup returns, and frontend dependency queries go straight to the wrapped
 * manager.
 */
package de.galrivio.sopas.framework.core.device.devicedefinition.conditions;

import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IConditionListener;
import de.galrivio.sopas.framework.common.IConditionManager;
import de.galrivio.sopas.framework.common.IDeviceParameter;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This implementation of {@link IConditionManager} is used to encapsulate the {@link IConditionManager}
 * of the device definition and offering additional implementations of {@link ICondition}, which are 
 * updateable from the tool.
 */
public class ConditionManagerDecorator implements IConditionManager {

  private final IConditionManager m_conditionManager;
  /**
   * Holds the listeners of this decorator only; listeners added here are never registered with the
   * wrapped manager.
   */
  private ConditionManagerListenerSupport m_listeners = new ConditionManagerListenerSupport();
  private final Map<Object, Object> m_additionalConditions;

  public ConditionManagerDecorator(IConditionManager conditionManager, Collection<?> additionalConditions) {
    m_conditionManager = conditionManager;
    m_additionalConditions = new HashMap<Object, Object>();
    
    // Registered once in the constructor, so listeners added to this decorator later still receive
    // the wrapped manager's events.
    m_conditionManager.addConditionManagerListener(new IConditionManagerListener() {
      @Override
      public void allLocalConditionsValidChanged(boolean localConditionsValid) {
        m_listeners.fireLocalCondidionsViolationChanged(localConditionsValid);
      }

      @Override
      public void consistentStateChanged(boolean isConsistent) {
        m_listeners.fireConsistentStateChanged(isConsistent);
      }
      
      @Override
      public void enabledStateChanged(boolean enabled) {
        m_listeners.fireEnabledStateChanged(enabled);
      }

      @Override
      public void validityChanged(Collection<String> relatedConditions) {
        m_listeners.fireValidityChanged(relatedConditions);
      }
    });
    // One listener instance is shared by all added conditions; the condition name it receives
    // tells which one changed.
    IConditionListener l_conditionListener = new IConditionListener() {
      @Override
      public void conditionChanged(String conditionName, boolean newState) {
        m_listeners.fireValidityChanged(Collections.singletonList(conditionName));
      }
    };
    
    Iterator<?> conditionIterator = additionalConditions.iterator();
    while (conditionIterator.hasNext()) {
      // Each element must be an ICondition, otherwise the cast throws ClassCastException and
      // construction fails.
      ICondition l_condition = (ICondition) conditionIterator.next();
      // A later condition with an equal name replaces the earlier one in the map, yet both stay
      // subscribed and both keep firing.
      m_additionalConditions.put(l_condition.getName(), l_condition);
      l_condition.addConditionListener(l_conditionListener);
    }
  }
  
  @Override
  public void addConditionListener(String conditionName, IConditionListener listener) {
    // If the wrapped manager returns null for an unknown name, this call throws
    // NullPointerException.
    getConditionByName(conditionName).addConditionListener(listener);
  }

  @Override
  public void addConditionManagerListener(IConditionManagerListener listener) {
    m_listeners.addConditionManagerListener(listener);
  }

  @Override
  public ICondition getConditionByName(String conditionName) {
    // Added conditions are checked first, so a name present in both places resolves to the added
    // condition.
    ICondition l_condition = (ICondition) m_additionalConditions.get(conditionName);
    if (l_condition != null) {
      return l_condition;
    }
    return m_conditionManager.getConditionByName(conditionName);
  }

  @Override
  public List<?> getDependentFrontendConditions(IDeviceParameter parameter) {
    return m_conditionManager.getDependentFrontendConditions(parameter);
  }

  @Override
  public void removeConditionListener(String conditionalName, IConditionListener listener) {
    getConditionByName(conditionalName).removeConditionListener(listener);
  }

  @Override
  public void removeConditionManagerListener(IConditionManagerListener listener) {
    m_listeners.removeConditionManagerListener(listener);
  }

}
