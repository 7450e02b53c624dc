/*
 * Holds a parsed firmware header together with its data buffer; the Builder hands both to the
 * object as given.
 */
package de.galrivio.deployment.packformat.ssp;

import de.galrivio.sopas.utils.ByteBuffer;

final class Firmware
implements IFirmware
{
  private final IFirmwareHeader m_header;
  private final ByteBuffer m_data;

  private Firmware(IFirmwareHeader header, ByteBuffer data)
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
    // Passes the held buffer, the start position and the length to the caller's buffer append, so
    // the caller's buffer receives that range.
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

    Firmware build()
    {
      return new Firmware(m_header, m_data);
    }
  }
}
