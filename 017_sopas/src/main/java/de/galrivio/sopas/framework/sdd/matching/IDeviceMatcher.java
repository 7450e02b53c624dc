package de.galrivio.sopas.framework.sdd.matching;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.List;

public interface IDeviceMatcher {

  /**
   * Matches device with given name and version to the stored devices.
   *
   * @param name name of the device
   * @param version version of the device
   *
   * @return list of matches, sorted by match type and version.
   */
  public List<DeviceMatcher.Match> match(String name, String version);

  /**
   * Matches device with given name and version to the stored devices. The given name and version
   * may correspond to the FirmwareVersion, SerialNumber and UploadAvailable sopas commands.
   *
   * @param name name of the device
   * @param version version of the device
   * @param firmwareVersion version of the firmware
   * @param serialNumber serial number of the device
   * @param hasSddUpload true, if device has an associated SDD upload
   *
   * @return list of matches, sorted by match type and version.
   */
  public List<DeviceMatcher.Match> match(String name, String version, String firmwareVersion, String serialNumber,
                                         boolean hasSddUpload);

  /**
   * Checks name and version only. Returns null when nothing matches.
   */
  public DeviceMatcher.MatchType findMatchType(final Ident targetIdent, final String name, final String version);

  /**
   * Uses the ident's name and version only; its other fields are not considered.
   */
  public DeviceMatcher.MatchType findMatchType(final Ident targetIdent, final Ident ident);

  /**
   * Returns PERFECT_MATCH, COMPATIBILITY_MATCH or null. A null firmware version or serial number
   * leaves the rules for that target unchecked.
   */
  public DeviceMatcher.MatchType findMatchType(final Ident targetIdent, final String name, final String version,
                                 final String firmwareVersion, final String serialNumber);
}
