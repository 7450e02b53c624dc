/*
 * Returned by ISpcReader.readSpcMetaInfo: SPC version, stored devices, and contribution names
 * usable with openContribution.
 */
package de.galrivio.sopas.zero.api.spc;

import java.util.List;

public interface ISpcMetaInfo
{

  public ISpcVersion getVersion();


  public List<ISpcDeviceInfo> getDeviceInfos();


  public List<String> getScanJobContributions();


  public List<String> getFileContributions();

}
