/*
 * Abstract base for the Cola connection settings, holding the hub address, dialect, addressing
 * mode, duplex mode and byte order as JAXB-mapped JavaFX properties with defaults. Its accessors
 * are final, so subclasses add fields but cannot change how these are read or written. It answers
 * true to the Cola variant check of SettingsModel. It also adds its own serial and TCP checks,
 * which return false or null here; the serial and TCP subclasses override them, so callers test
 * with isX before calling toX.
 */
package de.galrivio.sopas.settingseditor.model;

import de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.DuplexMode;
import de.galrivio.sopas.utils.HubAddress;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public abstract class ColaSettingsModel extends SettingsModel
{
  /**
   * Maps the hub-address property to and from an int array in XML. Only the sub-addresses are
   * stored, and reading rebuilds the address with HubAddress.create(0, array); for example {1, 3}
   * is written as {1, 3} and read back as create(0, {1, 3}).
   */
  private static class HubAddressAdapter extends XmlAdapter<int[], ObjectProperty<HubAddress>>
  {

    @Override
    public ObjectProperty<HubAddress> unmarshal(int[] v) throws Exception
    {
      return new SimpleObjectProperty<HubAddress>(HubAddress.create(0, v));
    }

    @Override
    public int[] marshal(ObjectProperty<HubAddress> v) throws Exception
    {
      // Reads v.get() directly, so the property must hold a HubAddress when the object is written.
      return v.get().getSubAddresses();
    }
  }
  /**
   * Starts at HubAddress.ROOT_ADDRESS, so a fresh model has a non-null address for the marshal
   * step above.
   */
  @XmlAttribute(name = "hubAddress", required = true)
  @XmlJavaTypeAdapter(value = HubAddressAdapter.class)
  private final ObjectProperty<HubAddress> m_hubAddressProperty = new SimpleObjectProperty<HubAddress>(HubAddress.ROOT_ADDRESS);

  /**
   * Defaults: COLA_B dialect, BY_INDEX addressing, FULL_DUPLEX and BIG_ENDIAN, each applied until
   * a setter or XML replaces it.
   */
  @XmlAttribute(name = "colaDialect", required = true)
  @XmlJavaTypeAdapter(value = ColaDialectAdapter.class)
  private final ObjectProperty<ColaDialect> m_colaDialectProperty = new SimpleObjectProperty<>(ColaDialect.COLA_B);

  @XmlAttribute(name = "colaAddressingMode", required = true)
  @XmlJavaTypeAdapter(value = ColaAddressingModeAdapter.class)
  private final ObjectProperty<ColaAddressingMode> m_colaAddressingModeProperty = new SimpleObjectProperty<>(ColaAddressingMode.BY_INDEX);

  @XmlAttribute(name = "duplexMode", required = true)
  @XmlJavaTypeAdapter(value = DuplexModeAdapter.class)
  private final ObjectProperty<DuplexMode> m_duplexModeProperty = new SimpleObjectProperty<>(DuplexMode.FULL_DUPLEX);

  @XmlAttribute(name = "byteOrder", required = true)
  @XmlJavaTypeAdapter(value = ByteOrderAdapter.class)
  private final ObjectProperty<ByteOrder> m_byteOrderProperty = new SimpleObjectProperty<>(ByteOrder.BIG_ENDIAN);

  public final ObjectProperty<HubAddress> hubAddressProperty()
  {
    return m_hubAddressProperty;
  }

  public final void setHubAddress(HubAddress hubAddress)
  {
    m_hubAddressProperty.set(hubAddress);
  }

  public final HubAddress getHubAddress()
  {
    return m_hubAddressProperty.get();
  }

  public final ObjectProperty<ColaAddressingMode> colaAddressingModeProperty()
  {
    return m_colaAddressingModeProperty;
  }

  public final void setColaAddressingMode(ColaAddressingMode addressingMode)
  {
    m_colaAddressingModeProperty.set(addressingMode);
  }

  public final ColaAddressingMode getColaAddressingMode()
  {
    return m_colaAddressingModeProperty.get();
  }

  public final ObjectProperty<DuplexMode> duplexModeProperty()
  {
    return m_duplexModeProperty;
  }

  public final void setDuplexMode(DuplexMode duplexMode)
  {
    m_duplexModeProperty.set(duplexMode);
  }

  public final DuplexMode getDuplexMode()
  {
    return m_duplexModeProperty.get();
  }

  public final ObjectProperty<ColaDialect> colaDialectProperty()
  {
    return m_colaDialectProperty;
  }

  public final void setColaDialect(ColaDialect colaDialect)
  {
    m_colaDialectProperty.set(colaDialect);
  }

  public final ColaDialect getColaDialect()
  {
    return m_colaDialectProperty.get();
  }

  public final ObjectProperty<ByteOrder> byteOrderProperty()
  {
    return m_byteOrderProperty;
  }

  public final void setByteOrder(ByteOrder byteOrder)
  {
    m_byteOrderProperty.set(byteOrder);
  }

  public final ByteOrder getByteOrder()
  {
    return m_byteOrderProperty.get();
  }

  /**
   * Overrides SettingsModel so that every Cola subclass reports the Cola variant and returns
   * itself from toColaVariant.
   */
  @Override
  public boolean isColaVariant()
  {
    return true;
  }

  @Override
  public ColaSettingsModel toColaVariant()
  {
    return this;
  }


  /**
   * Default for Cola subclasses that are not serial. Only ColaSerialSettingsModel overrides this
   * pair, and toColaSerialVariant returns null otherwise.
   */
  public boolean isColaSerialVariant()
  {
    return false;
  }

  public ColaSerialSettingsModel toColaSerialVariant()
  {
    return null;
  }

  /**
   * Default for Cola subclasses that are not TCP. Only ColaTCPSettingsModel overrides this pair,
   * so ColaUsbSettingsModel answers false here too.
   */
  public boolean isColaTCPVariant()
  {
    return false;
  }

  public ColaTCPSettingsModel toColaTCPVariant()
  {
    return null;
  }

  /**
   * Named adapter subclasses, one per enum type, each needed because an XmlJavaTypeAdapter
   * annotation takes a concrete class.
   */
  private static class ColaDialectAdapter extends de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter<ColaDialect>
  {
  }

  private static class ColaAddressingModeAdapter extends de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter<ColaAddressingMode>
  {
  }

  private static class DuplexModeAdapter extends de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter<DuplexMode>
  {
  }

  private static class ByteOrderAdapter extends de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter<ByteOrder>
  {
  }
}
