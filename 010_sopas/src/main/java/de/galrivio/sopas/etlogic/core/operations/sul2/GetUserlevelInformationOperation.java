/*
 * Abstract base for an operation that reads user-level information from a device. It keeps only
 * the device, which the subclass's call uses to return a list of Cola2UserlevelInformation.
 */
package de.galrivio.sopas.etlogic.core.operations.sul2;

import de.galrivio.sopas.device.api.Cola2UserlevelInformation;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Class GetUserlevelInformationOperation.
 */
public abstract class GetUserlevelInformationOperation implements Callable<List<Cola2UserlevelInformation>> {

  private final IETDevice m_device;

  /**
   * Instantiates a new gets the userlevel information operation.
   *
   * @param device The device
   */
  public GetUserlevelInformationOperation(IETDevice device) {
    m_device = device;
  }

  /**
   * Returns the device.
   *
   * @return the device
   */
  public IETDevice getDevice() {
    return m_device;
  }
}
