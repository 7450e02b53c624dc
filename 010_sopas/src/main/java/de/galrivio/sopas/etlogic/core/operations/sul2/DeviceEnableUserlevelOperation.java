/*
 * Enables or disables a user level on the device through its Cola2 security enhancements. The
 * request runs on the device model executor, and call waits for it and returns the device's
 * Boolean answer.
 */
package de.galrivio.sopas.etlogic.core.operations.sul2;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.Callable;

/**
 * The Class DeviceEnableUserlevelOperation.
 */
public class DeviceEnableUserlevelOperation extends EnableUserlevelOperation {

  /**
   * Instantiates a new device enable userlevel operation.
   *
   * @param device    The device
   * @param userlevel The userlevel
   * @param enable    {@code TRUE} to enable the given user level
   */
  public DeviceEnableUserlevelOperation(IETDevice device, DAUserLevel userlevel, boolean enable) {
    super(device, userlevel, enable);
  }

  @Override
  public Boolean call() throws Exception {
    // isEnable sets the direction: true enables the stored user level and false disables it.
    return getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<Boolean>() {
      @Override
      public Boolean call() throws Exception {
        return getDevice().getCoreDevice().getCommunicator().getCola2SecurityEnhancements().enableUserlevel(getUserlevel(), isEnable());
      }
    });
  }
}
