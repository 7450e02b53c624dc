/*
 * Lets a tree node store and return hub information.
 */
package de.galrivio.sopas.framework.frontend.treeview.nodes;

import de.galrivio.sopas.communicationserver.services.HubInfo;

public interface IHubNode {

   public void setHubInfo(HubInfo hubInfo);

   public HubInfo getHubInfo();
}
