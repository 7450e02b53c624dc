package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.framework.common.ICondition;
import de.galrivio.sopas.framework.common.IConditionListener;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.IDeviceParameter;
import de.galrivio.sopas.framework.common.IStatusProvider;

/**
 * Condition based status provider. The decision of enabling/disabling is done
 * through the attached condition.
 * 
 * 
 */
public class CondiStatusProvider extends StatusProvider implements IStatusProvider, IConditionListener {

  private final ICondition m_enableCondition;

  /**
   * Constructs a new CondiStatusProvider for a control container.
   * 
   * @param ee
   *          is the corresponding ETEditElement instance.
   * @param parameter
   *          is the corresponding parameter.
   * @param device
   *          is the corresponding device of the parameter.
   * @param enableCondition
   *          to determine whether the control should be disabled
   */
  public CondiStatusProvider(ETEditElement ee, IDeviceParameter parameter, IDeviceObject device, ICondition enableCondition) {
    super(ee, parameter, device);
    m_enableCondition = enableCondition;
    // The condition holds this provider as a listener from here on; only terminate() removes it,
    // so every instance needs a terminate() call.
    enableCondition.addConditionListener(this);
    // Applies the condition's current state at once instead of waiting for its first change.
    update(m_enableCondition);
  }

  /**
   * Updates this status provider.
   */
  @Override
  public void update() {
    if (m_enableCondition != null) {
      super.update(m_enableCondition);
    } else {
      super.update();
    }
  }

  /**
   * Receives notification of changed conditions <described by the interface>
   */
  @Override
  public void conditionChanged(String conditionName, boolean newState) {
    // Any change of the condition re-evaluates the state; conditionName and newState are not used.
    update();
  }

  /**
   * Terminates the event listener.
   */
  @Override
  public void terminate() {
    // After removal, condition changes no longer reach update() on a terminated provider.
    m_enableCondition.removeConditionListener(this);
    super.terminate();
  }
}
