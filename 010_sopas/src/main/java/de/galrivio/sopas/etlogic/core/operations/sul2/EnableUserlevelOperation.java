/*
 * Abstract base for an operation that enables or disables one user level on a device. It keeps the
 * device, the user level and the enable flag from construction for the subclass's call, which
 * returns a Boolean.
 */
package de.galrivio.sopas.etlogic.core.operations.sul2;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.concurrent.Callable;

/**
 * The Class EnableUserlevelOperation.
 */
public abstract class EnableUserlevelOperation implements Callable<Boolean> {

  private final IETDevice m_device;

  private final DAUserLevel m_userlevel;

  /**
   * Not final, but private and without a setter, so it keeps the value given to the constructor.
   */
  private boolean m_enable;

  /**
   * Instantiates a new enable userlevel operation.
   *
   * @param device The device
   * @param userlevel The userlevel
   * @param enable {@code TRUE} to enable the given user level
   */
  public EnableUserlevelOperation(IETDevice device, DAUserLevel userlevel, boolean enable) {
    m_device = device;
    m_userlevel = userlevel;
    m_enable = enable;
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
   * Checks if is enable.
   *
   * @return true, if is enable
   */
  public boolean isEnable() {
    return m_enable;
  }
}
