/*
 * Fetches the user-level information from the device's Cola2 security enhancements. call runs the
 * request on the device model executor, waits for it to finish, and returns the list that request
 * produced.
 */
package de.galrivio.sopas.etlogic.core.operations.sul2;

import de.galrivio.sopas.device.api.Cola2UserlevelInformation;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Class DeviceGetUserlevelInformationOperation.
 */
public class DeviceGetUserlevelInformationOperation extends GetUserlevelInformationOperation {

  /**
   * Instantiates a new device get userlevel information operation.
   *
   * @param device The device
   */
  public DeviceGetUserlevelInformationOperation(IETDevice device) {
    super(device);
  }

  @Override
  public List<Cola2UserlevelInformation> call() throws Exception {
    // The list is returned as the communicator produced it, without filtering.
    return getDevice().getCoreDevice().getDeviceModelExecutor().invokeAndWait(new Callable<List<Cola2UserlevelInformation>>() {
      @Override
      public List<Cola2UserlevelInformation> call() throws Exception {
        return getDevice().getCoreDevice().getCommunicator().getCola2SecurityEnhancements().getUserlevelInformation();
      }
    });
  }
}
