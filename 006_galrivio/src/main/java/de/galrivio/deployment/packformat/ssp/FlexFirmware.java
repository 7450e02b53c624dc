/*
 * Pairs a firmware header with its data buffer. In the pack reader the buffer holds the image
 * bytes followed by their four checksum bytes, so it is longer than the image length.
 */
package de.galrivio.deployment.packformat.ssp;

import de.galrivio.sopas.utils.ByteBuffer;

final class FlexFirmware
implements IFirmware
{
  private final IFirmwareHeader m_header;
  private final ByteBuffer m_data;

  private FlexFirmware(IFirmwareHeader header, ByteBuffer data)
  {
    m_header = header;
    m_data = data;
  }

  @Override
  public IFirmwareHeader getHeader()
  {
    return m_header;
  }

  @Override
  public void getData(ByteBuffer buf, int srcPos, int len)
  {
    // Appends the given range of the held buffer to the caller's buffer; srcPos counts from the
    // start of the held data.
    buf.append(m_data, srcPos, len);
  }

  @Override
  public String toString()
  {
    return "Firmware{" + "header=" + this.getHeader() + "; data=" + m_data + "}";
  }

  static final class Builder
  {
    private final IFirmwareHeader m_header;
    private final ByteBuffer m_data;

    Builder(IFirmwareHeader header, ByteBuffer data)
    {
      m_header = header;
      m_data = data;
    }

    FlexFirmware build()
    {
      return new FlexFirmware(m_header, m_data);
    }
  }
}
