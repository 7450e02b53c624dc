/*
 * Base for actions run when a device is added; setDevice stores the IDeviceObject in m_device for
 * subclasses to read.
 */
package de.galrivio.sopas.framework.frontend.actions;

import de.galrivio.sopas.framework.common.IDeviceObject;

public abstract class BasicOnDeviceAddedAction extends  BasicAction
{
  public static final String KEY_ON_DEVICE_ADDED_ACTION_BEAN = "OnDeviceAddedActionBean";

  protected IDeviceObject m_device;
  
  public void setDevice(IDeviceObject device)
  {
    m_device = device;
  }

}
