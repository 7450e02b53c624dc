/*
 * Holds the settings shared by the Cola2 connection variants: hub address, Cola addressing mode
 * and byte order. Each is a JavaFX property that JAXB writes as a required XML attribute through
 * an adapter. The defaults are the root hub address, BY_INDEX addressing and big-endian byte
 * order. The class answers the variant queries as a Cola2 model that returns itself, and reports
 * no TCP variant unless a subclass such as Cola2TCPSettingsModel overrides those two methods.
 */
package de.galrivio.sopas.settingseditor.model;

import de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.utils.HubAddress;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.adapters.XmlAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public abstract class Cola2SettingsModel extends SettingsModel
{
  /**
   * Writes the hub address property to XML as its int array of sub-addresses, and rebuilds it on
   * reading with HubAddress.create, passing 0 as the first argument.
   */
  private static class HubAddressAdapter extends XmlAdapter<int[], ObjectProperty<HubAddress>>
  {
    @Override
    public ObjectProperty<HubAddress> unmarshal(int[] v) throws Exception
    {
      return new SimpleObjectProperty<>(HubAddress.create(0, v));
    }

    @Override
    public int[] marshal(ObjectProperty<HubAddress> v) throws Exception
    {
      // The property must hold a non-null address when it is written, because its value is
      // dereferenced here.
      return v.get().getSubAddresses();
    }
  }

  @XmlAttribute(name = "hubAddress", required = true)
  @XmlJavaTypeAdapter(HubAddressAdapter.class)
  private final ObjectProperty<HubAddress> m_hubAddressProperty = new SimpleObjectProperty<>(HubAddress.ROOT_ADDRESS);

  @XmlAttribute(name = "colaAddressingMode", required = true)
  @XmlJavaTypeAdapter(ColaAddressingModeAdapter.class)
  private final ObjectProperty<ColaAddressingMode> m_colaAddressingModeProperty = new SimpleObjectProperty<>(ColaAddressingMode.BY_INDEX);

  @XmlAttribute(name = "byteOrder", required = true)
  @XmlJavaTypeAdapter(ByteOrderAdapter.class)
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

  @Override
  public boolean isCola2Variant()
  {
    return true;
  }

  @Override
  public Cola2SettingsModel toCola2Variant()
  {
    return this;
  }

  public boolean isCola2TCPVariant()
  {
    return false;
  }

  /**
   * Returns null at this level, so callers must check isCola2TCPVariant before using the result.
   */
  public Cola2TCPSettingsModel toCola2TCPVariant()
  {
    return null;
  }

  /**
   * These empty subclasses bind the generic ObjectPropertyXmlAdapter to one value type each,
   * because the annotation takes a class literal, and a class literal cannot carry a type
   * argument.
   */
  private static class ColaAddressingModeAdapter extends ObjectPropertyXmlAdapter<ColaAddressingMode>
  {
  }

  private static class ByteOrderAdapter extends ObjectPropertyXmlAdapter<ByteOrder>
  {
  }
}
