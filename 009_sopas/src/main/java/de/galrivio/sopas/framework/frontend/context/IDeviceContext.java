/*
 * Context bound to one device, giving the device object and its UDD information alongside the root
 * window.
 */
package de.galrivio.sopas.framework.frontend.context;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.core.uddinfo.IUDDInfo;

public interface IDeviceContext extends IContext
{
   public IDeviceObject getDevice();
   public IUDDInfo getUDDInfo();
}
