package de.galrivio.sopas.datalogger.frontend;

import de.galrivio.sopas.datalogger.api.config.GroupAttributes;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;

import java.util.Collection;

/**
 * Functions needed by the UI that are specific to the type of network
 * being observed.
 */
public interface IDataloggerUIContext {
  
  /**
   * Returns all devices known in the network.
   */
  Collection<ICoreDevice> getDevices();
  
  /**
   * Returns the device specified by the given device ID.
   */
  ICoreDevice getDevice(long p_deviceId);
  
  /**
   * Returns all variable names available in the given device.
   */
  Collection<String> getVariableNames(ICoreDevice p_device);
  
  /**
   * Returns a collection of resources for the given device.
   */
  IDeviceResources getResources(IDADevice p_device);
  
  /**
   * Descriptions of context specific resources of a device.
   */
  interface IDeviceResources {

    /**
     * Returns a short identifier for the device that is human
     * readable and suitable for use in a column header label.
     */
    String getShortIdent();
    
    /**
     * Returns a human readable label for the given variable.
     */
    String getVariableLabel(String p_varName);
    
    /**
     * Returns the CID-path of the variable.
     */
    String getCIDPath(String p_varName);

    /**
     * Returns all group ids in the device.
     */
    Collection<String> getGroupIds();
    
    /**
     * Returns the human readable label for the given group.
     */
    String getGroupLabel(String p_groupId);
    
    /**
     * Returns all variable names belonging to the given group.
     */
    Collection<String> getGroupVariableNames(String p_groupId);
    
    /**
     * Returns the associated attributes of the given group.
     */
    GroupAttributes getGroupAttributes(String p_groupId);
  }
}
