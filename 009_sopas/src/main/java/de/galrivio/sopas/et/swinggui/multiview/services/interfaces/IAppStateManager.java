/*
 * Writable application state that extends the read-only view and the framework's own state-manager
 * contract.
 */
package de.galrivio.sopas.et.swinggui.multiview.services.interfaces;

import de.galrivio.sopas.et.swinggui.multiview.core.IProject;
import de.galrivio.sopas.et.swinggui.multiview.services.common.IAppStateListener;
import de.galrivio.sopas.framework.common.IDeviceObject;

public interface IAppStateManager
  extends IAppStateInfo, de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateManager
{
  /**
   * Same role string as IAppStateInfo, so both interfaces share one service name.
   */
  public static final String ROLE = "AppStateManager";

  void    setProject(IProject project);

  @Override
  void setDevice(IDeviceObject device);

  @Override
  void mapDevice(IDeviceObject device);

  /**
   * Listeners registered here are told about state changes.
   */
  public void addAppStateListener(IAppStateListener listener);

  public void removeAppStateListener(IAppStateListener listener);
}
