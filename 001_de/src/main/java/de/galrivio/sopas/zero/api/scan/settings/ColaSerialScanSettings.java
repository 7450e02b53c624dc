/*
 * Holds the settings for COLA scans over serial ports: a set of port names; baud rate, data bits,
 * parity and stop bits; a wakeup flag and a transparent-mode flag; and the transparent-mode baud
 * rate, data bits, parity and return pattern. The four line settings have no defaults and come
 * from the first Builder constructor, while the transparent-mode values start from fixed defaults.
 * The second constructor copies an existing object's serial, COLA and scan values into a new
 * product. Chained setters then change single fields.
 */
package de.galrivio.sopas.zero.api.scan.settings;

import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;
import de.galrivio.sopas.scl.iolink.TransparentModeBaudrates;
import de.galrivio.sopas.scl.iolink.TransparentModeDatabits;
import de.galrivio.sopas.scl.iolink.TransparentModeParameters;
import de.galrivio.sopas.scl.iolink.TransparentModeParity;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;

/**
 * This class contains properties for the types of sensors found by COLA serial connections.<br>
 *
 */
public class ColaSerialScanSettings extends ColaScanSettings
{
  /**
   * Stored as a hash set, so a port name given twice is kept once; it is written as a comports
   * element with one comport entry per name.
   */
  @XmlElementWrapper(name = "comports")
  @XmlElements(
               {@XmlElement(name = "comport")})
  protected Set<String> m_comPorts = new HashSet<String>();
  /**
   * Baud rate, data bits, parity and stop bits have no default: each is null unless a Builder
   * constructor sets it.
   */
  @XmlAttribute(name = "baudrate", required = true)
  protected Baudrate m_baudrate;

  /* transparent mode defaults */
  @XmlAttribute(name = "transparentModeBaudrate", required = false)
  protected TransparentModeBaudrates m_transparentModeBaudrate = TransparentModeParameters.getDefaultBaudrate();
  @XmlAttribute(name = "databits", required = true)
  protected Databits m_databits;
  @XmlAttribute(name = "transparentModeDatabits", required = false)
  protected TransparentModeDatabits m_transparentModeDatabits = TransparentModeDatabits._8;
  @XmlAttribute(name = "parity", required = true)
  protected Parity m_parity;
  @XmlAttribute(name = "transparentModeParity", required = false)
  protected TransparentModeParity m_transparentModeParity = TransparentModeParity.NONE;
  @XmlAttribute(name = "transparentModeReturnPattern", required = false)
  protected String m_transparentModeReturnPattern = new String(TransparentModeParameters.getDefaultReturnPattern());
  @XmlAttribute(name = "stopbits", required = true)
  protected Stopbits m_stopbits;
  /**
   * Java's default of false applies to both flags until a builder sets them.
   */
  @XmlAttribute(name = "silinkwakeup", required = true)
  protected boolean m_siLinkWakeupEnabled;
  @XmlAttribute(name = "silink2TransparentMode", required = true)
  protected boolean m_silink2TransparentModeEnabled;

  /**
   * Appends to the existing ports; a null array makes Arrays.asList throw NullPointerException.
   */
  public void addComPorts(String... comPorts)
  {
    m_comPorts.addAll(Arrays.asList(comPorts));
  }

  public Set<String> getComPorts()
  {
    // Returns the live set, so changes a caller makes to it alter these settings.
    return m_comPorts;
  }

  public Baudrate getBaudrate()
  {
    return m_baudrate;
  }

  public TransparentModeBaudrates getTransparentModeBaudrate()
  {
    return m_transparentModeBaudrate;
  }

  public Databits getDatabits()
  {
    return m_databits;
  }

  public TransparentModeDatabits getTransparentModeDatabits()
  {
    return m_transparentModeDatabits;
  }

  public String getTransparentModeReturnPattern()
  {
    return m_transparentModeReturnPattern;
  }

  public Parity getParity()
  {
    return m_parity;
  }

  public TransparentModeParity getTransparentModeParity()
  {
    return m_transparentModeParity;
  }

  public Stopbits getStopbits()
  {
    return m_stopbits;
  }

  public boolean isSILinkWakeupEnabled()
  {
    return m_siLinkWakeupEnabled;
  }

  public boolean isSILink2TransparentModeEnabled()
  {
    return m_silink2TransparentModeEnabled;
  }

  @Override
  public boolean isColaSerialVariant()
  {
    return true;
  }

  @Override
  public ColaSerialScanSettings toColaSerialVariant()
  {
    return this;
  }

  public static final class Builder extends ColaScanSettings.Builder<Builder, ColaSerialScanSettings>
  {
    /**
     * comPorts is copied into the set, and a null list throws NullPointerException. The
     * transparent-mode values keep their field defaults.
     */
    public Builder(List<String> comPorts, Baudrate baudrate, Databits databits, Parity parity, Stopbits stopbits, ColaDialect dialect)
    {
      super(new ColaSerialScanSettings(), dialect);

      getProduct().m_comPorts.addAll(comPorts);
      getProduct().m_baudrate = baudrate;
      getProduct().m_databits = databits;
      getProduct().m_parity = parity;
      getProduct().m_stopbits = stopbits;
      getProduct().m_siLinkWakeupEnabled = false;
      getProduct().m_silink2TransparentModeEnabled = false;
    }

    public Builder(ColaSerialScanSettings serialSettings)
    {
      // The dialect is read from serialSettings and passed to the parent constructor, so a null
      // serialSettings throws NullPointerException before any field is copied.
      super(new ColaSerialScanSettings(), serialSettings.getDialect());

      // set the properties that belong to the serial settings,
      getProduct().m_comPorts.addAll(serialSettings.getComPorts());
      // The order of these assignments does not matter, because each one writes a separate field
      // of the new product.
      getProduct().m_baudrate = serialSettings.getBaudrate();
      getProduct().m_databits = serialSettings.getDatabits();
      getProduct().m_parity = serialSettings.getParity();
      getProduct().m_stopbits = serialSettings.getStopbits();
      getProduct().m_siLinkWakeupEnabled = serialSettings.isSILinkWakeupEnabled();

      // set the properties that belong to the cola settings,
      getProduct().m_colaAddressingMode = serialSettings.getAddressingMode();

      // set the properties that belong to the scan and cola settings,
      getProduct().m_deviceFilter = serialSettings.getDeviceFilter();
      getProduct().m_additionalTimeout = serialSettings.getAdditionalTimeout();
      getProduct().m_hubscanEnabled = serialSettings.isHubscanEnabled();
      getProduct().m_scanTimeout = serialSettings.getScanTimeout();
      getProduct().m_byteOrder = serialSettings.getByteOrder();
      getProduct().m_duplexMode = serialSettings.getDuplexMode();
      getProduct().m_connectTimeout = serialSettings.getConnectTimeout();

      // Transparent-mode values are copied last and replace the defaults the new object started
      // with.
      getProduct().m_silink2TransparentModeEnabled = serialSettings.isSILink2TransparentModeEnabled();
      getProduct().m_transparentModeBaudrate = serialSettings.getTransparentModeBaudrate();
      getProduct().m_transparentModeDatabits = serialSettings.getTransparentModeDatabits();
      getProduct().m_transparentModeParity = serialSettings.getTransparentModeParity();
      getProduct().m_transparentModeReturnPattern = serialSettings.getTransparentModeReturnPattern();
    }

    /**
     * Setters store values without checks and return this builder; a later call to the same setter
     * wins.
     */
    public Builder siLinkWakeupEnabled(boolean siLinkWakeupEnabled)
    {
      getProduct().m_siLinkWakeupEnabled = siLinkWakeupEnabled;
      return this;
    }

    public Builder siLink2TransparentModeEnabled(boolean transparentModeEnabled)
    {
      getProduct().m_silink2TransparentModeEnabled = transparentModeEnabled;
      return this;
    }

    public Builder transparentModeBaudrate(TransparentModeBaudrates transparentModeBaudrate)
    {
      getProduct().m_transparentModeBaudrate = transparentModeBaudrate;
      return this;
    }

    public Builder transparentModeParity(TransparentModeParity transparentModeParity)
    {
      getProduct().m_transparentModeParity = transparentModeParity;
      return this;
    }

    public Builder transparentModeDatabits(TransparentModeDatabits transparentModeDatabits)
    {
      getProduct().m_transparentModeDatabits = transparentModeDatabits;
      return this;
    }

    /**
     * Replaces the pattern that came from the default or was copied from other settings; null is
     * stored as given.
     */
    public Builder transparentModeReturnPattern(String transparentModeReturnPattern)
    {
      getProduct().m_transparentModeReturnPattern = transparentModeReturnPattern;
      return this;
    }

  }

}
