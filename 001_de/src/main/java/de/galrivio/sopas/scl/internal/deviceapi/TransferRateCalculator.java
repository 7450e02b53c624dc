package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.CommunicationLoadClassification;

/**
 * Public entry point for the expected transfer duration of a device.
 */
public class TransferRateCalculator {

  /**
   * Calculates the duration [ms] that is expected to transfer the specified amount of data at the given device.
   * 
   * Typically this is for example used to interpret what load classification has to be used when trying to
   * read a set of variables, the total length of these variables has to be interpreted.
   * 
   * @param device
   *          to be used for transmission, this has to be a device that is instantiated with the
   *          SCL-support included in the API.
   * @param classifier
   *          SIMPLE if the variables are simple ones (=100 bytes), COMPLEX otherwise (=8000 bytes).
   * @return duration that is expected to transfer the specified amount of data at the given device.
   */
  public static int calculateTransferRate(IDADevice device, CommunicationLoadClassification classifier) {
    // Returns the expected duration in ms, not a rate. It is 0 while the device's rate is
    // unmeasured.
    if (device == null) {
      throw new IllegalArgumentException("Device must not be null.");
    }
    // Only AbstractDeviceImpl carries the measured rate, so other IDADevice implementations are
    // refused.
    if (!(device instanceof AbstractDeviceImpl)) {
      throw new IllegalArgumentException("Only SCL-based devices can be used.");
    }

    AbstractDeviceImpl l_deviceImpl = (AbstractDeviceImpl) device;
    return l_deviceImpl.getExpectedTransferDuration(classifier);
  }
}
