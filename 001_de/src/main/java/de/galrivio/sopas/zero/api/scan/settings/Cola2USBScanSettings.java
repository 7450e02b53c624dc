/*
 * Holds the settings for a USB scan: a device path, plus transfer timeouts and
 * short-packet-terminate flags for the input and output pipes, on top of the inherited scan
 * values. The four pipe values are JAXB attributes and start from class defaults. The Builder
 * creates a fresh product and either leaves it at those defaults or copies values from existing
 * settings; chained setters then overwrite single fields. The variant check reports this as the
 * USB kind and the conversion returns the object itself.
 */
package de.galrivio.sopas.zero.api.scan.settings;

import javax.xml.bind.annotation.XmlAttribute;

public class Cola2USBScanSettings extends Cola2ScanSettings
{
  private static final String DEFAULT_USB_DEVICEPATH = "";
  /**
   * A builder made with the no-argument constructor keeps the four pipe defaults below unless a
   * setter overrides them.
   */
  private static final long DEFAULT_USB_INPUT_PIPE_TRANSFER_TIMEOUT = -1;
  private static final long DEFAULT_USB_OUTPUT_PIPE_TRANSFER_TIMEOUT = 10000;
  private static final boolean DEFAULT_USB_INPUT_PIPE_SHORT_PACKET_TERMINATE = false;
  private static final boolean DEFAULT_USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE = false;

  protected String m_usbDevicePath = DEFAULT_USB_DEVICEPATH;

  @XmlAttribute(name = "usbInputPipeTransferTimeout", required = true)
  protected long m_usbInputPipeTransferTimeout = DEFAULT_USB_INPUT_PIPE_TRANSFER_TIMEOUT;

  @XmlAttribute(name = "usbOutputPipeTransferTimeout", required = true)
  protected long m_usbOutputPipeTransferTimeout = DEFAULT_USB_OUTPUT_PIPE_TRANSFER_TIMEOUT;

  @XmlAttribute(name = "usbInputPipeShortPacketTerminate", required = true)
  protected boolean m_usbInputPipeShortPacketTerminate = DEFAULT_USB_INPUT_PIPE_SHORT_PACKET_TERMINATE;

  @XmlAttribute(name = "usbOutputPipeShortPacketTerminate", required = true)
  protected boolean m_usbOutputPipeShortPacketTerminate = DEFAULT_USB_OUTPUT_PIPE_SHORT_PACKET_TERMINATE;

  public String getUSBDevicePath()
  {
    return m_usbDevicePath;
  }

  public long getUSBInputPipeTransferTimeout()
  {
    return m_usbInputPipeTransferTimeout;
  }

  public long getUSBOutputPipeTransferTimeout()
  {
    return m_usbOutputPipeTransferTimeout;
  }

  public boolean isUSBInputPipeShortPacketTerminate()
  {
    return m_usbInputPipeShortPacketTerminate;
  }

  public boolean isUSBOutputPipeShortPacketTerminate()
  {
    return m_usbOutputPipeShortPacketTerminate;
  }

  @Override
  public boolean isCola2USBVariant()
  {
    return true;
  }

  @Override
  public Cola2USBScanSettings toCola2USBVariant()
  {
    return this;
  }

  /**
   * Each instance owns one fresh settings object. Setters write straight into it and return the
   * same builder, so calls can be chained.
   */
  public static final class Builder extends Cola2ScanSettings.Builder<Builder, Cola2USBScanSettings>
  {
    public Builder()
    {
      // No values are copied here, so every field keeps its initializer default until a setter
      // changes it.
      super(new Cola2USBScanSettings());
    }

    /**
     * Like the no-argument constructor, this one hands a new object to the parent builder and
     * copies the values of usbSettings into it.
     */
    public Builder(Cola2USBScanSettings usbSettings)
    {
      super(new Cola2USBScanSettings());

      // Copies the shared scan values, the device path and the remote path from usbSettings. The
      // pipe options follow below.
      getProduct().m_scanTimeout = usbSettings.getScanTimeout();
      getProduct().m_connectTimeout = usbSettings.getConnectTimeout();
      getProduct().m_additionalTimeout = usbSettings.getAdditionalTimeout();
      getProduct().m_deviceFilter = usbSettings.getDeviceFilter();
      getProduct().m_byteOrder = usbSettings.getByteOrder();
      getProduct().m_colaAddressingMode = usbSettings.getAddressingMode();
      getProduct().m_hubscanEnabled = usbSettings.isHubscanEnabled();
      getProduct().m_sessionTimeout = usbSettings.getSessionTimeout();
      getProduct().m_remotePath = usbSettings.getRemotePath();
      getProduct().m_usbDevicePath = usbSettings.getUSBDevicePath();

      // The four pipe options are copied from usbSettings too, so a copy made without further
      // setter calls matches the source in these four values.
      getProduct().m_usbInputPipeShortPacketTerminate = usbSettings.isUSBInputPipeShortPacketTerminate();
      getProduct().m_usbOutputPipeShortPacketTerminate = usbSettings.isUSBOutputPipeShortPacketTerminate();
      getProduct().m_usbInputPipeTransferTimeout = usbSettings.getUSBInputPipeTransferTimeout();
      getProduct().m_usbOutputPipeTransferTimeout = usbSettings.getUSBOutputPipeTransferTimeout();
    }

    /**
     * No check is made, so a null or empty path is stored as given; a later call replaces an
     * earlier one.
     */
    public Builder usbDevicePath(String path)
    {
      getProduct().m_usbDevicePath = path;
      return this;
    }

    /**
     * Any long is accepted, including negative values such as the input default, and it is stored
     * without conversion.
     */
    public Builder usbInputPipeTransferTimeout(long transferTimeout)
    {
      getProduct().m_usbInputPipeTransferTimeout = transferTimeout;
      return this;
    }

    public Builder usbOutputPipeTransferTimeout(long transferTimeout)
    {
      getProduct().m_usbOutputPipeTransferTimeout = transferTimeout;
      return this;
    }

    /**
     * Chained calls apply in order, so
     * usbInputPipeShortPacketTerminate(true).usbInputPipeShortPacketTerminate(false) leaves the
     * flag false.
     */
    public Builder usbInputPipeShortPacketTerminate(boolean shortPacketTerminate)
    {
      getProduct().m_usbInputPipeShortPacketTerminate = shortPacketTerminate;
      return this;
    }

    /**
     * Works like the input-pipe setter above but writes only the output-pipe flag; the two flags
     * are independent.
     */
    public Builder usbOutputPipeShortPacketTerminate(boolean shortPacketTerminate)
    {
      getProduct().m_usbOutputPipeShortPacketTerminate = shortPacketTerminate;
      return this;
    }
  }

}
