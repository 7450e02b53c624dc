/*
 * Holds the Cola settings for a TCP connection: a target IP address and port, added to the shared
 * Cola fields. Both are JavaFX properties mapped to XML attributes, with property, getter and
 * setter access over the same value.
 */
package de.galrivio.sopas.settingseditor.model;

import de.galrivio.sopas.one.toolkit.fx.jaxb.IntegerPropertyXmlAdapter;

import java.net.InetAddress;

import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public final class ColaTCPSettingsModel extends ColaSettingsModel
{

  /**
   * No initial value, so the address is null until set. InetAddressTypeAdapter writes that null as
   * an empty string and reads the empty string back as null.
   */
  @XmlAttribute(name = "ipAddress", required = true)
  @XmlJavaTypeAdapter(value = InetAddressTypeAdapter.class)
  private final ObjectProperty<InetAddress> m_ipAddressProperty = new SimpleObjectProperty<>();

  /**
   * Defaults to port 2111. The int is stored as-is, with no range check.
   */
  @XmlAttribute(name = "tcpPort", required = true)
  @XmlJavaTypeAdapter(value = IntegerPropertyXmlAdapter.class)
  private final IntegerProperty m_tcpPortProperty = new SimpleIntegerProperty(2111);

  public ColaTCPSettingsModel()
  {
    super();
  }
  
  public final ObjectProperty<InetAddress> ipAddressProperty()
  {
    return m_ipAddressProperty;
  }

  public final void setIpAddress(InetAddress ipAddress)
  {
    m_ipAddressProperty.set(ipAddress);
  }

  public final InetAddress getIpAddress()
  {
    return m_ipAddressProperty.get();
  }

  public final IntegerProperty tcpPortProperty()
  {
    return m_tcpPortProperty;
  }

  public final void setTcpPort(int tcpPort)
  {
    m_tcpPortProperty.set(tcpPort);
  }

  public final int getTcpPort()
  {
    return m_tcpPortProperty.get();
  }

  /**
   * Overrides the base default of false, which lets callers select the TCP variant and get it back
   * through toColaTCPVariant.
   */
  @Override
  public boolean isColaTCPVariant()
  {
    return true;
  }

  @Override
  public ColaTCPSettingsModel toColaTCPVariant()
  {
    return this;
  }
}
