/*
 * Tree node for a device. It is a page node that holds its own device object instead of asking its
 * parent. It spans the full user level range with no condition, and carries hub information set
 * from outside.
 */
package de.galrivio.sopas.framework.frontend.treeview.nodes;

import de.galrivio.sopas.communicationserver.services.HubInfo;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;

public class DeviceNode extends PageNode implements IHubNode {

   private static final long         serialVersionUID = 1L;
   /**
    * Transient, so Java serialization does not keep it, and a deserialized node holds no device.
    */
   private final transient IDeviceObject m_device;
   private transient HubInfo             m_hubInfo;

   public DeviceNode(IDeviceObject device, String devicePage, String captionKey) {
      super(captionKey, devicePage, UserLevel.MIN, UserLevel.MAX, null, null);
      m_device = device;
   }

   @Override
   public IDeviceObject getDevice() {
      return m_device;
   }

   @Override
   public String getPrefix() {
      // Null here lets a SubDeviceNode below use its own prefix unchanged.
      return null;
   }

   @Override
   public void setHubInfo(HubInfo hubInfo) {
      m_hubInfo = hubInfo;
   }

   @Override
   public HubInfo getHubInfo() {
      return m_hubInfo;
   }
}
