/*
 * Holds the address and port of a web server as JavaFX properties mapped to XML attributes, with
 * property, getter and setter access over each value. It does not extend SettingsModel, so it has
 * none of the variant checks.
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

public class HttpSettingsModel
{
  /**
   * No initial value. InetAddressTypeAdapter writes null as an empty string and reads an empty
   * string back as null.
   */
  @XmlAttribute(name = "webserverAddress", required = true)
  @XmlJavaTypeAdapter(value = InetAddressTypeAdapter.class)
  private final ObjectProperty<InetAddress> m_webserverAddressProperty = new SimpleObjectProperty<>();

  /**
   * The XML attribute is named tcpPort even though the field and its accessors speak of the web
   * server port; the default is 80.
   */
  @XmlAttribute(name = "tcpPort", required = true)
  @XmlJavaTypeAdapter(value = IntegerPropertyXmlAdapter.class)
  private final IntegerProperty m_webserverPortProperty = new SimpleIntegerProperty(80);

  public final ObjectProperty<InetAddress> webserverAddressProperty()
  {
    return m_webserverAddressProperty;
  }

  public final void setWebserverAddress(InetAddress webserverAddress)
  {
    m_webserverAddressProperty.set(webserverAddress);
  }

  public final InetAddress getWebserverAddress()
  {
    return m_webserverAddressProperty.get();
  }

  public final IntegerProperty webserverPortProperty()
  {
    return m_webserverPortProperty;
  }

  public final void setWebserverPort(int webserverPort)
  {
    m_webserverPortProperty.set(webserverPort);
  }

  public final int getWebserverPort()
  {
    return m_webserverPortProperty.get();
  }
}
