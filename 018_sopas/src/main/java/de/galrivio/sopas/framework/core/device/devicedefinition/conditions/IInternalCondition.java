package de.galrivio.sopas.framework.core.device.devicedefinition.conditions;

/**
 * Extra method used by internal conditions only to get the correct eval state.
 */
public interface IInternalCondition {

  /**
   * Returns the boolean value used by the device definition for evaluation. This is not
   * always equal to the actual state delivered by {@link ICondition#getState()}.
   */
  public boolean getEvalState();

}
