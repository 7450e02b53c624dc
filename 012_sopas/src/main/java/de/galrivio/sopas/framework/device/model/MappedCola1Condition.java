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
 * Represents the internal DeviceDriverAPI condition with the name
 * "DeviceMappedCola1".
 * 
 * @see IDAConditionLookup
 */
public class MappedCola1Condition extends DACondition implements ICoreCondition
{
  /** The name of the condition. **/
  static final String NAME = "DeviceMappedCola1"; //$NON-NLS-1$

  /**
   * Null before initialize and after terminate. getState and fireStateChanged then throw
   * NullPointerException.
   */
  private ICoreDevice m_device;

  MappedCola1Condition()
  {

  }

  /**
   * Initializes this condition. This method is called immediatly after the
   * creation.
   * 
   * @param device
   *          the device this condition is used by
   */
  void initialize(ICoreDevice device)
  {
    m_device = device;
  }

  /**
   * Terminates this condition. This method is called immedialty before the
   * garbage collection from the device.
   */
  void terminate()
  {
    m_device = null;
  }

  @Override
  public boolean getState()
  {
    return evaluate();
  }

  /**
   * Returns true if the device has no communication settings or its settings use one of the
   * mapped communication variants.
   */
  private boolean evaluate()
  {
    boolean isMappedCola1 = true;
    // Settings are fetched again for each variant test. The || chain stops at the first true
    // variant, and any one variant counts as mapped.
    if (m_device.getCommSettings() != null)
    {
      isMappedCola1 =
          m_device.getCommSettings().isColaVariant() || m_device.getCommSettings().isIOLinkVariant()
              || m_device.getCommSettings().isTalreviaVariant()
              || m_device.getCommSettings().isHiperfaceVariant()
              || m_device.getCommSettings().isODSeriesVariant()
              || m_device.getCommSettings().isSerialLinkVariant();
    }
    return isMappedCola1;
  }

  /**
   * Fires a "changed" event on the condition with the currently evaluated state.
   */
  void fireStateChanged()
  {
    // Evaluates at call time, so it reflects the settings current when it is called. It must run
    // between initialize and terminate.
    fireStateChanged(evaluate());
  }

  @Override
  public String getName()
  {
    return NAME;
  }

  public void hasListenerChanged(boolean hasListener)
  {
    // no-op
  }

  /**
   * These DACondition evaluation methods always return false, even when getState is true; only
   * getState and fireStateChanged reflect the device.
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
   * No targets and no used variables, so no variable change is linked to this condition.
   */
  @Override
  public Collection<String> getEvaluationTargets()
  {
    return Collections.emptyList();
  }

  @Override
  public Collection<String> getUsedVariables()
  {
    return Collections.emptyList();
  }

}
