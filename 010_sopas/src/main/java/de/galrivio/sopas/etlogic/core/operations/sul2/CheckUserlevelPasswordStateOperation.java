/*
 * Abstract base for an operation that asks a device for the password state of one user level. It
 * stores the device and the user level at construction and exposes them to the subclass's call,
 * which returns a Cola2UserLevelPasswordState.
 */
package de.galrivio.sopas.etlogic.core.operations.sul2;

import de.galrivio.sopas.device.api.Cola2UserLevelPasswordState;
import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.Callable;

/**
 * The Class CheckUserlevelPasswordStateOperation.
 */
public abstract class CheckUserlevelPasswordStateOperation implements Callable<Cola2UserLevelPasswordState> {

  private final IETDevice m_device;

  /**
   * Passed unchanged to the device query and not checked for null.
   */
  private final DAUserLevel m_userlevel;

  /**
   * Instantiates a new check userlevel password state operation.
   *
   * @param device    The device
   * @param userlevel The userlevel
   */
  public CheckUserlevelPasswordStateOperation(IETDevice device, DAUserLevel userlevel) {
    m_device = device;
    m_userlevel = userlevel;
  }

  /**
   * Returns the device.
   *
   * @return the device
   */
  public IETDevice getDevice() {
    return m_device;
  }

  public DAUserLevel getUserlevel() {
    return m_userlevel;
  }
}
