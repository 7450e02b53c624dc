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
 * Represents the internal DeviceDriverAPI condition with the name "DeviceMapped".
 * <p>
 * <b>Note:</b> This class is not thread safe.
 * </p>
 * 
 * @see IDAConditionLookup
 */
final class MappedCondition extends DACondition implements ICoreCondition
{
  /** The name of the condition. **/
  static final String NAME = "DeviceMapped";  //$NON-NLS-1$

  /**
   * Null before initialize and after terminate; evaluating outside that window throws
   * NullPointerException. The field is not volatile, so it needs external synchronization across
   * threads.
   */
  private ICoreDevice m_device;
    
  MappedCondition()
  {
    
  }
  
  /**
   * Initializes this condition. This method is called immediatly after the creation.
   * 
   * @param device the device this condition is used by
   */
  void initialize(ICoreDevice device)
  {
    m_device = device;
  }
  
  /**
   * Terminates this condition. This method is called immedialty before the garbage collection from
   * the device.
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
   * Returns true if the device has a communicator.
   */
  private boolean evaluate()
  {
    boolean isMapped = false;
    // "Mapped" depends only on a non-null communicator; no other device property is checked.
    if (m_device.getCommunicator() != null)
    {
      isMapped = true;
    }
    return isMapped;
  }
  
  /**
   * Fires a "changed" event on the condition with the currently evaluated state.
   */
  void fireStateChanged()
  {
    // Evaluates at call time, so listeners get the communicator state at the moment of the call.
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
   * Always false regardless of getState; the mapped state is visible only through getState and
   * fireStateChanged.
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
