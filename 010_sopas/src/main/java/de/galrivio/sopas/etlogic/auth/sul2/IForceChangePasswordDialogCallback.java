package de.galrivio.sopas.etlogic.auth.sul2;

import de.galrivio.sopas.framework.device.view.IETDevice;

/**
 * Callback to handle ForceChangedPassword dialog.
 *
 */
public interface IForceChangePasswordDialogCallback {

  /**
   * Handles the dialog callback.
   * @return Collected details for changePassword. If a cancel (close dialog) occurs, returns null.
   */
  public ForceChangePasswordModel handleForceChangePassword();

  /**
   * Called by code outside this task.
   */
  void setDevice(IETDevice device);

  /**
   * ForceChangePasswordTask calls this before handleForceChangePassword.
   */
  void setUserlevelName(String name);
}
