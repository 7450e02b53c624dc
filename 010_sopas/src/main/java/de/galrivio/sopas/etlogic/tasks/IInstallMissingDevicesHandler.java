package de.galrivio.sopas.etlogic.tasks;

import de.galrivio.sopas.etlogic.spc.ETDeviceInfo;

import java.util.List;

/**
 * Interface that in an implementation handles a list of missing devices.
 */
public interface IInstallMissingDevicesHandler {

  /**
   * Method that handles a list of missing devices.
   * 
   * @param aMissingDevices list of missing devices.
   * @return true if any device installed.
   */
  boolean installAllMissingDevices(List<ETDeviceInfo> aMissingDevices) throws Exception;
}
