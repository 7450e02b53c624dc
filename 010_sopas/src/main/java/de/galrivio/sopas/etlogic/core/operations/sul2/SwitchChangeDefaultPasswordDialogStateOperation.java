/*
 * Abstract base for an operation that switches the change-default-password dialog of one user
 * level on a device. It fixes the device, the user level and the wanted dialog state at
 * construction and exposes them to the subclass's call. That call returns the device's
 * Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse.
 */
package de.galrivio.sopas.etlogic.core.operations.sul2;

import de.galrivio.sopas.device.api.Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.Callable;

/**
 * The Class SwitchChangeDefaultPasswordDialogStateOperation.
 */
public abstract class SwitchChangeDefaultPasswordDialogStateOperation implements Callable<Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse> {

  private final IETDevice m_device;

  private final DAUserLevel m_userlevel;

  /**
   * True requests the dialog enabled and false requests it disabled. The value is fixed for the
   * operation's lifetime, so switching back needs a new operation.
   */
  private final boolean m_enableChangePasswordDialog;

  /**
   * Instantiates a new switch change default password dialog state operation.
   *
   * @param device                       The device
   * @param userlevel                    The userlevel
   * @param enableChangePasswordDialog   The enable change password dialog
   */
  public SwitchChangeDefaultPasswordDialogStateOperation(IETDevice device, DAUserLevel userlevel, boolean enableChangePasswordDialog) {
    m_device = device;
    m_userlevel = userlevel;
    m_enableChangePasswordDialog = enableChangePasswordDialog;
  }

  /**
   * Returns the device.
   *
   * @return the device
   */
  public IETDevice getDevice() {
    return m_device;
  }

  /**
   * Returns the userlevel.
   *
   * @return the userlevel
   */
  public DAUserLevel getUserlevel() {
    return m_userlevel;
  }

  /**
   * Checks if is enable change password dialog.
   *
   * @return true, if is enable change password dialog
   */
  public boolean isEnableChangePasswordDialog() {
    return m_enableChangePasswordDialog;
  }
}
