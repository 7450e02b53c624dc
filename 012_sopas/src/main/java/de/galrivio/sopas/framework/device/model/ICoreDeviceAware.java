package de.galrivio.sopas.framework.device.model;

import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

/**
 * Implemented by objects that expose the ICoreDevice they work with.
 */
public interface ICoreDeviceAware
{
  /**
   * Getter for the CoreDevice.
   * 
   * @return the coreDevice
   */
  ICoreDevice getCoreDevice();
}
