package de.galrivio.sopas.div06.firmwareupdate.ssp;

import de.galrivio.sopas.utils.ByteBuffer;

/**
 * This interface represents a part of the firmware part in the firmware update file. 
 * A firmware part contains the firmware for one component on a board.
 */
public interface IFirmware
{
  /**
   * Returns the header of this part
   * @return header of this part
   */
  IFirmwareHeader getHeader();
  
  /**
   * Returns the firmware data of this part inside the given buffer
   * @param buf - buffer which should contain the data
   * @param srcPos - start position inside the data of this part.
   * @param len - amount of bytes to retrieve from this part
   */
  void getData(ByteBuffer buf, int srcPos, int len);
}
