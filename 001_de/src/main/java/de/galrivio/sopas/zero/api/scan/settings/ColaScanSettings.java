/*
 * Holds the settings shared by all COLA scans: addressing mode, dialect, byte order, duplex mode
 * and a hub-scan flag, each a required JAXB attribute. Every value except the dialect has a
 * default. The dialect is set by the Builder constructor and can be replaced later. verify rejects
 * any of the four object values if it is left null. The variant methods answer true only for the
 * general COLA kind, which leaves subclasses to claim the serial, Ethernet or USB kind.
 */
package de.galrivio.sopas.zero.api.scan.settings;

import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.DuplexMode;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * This class contains properties for the types of sensors that talk the COLA protocol.
 *
 */
public abstract class ColaScanSettings extends ScanSettings
{
  private static final ColaAddressingMode DEFAULT_ADDRESSING_MODE = ColaAddressingMode.BY_INDEX;
  private static final ByteOrder DEFAULT_BYTE_ORDER = ByteOrder.BIG_ENDIAN;
  private static final DuplexMode DEFAULT_DUPLEX_MODE = DuplexMode.FULL_DUPLEX;
  private static final boolean DEFAULT_HUBSCAN_ENABLED = false;

  @XmlAttribute(name = "addressingmode", required = true)
  protected ColaAddressingMode m_colaAddressingMode = DEFAULT_ADDRESSING_MODE;
  /**
   * No default: it stays null until a builder sets it, and verify rejects null.
   */
  @XmlAttribute(name = "dialect", required = true)
  protected ColaDialect m_colaDialect;
  @XmlAttribute(name = "byteorder", required = true)
  protected ByteOrder m_byteOrder = DEFAULT_BYTE_ORDER;
  @XmlAttribute(name = "duplexmode", required = true)
  protected DuplexMode m_duplexMode = DEFAULT_DUPLEX_MODE;
  @XmlAttribute(name = "hubscanenabled", required = true)
  protected boolean m_hubscanEnabled = DEFAULT_HUBSCAN_ENABLED;

  /**
   * Create a new ColaScanSettings object, that includes scan parameters that are relevant to all COLA communication types (i.e.
   * serial, ethernet and usb).
   */
  protected ColaScanSettings()
  {
    // intentionally left empty.
  }

  public final ColaAddressingMode getAddressingMode()
  {
    return m_colaAddressingMode;
  }

  /**
   * Accepts null, which verify later rejects.
   */
  public final void setAddressingMode(ColaAddressingMode addressingMode)
  {
    m_colaAddressingMode = addressingMode;
  }

  public final ColaDialect getDialect()
  {
    return m_colaDialect;
  }

  public final ByteOrder getByteOrder()
  {
    return m_byteOrder;
  }

  public DuplexMode getDuplexMode()
  {
    return m_duplexMode;
  }

  public boolean isHubscanEnabled()
  {
    return m_hubscanEnabled;
  }

  @Override
  public boolean isColaVariant()
  {
    return true;
  }

  @Override
  public ColaScanSettings toColaVariant()
  {
    return this;
  }

  public boolean isColaSerialVariant()
  {
    return false;
  }

  /**
   * Returns null in this class, so check isColaSerialVariant before using the result.
   */
  public ColaSerialScanSettings toColaSerialVariant()
  {
    return null;
  }

  public boolean isColaEthernetVariant()
  {
    return false;
  }

  public ColaEthernetScanSettings toColaEthernetVariant()
  {
    return null;
  }

  public boolean isColaUSBVariant()
  {
    return false;
  }

  public ColaUSBScanSettings toColaUSBVariant()
  {
    return null;
  }

  @Override
  public void verify()
  {

    // The checks run in this order and stop at the first failure, so if both dialect and byte
    // order are null, only the dialect message is thrown.
    if (m_colaDialect == null)
      throw new IllegalArgumentException("Cola dialect not specified.");

    if (m_colaAddressingMode == null)
      throw new IllegalArgumentException("Cola addressing mode not specified.");

    if (m_byteOrder == null)
      throw new IllegalArgumentException("Byte order not specified.");

    if (m_duplexMode == null)
      throw new IllegalArgumentException("Cola duplex mode not specified.");
  }

  /**
   * The self type B lets each setter return the concrete subclass builder, so chains can mix these
   * setters with subclass ones.
   */
  public static abstract class Builder<B extends Builder<B, P>, P extends ColaScanSettings> extends ScanSettings.Builder<Builder<B, P>, P>
  {
    /**
     * The dialect is stored right after the product is handed to the parent, so a product has one
     * even if colaDialect is never called. A null dialect stays null until verify rejects it.
     */
    Builder(P products, ColaDialect dialect)
    {
      super(products);
      getProduct().m_colaDialect = dialect;
    }

    public B colaDialect(ColaDialect dialect)
    {
      getProduct().m_colaDialect = dialect;
      // Unchecked cast to the concrete builder type B, so chained calls keep their subclass
      // methods.
      return (B) this;
    }

    public B colaAddressingMode(ColaAddressingMode colaAddressingMode)
    {
      getProduct().m_colaAddressingMode = colaAddressingMode;
      return (B) this;
    }

    public B byteOrder(ByteOrder byteOrder)
    {
      getProduct().m_byteOrder = byteOrder;
      return (B) this;
    }

    public B duplexMode(DuplexMode duplexMode)
    {
      getProduct().m_duplexMode = duplexMode;
      return (B) this;
    }

    public B hubscanEnabled(boolean hubscanEnabled)
    {
      getProduct().m_hubscanEnabled = hubscanEnabled;
      return (B) this;
    }
  }

}
