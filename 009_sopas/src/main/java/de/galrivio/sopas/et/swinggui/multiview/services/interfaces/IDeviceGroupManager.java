/*
 * Reports the active device and the devices available, and reads or replaces the current group of
 * devices.
 */
package de.galrivio.sopas.et.swinggui.multiview.services.interfaces;

import de.galrivio.sopas.framework.common.IDeviceObject;

import java.util.List;

public interface IDeviceGroupManager
{
  public static final String ROLE = "DeviceGroupManager";

  public IDeviceObject getActiveDevice();

  public List<IDeviceObject> getAvailableDevices();

  public List<IDeviceObject> getDeviceGroup();

  public void setDeviceGroup(List<IDeviceObject> deviceGroup);
}
