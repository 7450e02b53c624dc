/*
 * Tree node that may name a device page and finds its device and prefix by asking its parent node.
 * A DevicePageIdent built from device, prefix, page name and node id identifies that page. Without
 * a page name, no ident is built.
 */
package de.galrivio.sopas.framework.frontend.treeview.nodes;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;
import de.galrivio.sopas.framework.frontend.context.IDevicePageContext;
import de.galrivio.sopas.framework.frontend.devicepage.DevicePageIdent;
import de.galrivio.sopas.framework.frontend.treeview.context.ITreeConstraints;

import javax.swing.tree.TreeNode;

public class PageNode extends AbstractDeviceNode implements IDevicePageContext {

   private static final long serialVersionUID = 1L;
   private final String     m_devicePageName;

   public PageNode(String captionKey, String devicePageName, UserLevel minUserLevel, UserLevel maxUserLevel, String conditionName,
         String labelVariable) {
      super(captionKey, minUserLevel, maxUserLevel, conditionName, labelVariable);
      m_devicePageName = devicePageName;
   }

   /**
    * Delegates to the parent, so a chain of page nodes resolves to the nearest ancestor that
    * answers directly, such as a device node. The result is null if the parent is absent or is not
    * a device node.
    */
   @Override
   public IDeviceObject getDevice() {
      IDeviceObject l_device = null;
      TreeNode l_parent = getParent();
      if (l_parent instanceof AbstractDeviceNode) {
         l_device = ((AbstractDeviceNode)l_parent).getDevice();
      }
      return l_device;
   }

   @Override
   public String getPrefix() {
      String l_prefix = null;
      TreeNode l_parent = getParent();
      if (l_parent instanceof AbstractDeviceNode) {
         l_prefix = ((AbstractDeviceNode)l_parent).getPrefix();
      }
      return l_prefix;
   }
   
   /**
    * True only when the name is non-null and has at least one character.
    */
   public boolean hasDevicePage() {
      if (getDevicePageName() != null && getDevicePageName().length() > 0) {
         return true;
      }
      return false;
   }

   public String getDevicePageName() {
      return m_devicePageName;
   }

   @Override
   public DevicePageIdent getDevicePageIdent() {
      if (hasDevicePage()) {
           return new DevicePageIdent(getDevice(), getPrefix(), getDevicePageName(), getId());
      }
      return null;
   }

   @Override
   public ITreeConstraints getConstraints() {
      return this;
   }
}
