/*
 * Event listener notified through a single no-argument callback to update from the device.
 */
package de.galrivio.sopas.framework.core.device;

import java.util.EventListener;

public interface IDeviceUpdateListener extends EventListener {

  public void updateFromDevice();

}
