/*
 * Carries the master's version string and its firmware and IO-Link version numbers. Each byte from
 * the driver is converted to an unsigned int at construction, so every numeric getter returns a
 * value from 0 to 255 and no later code needs to mask it.
 */
package de.galrivio.iolink.tmg.v2;

import de.galrivio.iolink.tmg.common.TmgUtils;

public final class MasterInfo
{
  private final String m_version;
  private final int m_major; // uint8_t ucMasterVersionMajor;   
  private final int m_minor; // uint8_t ucMasterVersionMinor;   
  private final int m_build; // uint8_t ucMasterVersionBuild;  
  private final int m_ioLinkMajor; // uint8_t ucMasterIoLinkMajor;    
  private final int m_ioLinkMinor; // uint8_t ucMasterIoLinkMinor;    
  private final int m_ioLinkBuild; // uint8_t ucMasterIoLinkBuild;    
  
  /**
   * The numbers arrive as signed Java bytes; TmgUtils.asUInt turns a byte of -1 (0xFF) into 255
   * rather than -1, and 0x80 into 128.
   */
  public MasterInfo(String version, byte a_major, byte a_minor, byte a_build, byte a_ioLinkMajor, byte a_ioLinkMinor, byte ucMasterIoLinkBuild)
  {
    m_version = version;
    m_major = TmgUtils.asUInt(a_major);
    m_minor = TmgUtils.asUInt(a_minor);
    m_build = TmgUtils.asUInt(a_build);
    m_ioLinkMajor = TmgUtils.asUInt(a_ioLinkMajor);
    m_ioLinkMinor = TmgUtils.asUInt(a_ioLinkMinor);
    m_ioLinkBuild = TmgUtils.asUInt(ucMasterIoLinkBuild);
  }

  public String getVersion()
  {
    return m_version;
  }

  public int getMajor()
  {
    return m_major;
  }

  public int getMinor()
  {
    return m_minor;
  }

  public int getBuild()
  {
    return m_build;
  }

  public int getIoLinkMajor()
  {
    return m_ioLinkMajor;
  }

  public int getIoLinkMinor()
  {
    return m_ioLinkMinor;
  }

  public int getIoLinkBuild()
  {
    return m_ioLinkBuild;
  }

  /**
   * Prints the fields in declaration order, labelled with their field names, such as m_major=2.
   */
  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(getClass().getSimpleName()).append(" [");
    sb.append("m_version=").append(m_version).append(", ");
    sb.append("m_major=").append(m_major).append(", ");
    sb.append("m_minor=").append(m_minor).append(", ");
    sb.append("m_build=").append(m_build).append(", ");
    sb.append("m_ioLinkMajor=").append(m_ioLinkMajor).append(", ");
    sb.append("m_ioLinkMinor=").append(m_ioLinkMinor).append(", ");
    sb.append("m_ioLinkBuild=").append(m_ioLinkBuild).append("]");
    
    return sb.toString();
  }
}
