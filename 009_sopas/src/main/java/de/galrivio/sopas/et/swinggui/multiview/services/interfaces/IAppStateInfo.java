/*
 * Read-only view of application state: the current project, the active device and the user level,
 * published under the role name below.
 */
package de.galrivio.sopas.et.swinggui.multiview.services.interfaces;

import de.galrivio.sopas.et.swinggui.multiview.core.IProject;
import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.UserLevel;

public interface IAppStateInfo
{
  public static final String ROLE = "AppStateManager";

  IProject getProject();

  IDeviceObject getActiveDevice();

  /** Benutzer-Level: Auslesen
   * */
  UserLevel getUserlevel();

}
