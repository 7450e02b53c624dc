package de.galrivio.sopas.div06.firmwareupdate.ssp;

import java.util.List;

/**
 * AbstractVersion.compareTo takes a downloader version as its second argument. Only when it is at
 * least 1.1 can a Version be compared with a newer SICKVersion.
 */
public interface ISSPHeader
{
  /**
   * Returns the version of the downloader that is used for generating the SICK-SSP.
   */
  AbstractVersion getDownloaderVersion();
  
  /**
   * Returns the SSP-Version.
   * The AbstractVersion of this SSP.
   */
  AbstractVersion getVersion();
  
  /**
   * Returns the list of support DeviceTypes
   */
  List<String> getDeviceTypes();
  
  /**
   * Returns the list of supported hardware update versions.
   */
  List<IHwRange> getHwUpdateNumber();
  
  /**
   * Returns a list of all boards which are part of this SICK Service Pack
   * @return list of boards
   */
  List<IBoard> getBoards();
}
