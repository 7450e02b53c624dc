/*
 * Adds the TCP endpoint of a Cola2 connection to the shared Cola2 settings: an IP address with no
 * default, a TCP port defaulting to 2122, and an SSL flag defaulting to false. Each is stored in a
 * JavaFX property and written as a required XML attribute. The class overrides the TCP variant
 * queries so that isCola2TCPVariant is true and toCola2TCPVariant returns this object. Code
 * holding a Cola2SettingsModel can then reach these fields without a cast.
 */
package de.galrivio.sopas.settingseditor.model;

import de.galrivio.sopas.one.toolkit.fx.jaxb.BooleanPropertyXmlAdapter;
import de.galrivio.sopas.one.toolkit.fx.jaxb.IntegerPropertyXmlAdapter;

import java.net.InetAddress;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public final class Cola2TCPSettingsModel extends Cola2SettingsModel
{
  @XmlAttribute(name = "ipAddress", required = true)
  @XmlJavaTypeAdapter(InetAddressTypeAdapter.class)
  private final ObjectProperty<InetAddress> m_ipAddressProperty = new SimpleObjectProperty<>();

  @XmlAttribute(name = "tcpPort", required = true)
  @XmlJavaTypeAdapter(IntegerPropertyXmlAdapter.class)
  private final IntegerProperty m_tcpPortProperty = new SimpleIntegerProperty(2122);

  @XmlAttribute(name = "sslEnabled", required = true)
  @XmlJavaTypeAdapter(BooleanPropertyXmlAdapter.class)
  private final BooleanProperty m_sslEnabledProperty = new SimpleBooleanProperty(false);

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

  public final boolean isSSLEnabled()
  {
    return m_sslEnabledProperty.get();
  }

  public final IntegerProperty tcpPortProperty()
  {
    return m_tcpPortProperty;
  }

  /**
   * No range check is made here; any int is stored.
   */
  public final void setTcpPort(int tcpPort)
  {
    m_tcpPortProperty.set(tcpPort);
  }

  public final int getTcpPort()
  {
    return m_tcpPortProperty.get();
  }

  @Override
  public boolean isCola2TCPVariant()
  {
    return true;
  }

  /**
   * Overrides the base version, which returns null, so checking isCola2TCPVariant first always
   * yields a non-null result for this class.
   */
  @Override
  public Cola2TCPSettingsModel toCola2TCPVariant()
  {
    return this;
  }
}
