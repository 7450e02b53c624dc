/*
 * Queries the device's Cola2 security enhancements for the password state of the stored user
 * level. The query runs on the device model executor, and call blocks until that query returns the
 * state.
 */
package de.galrivio.sopas.etlogic.core.operations.sul2;

import de.galrivio.sopas.device.api.Cola2UserLevelPasswordState;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.Callable;

/**
 * The Class DeviceCheckUserlevelPasswordStateOperation.
 */
public class DeviceCheckUserlevelPasswordStateOperation extends CheckUserlevelPasswordStateOperation {

  /**
   * Instantiates a new device check userlevel password state operation.
   *
   * @param device    The device
   * @param userlevel The userlevel
   */
  public DeviceCheckUserlevelPasswordStateOperation(IETDevice device, DAUserLevel userlevel) {
    super(device, userlevel);
  }

  @Override
  public Cola2UserLevelPasswordState call() throws Exception {
    // invokeAndWait hands back the inner call's result, so the state reaches the caller of call;
    // the communicator is reached only from within the executor task.
    return getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<Cola2UserLevelPasswordState>() {
      @Override
      public Cola2UserLevelPasswordState call() throws Exception {
        return getDevice().getCoreDevice().getCommunicator().getCola2SecurityEnhancements().getUserLevelPasswordState(getUserlevel());
      }
    });
  }

}
