/*
 * Switches, for one user level, whether the device enables its change-default-password dialog.
 * call sends the request through the Cola2 security enhancements on the device model executor,
 * waits for it, and returns the device's response object.
 */
package de.galrivio.sopas.etlogic.core.operations.sul2;

import de.galrivio.sopas.device.api.Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.Callable;

/**
 * The Class DeviceSwitchChangeDefaultPasswordDialogStateOperation.
 */
public class DeviceSwitchChangeDefaultPasswordDialogStateOperation extends SwitchChangeDefaultPasswordDialogStateOperation {

  /**
   * Instantiates a new device switch change default password dialog state operation.
   *
   * @param device                       The device
   * @param userlevel                    The userlevel
   * @param enableChangePasswordDialog   The enable change password dialog
   */
  public DeviceSwitchChangeDefaultPasswordDialogStateOperation(IETDevice device, DAUserLevel userlevel, boolean enableChangePasswordDialog) {
    super(device, userlevel, enableChangePasswordDialog);
  }

  @Override
  public Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse call() throws Exception {
    // The stored flag sets the direction: true asks the device to enable the dialog for the stored
    // user level, and false asks it to disable the dialog. The response object is passed back to
    // the caller unchanged.
    return getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse>() {
      @Override
      public Cola2UserLevelSwitchChangeDefaultPasswordDialogStateResponse call() throws Exception {
        return getDevice().getCoreDevice().getCommunicator().getCola2SecurityEnhancements().switchChangeDefaultPasswordDialogState(getUserlevel(), isEnableChangePasswordDialog());
      }
    });
  }
}
