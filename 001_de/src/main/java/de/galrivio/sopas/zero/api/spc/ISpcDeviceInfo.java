/*
 * Describes one device stored in an SPC; ISpcMetaInfo.getDeviceInfos lists these, and
 * ISpcReader.readDevice takes one to restore that device.
 */
package de.galrivio.sopas.zero.api.spc;

import de.galrivio.sopas.zero.api.spc.parameterset.ISpcParametersets;

public interface ISpcDeviceInfo
{
  public String getDeviceName();


  public String getDeviceVersion();


  public String getLocationName();


  public Long getUID();


  public String getCID();


  public String getData();


  public ISpcParametersets getParametersets();
}
