package de.galrivio.sopas.div06.firmwareupdate.ssp;

import java.util.List;

/**
 * Represents a sick service pack
 */
public interface ISickServicePack
{
  /**
   * Returns the complete header of a sick service pack
   * @return the header of the sick service pack
   */
  ISSPHeader getHeader();
  
  /**
   * Returns an list of all parts inside the firmware part. 
   * Each entry represent the firmware for one device.
   * @return list of firmware parts
   */
  List<IFirmware> getFirmware();
}
