package de.galrivio.sopas.framework.frontend.devicepage;

import de.galrivio.sopas.framework.common.UserLevel;

/**
 * Legacy edit element grouping element.
 */
public class DummyGroup extends DeviceGroup
{
  /**
   * @param label Label for all output fields
   * @param minUserLevel
   * @param maxUserLevel
   */
  public DummyGroup(String label, UserLevel minUserLevel, UserLevel maxUserLevel) {
    // Label and the user level range are passed unchanged to DeviceGroup.
    super(label, minUserLevel, maxUserLevel);
  }
  /**
   * Leaves label and user levels to DeviceGroup's no-argument constructor.
   */
  public DummyGroup() {
    super();
  }
  /**
   * Delegates to the group implementation.
   */
  @Override
  public String getXML() 
  { 
    return super.getXML();  
  }
  
  /**
   * Delegates to the group implementation.
   */
  @Override
  public void initialize() {
    super.initialize();
  }
}
