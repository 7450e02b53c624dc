package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.device.apiimpl.DACondition;
import de.galrivio.sopas.framework.device.model.api.ICoreCondition;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.scl.ConditionDescription;

import java.util.Collection;
import java.util.Collections;

/**
 * Represents the internal DeviceDriverAPI condition with the name "ExtraPageAvailable".
 * The condition is permanently deactivated.
 *
 */
final class ExtraPageAvailableCondition extends DACondition implements ICoreCondition
{
  /** The name of the condition. **/
  private static final String NAME = "ExtraPageAvailable";  //$NON-NLS-1$

  /**
   * The device argument is ignored and no state is kept, so initialize and terminate have no
   * effect in any order.
   */
  void initialize(ICoreDevice device)
  {
    // Initialization not needed
  }

  void terminate()
  {
    // Terminate not needed
  }

  /**
   * Always false, whatever the device's state, so this condition never reports itself as met.
   */
  @Override
  public boolean getState()
  {
    // Condition is never used
    return false;
  }

  @Override
  public String getName()
  {
    return NAME;
  }

  public void hasListenerChanged(boolean hasListener)
  {
    // We have nothing to do on adding and removing of a DeviceConditionListener
  }

  /**
   * All evaluation entry points also return false, matching getState.
   */
  @Override
  public boolean evaluateAndUpdate()
  {
    // Condition is never used
    return false;
  }

  @Override
  public boolean evaluate(IDAVariable variable, IDANode newValue)
  {
    // Condition is never used
    return false;
  }

  @Override
  public boolean evaluateAndUpdate(IDAVariable variable, IDANode newValue)
  {
    // Condition is never used
    return false;
  }

  @Override
  public ConditionDescription.Type getType()
  {
    return ConditionDescription.Type.FRONTEND;
  }

  /**
   * Empty and immutable: no evaluation targets and no variables are named, so no variable change
   * is tied to this condition.
   */
  @Override
  public Collection<String> getEvaluationTargets()
  {
    return Collections.emptyList();
  }

  @Override
  public Collection<String> getUsedVariables()
  {
    // This Condition does not care about any variables at all.
    return Collections.emptyList();
  }
}
