/*
 * Read-only description of a target device, covering name, version, location, serial number,
 * firmware and order number. It also carries flags saying which features it supports, such as
 * parameter set transfer, backup and restore, persistence and resets.
 */
package de.galrivio.sopas.et.rest.adapter.api;

public interface ITargetInformation {

  public String getDeviceName();
  
  public String getDeviceVersion();
  
  public String getLocation();
  
  public String getSerialNumber();
  
  public String getFirmwareVersion();
  
  public String getOrderNumber();
  
  public boolean supportsMsddDownload();
  
  public boolean supportsMsddUpload();
  
  public boolean supportsBackupRestore();

  public boolean supportsConfigurationPersistence();
  
  public boolean supportsApplicationReset();

  public boolean supportsFactoryReset();

}
