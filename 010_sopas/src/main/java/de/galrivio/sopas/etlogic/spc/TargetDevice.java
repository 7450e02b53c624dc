package de.galrivio.sopas.etlogic.spc;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Target device
 */
public class TargetDevice {
  
  // The fields are saved as attribute and not as XML element
  @XmlAttribute(name = "Serialnumber", required = true)
  private String m_serialnumber;
  @XmlAttribute(name = "Userlevel", required = true)
  private String m_userlevel;
  @XmlAttribute(name = "Password", required = true)
  private String m_password;
  
  
  /**
   * Creates an instance of TargetDevice.
   *
   */
  public TargetDevice() {
    // For use in unmarshalling.
  }
  
  
  /**
   * Creates a new instance of {@link TargetDevice}.
   *
   * @param serialnumber
   * @param userlevel
   * @param password
   */
  public TargetDevice(String serialnumber, String userlevel, String password) {
    // Values are stored as given. Null is not rejected.
    m_serialnumber = serialnumber;
    m_userlevel = userlevel;
    m_password = password;
  }
  
  
  /**
   * @return serialnumber of the device.
   */
  public String getSerialnumber() {
    return m_serialnumber;
  }
  
  
  /**
   * @return userlevel of the device.
   */
  public String getUserlevel() {
    return m_userlevel;
  }
  
  
  /**
   * @return password of the device.
   */
  public String getPassword() {
    return m_password;
  }
  
  
  /*
  * (non-Javadoc)
  *
  * @see java.lang.Object#toString()
  */
  @Override
  public String toString() {
    // The password is left out, so this text can be logged or shown without it.
    return "[TargetDevice: Serialnumber=" + m_serialnumber + ", Userlevel=" + m_userlevel + "]";
  }
}
