/*
 * Tree node with no caption key that only stores hub information; the HubInfo is transient, so
 * Java serialization drops it.
 */
package de.galrivio.sopas.framework.frontend.treeview.nodes;

import de.galrivio.sopas.communicationserver.services.HubInfo;

public class HubNode extends AbstractTreeNode implements IHubNode {

   private static final long  serialVersionUID = 1L;
   private transient HubInfo m_hubInfo;

   public HubNode() {
      super(null);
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
