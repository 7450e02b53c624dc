/*
 * Builds an in-memory firmware image laid out as the version's long string, one zero byte, the
 * image length as four little-endian bytes, and then the firmware data with its trailing checksum.
 * The image is assembled once in the constructor; getData and getLength only read it.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.model;

import de.galrivio.sopas.div09.lpc.firmwareupdate.Util;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.IFirmware;
import de.galrivio.sopas.div09.lpc.firmwareupdate.ssp.Version;
import de.galrivio.sopas.utils.ByteBuffer;

final class DefaultImageBuilder implements IBinaryImageBuilder 
{
  /**
   * The single zero byte separates the version text from the length field.
   */
  private static final byte[] GAP = new byte[1];
  private static final int CHECKSUM_LENGTH = 4;
  
  public IBinaryImage build(
      final IFirmware firmware, 
      final Version version)
  {
    return new DefaultImage(firmware, version);
  }

  private static final class DefaultImage implements IBinaryImage
  {
    private final ByteBuffer m_image = new ByteBuffer();
    
    public DefaultImage(
        final IFirmware firmware,
        final Version version)
    {
      // getBytes encodes the version string with the platform default charset.
      m_image.append(version.toLongString().getBytes());
      m_image.append(GAP);
      m_image.append(
          Util.longToBytes(
              firmware.getHeader().getImageLength(), 
              Util.ByteOrder.LITTLE_ENDIAN));
      // Requests the image length plus the four checksum bytes, so an image length of 1000 asks
      // for 1004 bytes.
      firmware.getData(
          m_image, 
          0, 
          firmware.getHeader().getImageLength() + CHECKSUM_LENGTH);
    }
    
    public void getData(byte[] buf, int srcPos, int dstPos, int len)
    {
      m_image.copyInto(buf, srcPos, dstPos, len);
    }

    public int getLength()
    {
      return m_image.getSize();
    }
  }
}
