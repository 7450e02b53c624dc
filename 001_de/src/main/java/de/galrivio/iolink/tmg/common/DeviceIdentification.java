/*
 * Holds, unchanged after construction, one USB device entry from getUSBDevices: name, product code
 * and view name. IoLinkMaster2 passes the name to create as the port string and lists names in
 * findTMGBoxes.
 */
package de.galrivio.iolink.tmg.common;

public class DeviceIdentification
{
  private final String m_name;
  private final String m_productCode;
  private final String m_viewName;

  public DeviceIdentification(String a_name, String a_productCode, String a_viewName)
  {    
    m_name = a_name;
    m_productCode = a_productCode;
    m_viewName = a_viewName;
  }

  public String getViewName()
  {
    return m_viewName;
  }

  public String getProductCode()
  {
    return m_productCode;
  }

  public String getName()
  {
    return m_name;
  }

  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    sb.append("DeviceIdentification [");
    sb.append("m_name=").append(m_name).append(", ");
    sb.append("m_productCode=").append(m_productCode).append(", ");
    sb.append("m_viewName=").append(m_viewName).append("]");
    return sb.toString();
  }
}
