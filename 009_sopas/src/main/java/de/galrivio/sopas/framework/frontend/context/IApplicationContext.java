/*
 * Context that adds the current layout and a device to the root window.
 */
package de.galrivio.sopas.framework.frontend.context;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.layout.ILayout;

public interface IApplicationContext extends IContext
{
   ILayout getCurrentLayout();
   IDeviceObject getDevice();
}
