/*
 * Adds the USB part of a Cola2 connection: the device path, plus a short-packet-terminate flag and
 * a transfer timeout for each of the input and output pipes. Each value lives in a JavaFX property
 * with a getter, a setter and a property accessor, and is written as a required XML attribute
 * through the matching property adapter. Unlike Cola2TCPSettingsModel, it does not override the
 * TCP variant queries, so it reports as a Cola2 variant but not as a Cola2 TCP variant.
 */
package de.galrivio.sopas.settingseditor.model;

import de.galrivio.sopas.one.toolkit.fx.jaxb.BooleanPropertyXmlAdapter;
import de.galrivio.sopas.one.toolkit.fx.jaxb.LongPropertyXmlAdapter;
import de.galrivio.sopas.one.toolkit.fx.jaxb.StringPropertyXmlAdapter;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleLongProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class Cola2UsbSettingsModel extends Cola2SettingsModel
{
  @XmlAttribute(name = "usbDevicePath", required = true)
  @XmlJavaTypeAdapter(StringPropertyXmlAdapter.class)
  private final StringProperty m_usbDevicePath = new SimpleStringProperty();

  @XmlAttribute(name = "usbInputPipeShortPacketTerminate", required = true)
  @XmlJavaTypeAdapter(BooleanPropertyXmlAdapter.class)
  private final BooleanProperty m_usbInputPipeShortPacketTerminate = new SimpleBooleanProperty(false);

  @XmlAttribute(name = "usbInputPipeTransferTimeout", required = true)
  @XmlJavaTypeAdapter(LongPropertyXmlAdapter.class)
  private final LongProperty m_usbInputPipeTransferTimeout = new SimpleLongProperty(-1);

  @XmlAttribute(name = "usbOutputPipeShortPacketTerminate", required = true)
  @XmlJavaTypeAdapter(BooleanPropertyXmlAdapter.class)
  private final BooleanProperty m_usbOutputPipeShortPacketTerminate = new SimpleBooleanProperty(false);

  @XmlAttribute(name = "usbOutputPipeTransferTimeout", required = true)
  @XmlJavaTypeAdapter(LongPropertyXmlAdapter.class)
  private final LongProperty m_usbOutputPipeTransferTimeout = new SimpleLongProperty(10000);

  public String getUsbDevicePath()
  {
    return m_usbDevicePath.get();
  }

  public void setUsbDevicePath(String usbDevicePath)
  {
    m_usbDevicePath.set(usbDevicePath);
  }

  /**
   * Returning the property itself lets a view bind to it, so values can change without going
   * through setUsbDevicePath.
   */
  public StringProperty usbDevicePathProperty()
  {
    return m_usbDevicePath;
  }

  public boolean getUsbInputPipeShortPacketTerminate()
  {
    return m_usbInputPipeShortPacketTerminate.get();
  }

  public void setUsbInputPipeShortPacketTerminate(boolean value)
  {
    m_usbInputPipeShortPacketTerminate.set(value);
  }

  public BooleanProperty usbInputPipeShortPacketTerminateProperty()
  {
    return m_usbInputPipeShortPacketTerminate;
  }

  public long getUsbInputPipeTransferTimeout()
  {
    return m_usbInputPipeTransferTimeout.get();
  }

  /**
   * Stores any long without checking, including negative values like the -1 default.
   */
  public void setUsbInputPipeTransferTimeout(long timeout)
  {
    m_usbInputPipeTransferTimeout.set(timeout);
  }

  public LongProperty usbInputPipeTransferTimeoutProperty()
  {
    return m_usbInputPipeTransferTimeout;
  }

  public boolean getUsbOutputPipeShortPacketTerminate()
  {
    return m_usbOutputPipeShortPacketTerminate.get();
  }

  public void setUsbOutputPipeShortPacketTerminate(boolean value)
  {
    m_usbOutputPipeShortPacketTerminate.set(value);
  }

  public BooleanProperty usbOutputPipeShortPacketTerminateProperty()
  {
    return m_usbOutputPipeShortPacketTerminate;
  }

  public long getUsbOutputPipeTransferTimeout()
  {
    return m_usbOutputPipeTransferTimeout.get();
  }

  /**
   * Like the input setter, this stores the value unchecked, and listeners on the property see the
   * change at once.
   */
  public void setUsbOutputPipeTransferTimeout(long timeout)
  {
    m_usbOutputPipeTransferTimeout.set(timeout);
  }

  public LongProperty usbOutputPipeTransferTimeoutProperty()
  {
    return m_usbOutputPipeTransferTimeout;
  }
}
