/*
 * Holds the extended port status that getModeEx returns. It keeps the raw direct parameter page
 * bytes next to the actual mode, extended sensor status and baud rate. Only the baud-rate field is
 * final, but none has a setter.
 */
package de.galrivio.iolink.tmg.v2;

import de.galrivio.iolink.tmg.common.BaudRate;

public class InfoEx
{
  private String m_comPort;
  private byte[] m_directParameterPage;
  private Mode m_actualMode;
  private SensorStatusEx m_sensorStatus;
  final private BaudRate m_currentBaudRate;
  
  public InfoEx(String a_comPort, byte[] a_directParameterPage, Mode a_actualMode, SensorStatusEx a_sensorStatusEx, BaudRate a_currentBaudRate)
  {
    m_comPort = a_comPort;
    m_directParameterPage = a_directParameterPage;
    m_actualMode = a_actualMode;
    m_sensorStatus = a_sensorStatusEx;
    m_currentBaudRate = a_currentBaudRate;
  }

  public String getComPort()
  {
    return m_comPort;
  }

  /**
   * Returns the stored array itself, so a caller that changes it changes this object's state.
   */
  public byte[] getDirectParameterPage()
  {
    return m_directParameterPage;
  }

  public Mode getActualMode()
  {
    return m_actualMode;
  }

  public SensorStatusEx getSensorStatusEx()
  {
    return m_sensorStatus;
  }

  public BaudRate getCurrentBaudRate()
  {
    return m_currentBaudRate;
  }
  
  @Override
  public String toString()
  {
    StringBuilder l_sb = new StringBuilder();
    l_sb.append("[").append(getClass().getSimpleName()).append(" ");
    l_sb.append("ComPort=\"").append(m_comPort).append("\", ");
    l_sb.append("DirectParameterPage={");
    // Prints exactly the first 16 bytes in hex without leading zeros, so 0x05 shows as 5; a page
    // shorter than 16 bytes, or null, makes toString throw.
    for (int i = 0; i < 16; i++)
    {
      l_sb.append(Integer.toHexString(m_directParameterPage[i]));
      if (i < 15)
      {
        l_sb.append(", ");
      }
    }
    l_sb.append("}, ");
    l_sb.append("ActualMode=").append(m_actualMode).append(", ");
    l_sb.append("SensorStatus=").append(m_sensorStatus).append(", ");
    l_sb.append("CurrentBaudRate=").append(m_currentBaudRate);
    l_sb.append("]");
    
    return l_sb.toString();
  }
}
