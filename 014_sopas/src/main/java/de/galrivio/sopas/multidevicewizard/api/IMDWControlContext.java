/*
 * Control context that can also load a sub-device by address, reporting through a result callback,
 * and list its devices.
 */
package de.galrivio.sopas.multidevicewizard.api;

import de.galrivio.sopas.control.api.IDAControlContext;
import de.galrivio.sopas.device.api.IDADevice;

import java.util.Collection;

public interface IMDWControlContext extends IDAControlContext {
  void loadSubDevice(int[] address, MDWLoadSubdeviceResult result);
  Collection<IDADevice> getDevices();
}
