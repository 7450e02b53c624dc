/*
 * Device context for a single device page. It adds the page's identifier, caption key, tree
 * constraints and label variable to the inherited device, UDD information and root window.
 */
package de.galrivio.sopas.framework.frontend.context;

import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.treeview.context.ITreeConstraints;

public interface IDevicePageContext extends IDeviceContext
{
   public String getCaptionKey();
   public DevicePageIdent getDevicePageIdent();
   public ITreeConstraints getConstraints();
   public String getLabelVariable();
}
