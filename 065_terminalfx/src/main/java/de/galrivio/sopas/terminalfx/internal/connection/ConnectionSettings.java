package de.galrivio.sopas.terminalfx.internal.connection;

import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.HubAddress;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Stores all values of ConnectionSettings.
 *
 */
@XmlSeeAlso(Settings.class)
public class ConnectionSettings {

  /**
   * The fields are transient so JAXB maps the annotated getters instead, under the names
   * sclsetting and hubaddress.
   */
  @XmlTransient
  private Settings m_settings;
  @XmlTransient
  private List<Integer> m_hubAddress;
  
  /**
   * Constructs a connection setting with default values.
   */
  public ConnectionSettings() {
  }
  
  /**
   * Constructs a connection settings object with an empty hub address.
   * 
   * @param settings The sopas settings.
   */
  public ConnectionSettings(Settings settings) {
    // With an empty hub address, getDisplayableValue shows only the settings.
    this(settings, Collections.emptyList());
  }
  
  /**
   * Constructs a connection setting with the SOPAS settings and the hub address given.
   * 
   * @param settings The SOPAS settings.
   * @param hubAddress The hub address.
   */
  public ConnectionSettings(Settings settings, List<Integer> hubAddress) {
    setSclSettings(settings);
    setHubAddress(hubAddress);
  }

   /**
   * @return The standard SOPAS settings.
   */
  @XmlElement(name = "sclsetting", required = true)
  public Settings getSclSettings() {
    return m_settings;
  }

  /**
   * @param settings The standard SOPAS settings to set.
   */
  public void setSclSettings(Settings settings) {
    m_settings = settings;
  }

  /**
   * @return The hub address.
   */
  @XmlElementWrapper(name = "hubaddress", required = true)
  @XmlElement(name = "hubaddress")
  public List<Integer> getHubAddress() {
    return m_hubAddress;
  }

  /**
   * @param hubAddress The hub address to set.
   */
  public void setHubAddress(List<Integer> hubAddress) {
    m_hubAddress = hubAddress;
  }
  
  /**
   * Returns a displayable text for this connection settings.
   * 
   * @return The SOPAS settings value.
   */
  public String getDisplayableValue(){
    // Null and empty hub addresses display the same way. The serialized hub address is appended
    // after a space only when it has at least one entry.
    if(m_hubAddress != null && !m_hubAddress.isEmpty()){
      return String.format("%s %s", m_settings.getDisplayableValue(), HubAddress.create(m_hubAddress).serialize());
    }
    // Both branches need non-null settings; the default constructor leaves them null.
    return m_settings.getDisplayableValue();
  }

  @Override
  public int hashCode() {
    final int l_prime = 31;
    int l_result = 1;
    // Uses the same two fields as equals, with null counting as 0, so equal objects get equal
    // hashes.
    l_result = l_prime * l_result + ((m_hubAddress == null) ? 0 : m_hubAddress.hashCode());
    l_result = l_prime * l_result + ((m_settings == null) ? 0 : m_settings.hashCode());
    return l_result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    // instanceof accepts subclasses, so a subclass instance with the same fields compares equal.
    if (!(obj instanceof ConnectionSettings)) {
      return false;
    }
    ConnectionSettings l_other = (ConnectionSettings) obj;
    if (m_hubAddress == null) {
      if (l_other.m_hubAddress != null) {
        return false;
      }
    }
    else if (!m_hubAddress.equals(l_other.m_hubAddress)) {
      return false;
    }
    if (m_settings == null) {
      if (l_other.m_settings != null) {
        return false;
      }
    } else if (!m_settings.equals(l_other.m_settings)) {
      return false;
    }
    return true;
  }


  
  
}
