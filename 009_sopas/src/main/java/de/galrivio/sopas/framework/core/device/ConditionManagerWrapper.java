/*
 * Exposes a device's conditions through the IConditionManager interface by resolving each
 * condition name on the CoreDeviceWrapper and forwarding listener calls to the condition it
 * returns. The manager-level listener methods keep no state, and the dependent frontend condition
 * query returns an empty list for any parameter.
 */
package de.galrivio.sopas.framework.core.device;

import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IConditionListener;
import de.galrivio.sopas.framework.common.IConditionManager;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.core.device.devicedefinition.conditions.IConditionManagerListener;

import java.util.Collections;
import java.util.List;

/**
 * Delegates the calls to the related ICoreConditions.
 */
class ConditionManagerWrapper implements IConditionManager {

  /**
   * Source of every condition lookup; the manager holds no conditions of its own.
   */
  private final CoreDeviceWrapper m_deviceWrapper;

  ConditionManagerWrapper(CoreDeviceWrapper wrapper) {
    m_deviceWrapper = wrapper;
  }

  /**
   * {@inheritDoc }
   */
  @Override
  public void addConditionListener(String conditionName, IConditionListener listener) {
    getConditionByName(conditionName).addConditionListener(listener);
  }

  /**
   * {@inheritDoc }
   */
  @Override
  public void removeConditionListener(String conditionName, IConditionListener listener) {
    getConditionByName(conditionName).removeConditionListener(listener);
  }

  /**
   * {@inheritDoc }
   */
  @Override
  public ICondition getConditionByName(String conditionName) {
    // Nothing is cached here, so each add, remove or lookup reaches whatever condition the device
    // wrapper returns for that name at the time of the call.
    return m_deviceWrapper.getCondition(conditionName);
  }

  /**
   * {@inheritDoc }
   */
  @Override
  public void addConditionManagerListener(IConditionManagerListener listener) {
  }

  /**
   * {@inheritDoc }
   */
  @Override
  public void removeConditionManagerListener(IConditionManagerListener listener) {
  }

  /**
   * {@inheritDoc } Currently always returns an empty list.
   */
  @Override
  public List<?> getDependentFrontendConditions(final IDeviceParameter parameter) {
    return Collections.EMPTY_LIST;
  }

}
