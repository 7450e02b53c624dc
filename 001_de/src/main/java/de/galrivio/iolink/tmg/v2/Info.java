/*
 * Holds one port's status as getMode returns it. main reads its actual mode to decide whether to
 * call setIOLinkMode. Fields are set only in the constructor since there are no setters, and
 * toString prints the three ids in hex without padding, so a vendor id of 310 shows as 0x136.
 */
package de.galrivio.iolink.tmg.v2;

import de.galrivio.iolink.tmg.common.BaudRate;

public class Info
{
  private String m_comPort;
  private int m_deviceId;
  private int m_vendorId;
  private int m_functionId;
  private Mode m_actualMode;
  private SensorStatus m_sensorStatus;
  private int m_masterCycle;
  private BaudRate m_currentBaudRate;

  /**
   * Stores each argument as given, with no null or range checks. Mode and baud rate arrive as enum
   * values, so any conversion from driver integers, such as BaudRate.fromNative, happens before
   * construction.
   */
  public Info(String a_comPort, int a_deviceId, int a_vendorId, int a_functionId, Mode a_actualMode, SensorStatus a_sensorStatus, int a_masterCycle, BaudRate a_currentBaudRate)
  {
    m_comPort = a_comPort;
    m_deviceId = a_deviceId;
    m_vendorId = a_vendorId;
    m_functionId = a_functionId;
    m_actualMode = a_actualMode;
    m_sensorStatus = a_sensorStatus;
    m_masterCycle = a_masterCycle;
    m_currentBaudRate = a_currentBaudRate;
  }

  public String getComPort()
  {
    return m_comPort;
  }

  public int getDeviceId()
  {
    return m_deviceId;
  }

  public int getVendorId()
  {
    return m_vendorId;
  }

  public int getFunctionId()
  {
    return m_functionId;
  }

  public Mode getActualMode()
  {
    return m_actualMode;
  }

  public SensorStatus getSensorStatus()
  {
    return m_sensorStatus;
  }

  public int getMasterCycle()
  {
    return m_masterCycle;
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
    l_sb.append("DeviceId=0x").append(Integer.toHexString(m_deviceId)).append(", ");
    l_sb.append("VendorId=0x").append(Integer.toHexString(m_vendorId)).append(", ");
    l_sb.append("FunctionId=0x").append(Integer.toHexString(m_functionId)).append(", ");
    l_sb.append("ActualMode=").append(m_actualMode).append(", ");
    l_sb.append("SensorStatus=").append(m_sensorStatus).append(", ");
    l_sb.append("MasterCycle=").append(m_masterCycle).append(", ");
    l_sb.append("CurrentBaudRate=").append(m_currentBaudRate);
    l_sb.append("]");
    
    return l_sb.toString();
  }
}
