/*
 * Holds the Cola serial-line connection settings as JavaFX properties, on top of the shared Cola
 * fields inherited from ColaSettingsModel. JAXB reads and writes these properties as attributes of
 * a ColaSerialSettingsModel element. Each setting has a property accessor for binding, plus a
 * plain getter and setter over the same property, so a change made through either is seen by both.
 * The SiLink wake-up flag is stored as an OnOff value for XML but offered to callers as a boolean.
 * The variant overrides let code holding a base type detect this class and get it back typed
 * without a cast.
 */
package de.galrivio.sopas.settingseditor.model;

import de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter;
import de.galrivio.sopas.one.toolkit.fx.jaxb.StringPropertyXmlAdapter;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "ColaSerialSettingsModel")
public final class ColaSerialSettingsModel extends ColaSettingsModel
{
  /**
   * Observable list of port names for callers to fill and read. It has no XmlAttribute, unlike the
   * fields below, so it is not written out with them.
   */
  private final ObservableList<String> m_serialsPorts = FXCollections.observableArrayList();

  /**
   * No initial value is given, so the port is null until it is set or read from XML.
   */
  @XmlAttribute(name = "serialPort", required = true)
  @XmlJavaTypeAdapter(value = StringPropertyXmlAdapter.class)
  private final StringProperty m_serialPortProperty = new SimpleStringProperty();

  /**
   * Defaults to 115200; together with the next three fields this gives 8 data bits, no parity and
   * 1 stop bit until changed.
   */
  @XmlAttribute(name = "baudrate", required = true)
  @XmlJavaTypeAdapter(value = BaudrateAdapter.class)
  private final ObjectProperty<Baudrate> m_baudrateProperty = new SimpleObjectProperty<>(Baudrate._115200);

  @XmlAttribute(name = "databits", required = true)
  @XmlJavaTypeAdapter(value = DatabitsAdapter.class)
  private final ObjectProperty<Databits> m_databitsProperty = new SimpleObjectProperty<>(Databits._8);

  @XmlAttribute(name = "parity", required = true)
  @XmlJavaTypeAdapter(value = ParityAdapter.class)
  private final ObjectProperty<Parity> m_parityProperty = new SimpleObjectProperty<>(Parity.NONE);

  @XmlAttribute(name = "stopbits", required = true)
  @XmlJavaTypeAdapter(value = StopbitsAdapter.class)
  private final ObjectProperty<Stopbits> m_stopbitsProperty = new SimpleObjectProperty<>(Stopbits._1);

  /**
   * Default OFF; setSiLinkWeakup and isSiLinkWeakup translate between this OnOff value and a
   * boolean.
   */
  @XmlAttribute(name = "siLinkWeakup", required = true)
  @XmlJavaTypeAdapter(value = OnOffAdapter.class)
  private final ObjectProperty<OnOff> m_siLinkWeakupProperty = new SimpleObjectProperty<>(OnOff.OFF);

  public ObservableList<String> getSerialPorts()
  {
    return m_serialsPorts;
  }

  public StringProperty serialPortProperty()
  {
    return m_serialPortProperty;
  }

  public void setSerialPort(String serialPort)
  {
    m_serialPortProperty.set(serialPort);
  }

  public String getSerialPort()
  {
    return m_serialPortProperty.get();
  }

  public ObjectProperty<Baudrate> baudrateProperty()
  {
    return m_baudrateProperty;
  }

  public void setBaudrate(Baudrate baudrate)
  {
    m_baudrateProperty.set(baudrate);
  }

  public Baudrate getBaudrate()
  {
    return m_baudrateProperty.get();
  }

  public ObjectProperty<Databits> databitsProperty()
  {
    return m_databitsProperty;
  }

  public void setDatabits(Databits databits)
  {
    m_databitsProperty.set(databits);
  }

  public Databits getDatabits()
  {
    return m_databitsProperty.get();
  }

  public ObjectProperty<Parity> parityProperty()
  {
    return m_parityProperty;
  }

  public void setParity(Parity parity)
  {
    m_parityProperty.set(parity);
  }

  public Parity getParity()
  {
    return m_parityProperty.get();
  }

  public ObjectProperty<Stopbits> stopbitsProperty()
  {
    return m_stopbitsProperty;
  }

  public void setStopbits(Stopbits stopbits)
  {
    m_stopbitsProperty.set(stopbits);
  }

  public Stopbits getStopbits()
  {
    return m_stopbitsProperty.get();
  }

  public ObjectProperty<OnOff> siLinkWeakupProperty()
  {
    return m_siLinkWeakupProperty;
  }

  /**
   * Maps true to ON and false to OFF, so the property never receives null through this setter.
   */
  public void setSiLinkWeakup(boolean isSiLinkWakeup)
  {
    m_siLinkWeakupProperty.set(isSiLinkWakeup ? OnOff.ON : OnOff.OFF);
  }

  /**
   * Only ON yields true; OFF, and a null put in through siLinkWeakupProperty(), both yield false.
   */
  public boolean isSiLinkWeakup()
  {
    if (m_siLinkWeakupProperty.get() == OnOff.ON)
    {
      return true;
    }
    return false;
  }

  /**
   * Overrides the base default of false, so code holding a ColaSettingsModel can test for the
   * serial variant before calling toColaSerialVariant.
   */
  @Override
  public boolean isColaSerialVariant()
  {
    return true;
  }

  @Override
  public ColaSerialSettingsModel toColaSerialVariant()
  {
    return this;
  }

  /**
   * Empty subclasses that fix the type argument of ObjectPropertyXmlAdapter. An annotation can
   * only name a class literal, not a parameterised type, so each property type needs its own named
   * class here.
   */
  private static class BaudrateAdapter extends de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter<Baudrate>
  {
  }

  private static class DatabitsAdapter extends de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter<Databits>
  {
  }

  private static class ParityAdapter extends de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter<Parity>
  {
  }

  private static class StopbitsAdapter extends de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter<Stopbits>
  {
  }

  private static class OnOffAdapter extends de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter<OnOff>
  {
  }
}
