/*
 * Pairs one part header with that part's image bytes. The Builder only forwards both values and
 * performs no checks.
 */
package de.galrivio.sopas.div06.firmwareupdate.ssp;

import de.galrivio.sopas.utils.ByteBuffer;

final class Firmware implements IFirmware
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
  { return m_header; }

  /**
   * Hands the requested slice, starting at srcPos within this part's data, to buf.append. The
   * bytes therefore land in the caller's buffer rather than in a return value.
   */
  @Override
  public void getData(ByteBuffer buf, int srcPos, int len)
  { buf.append(m_data, srcPos, len); }

  @Override
  public String toString()
  { return "Firmware{header=" + getHeader() + "; data=" + m_data + "}"; }
  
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
    { return new Firmware(m_header, m_data); }
  }
}
