/*
 * Receives a project's device additions and removals, which ProjectImpl delivers on the Swing
 * thread, and its modified-flag changes.
 */
package de.galrivio.sopas.et.swinggui.multiview.core;

import de.galrivio.sopas.framework.common.IDeviceObject;

import java.util.EventListener;

public interface IProjectListener extends EventListener {
  public void deviceAdded(IDeviceObject device);

  public void deviceRemoved(IDeviceObject device);

  public void modifiedStateChanged(boolean isModified);
}
