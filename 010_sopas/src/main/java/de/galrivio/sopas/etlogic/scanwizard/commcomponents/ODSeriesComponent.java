/*
 * Holds the serial-line settings for the OD_SERIES connection: a list of serial ports, a list of
 * baud rates, and data bits, parity and stop bits as object properties. JAXB writes the lists as
 * wrapped elements and the three line settings as attributes. The attributes go through the
 * private adapter subclasses at the end, which give ObjectPropertyXmlAdapter a concrete type
 * argument, since a class literal in an annotation cannot carry one. copyInto transfers all of
 * this onto another instance.
 */
package de.galrivio.sopas.etlogic.scanwizard.commcomponents;

import de.galrivio.sopas.etlogic.scanwizard.SerialPort;
import de.galrivio.sopas.one.toolkit.fx.jaxb.ObjectPropertyXmlAdapter;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleObjectProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "ODSeriesComponent")
public class ODSeriesComponent
  extends CommunicationComponent
{
  @XmlElementWrapper(name = "serialports", required = true)
  @XmlElements(value = @XmlElement(name = "serialport"))
  private List<SerialPort> m_serialPorts;

  @XmlElementWrapper(name = "baudrates", required = true)
  @XmlElements(value = @XmlElement(name = "baudrate"))
  private List<Baudrate> m_baudrates;

  @XmlAttribute(name = "databits", required = true)
  @XmlJavaTypeAdapter(value = DatabitsAdapter.class)
  private final ObjectProperty<Databits> m_databits;

  @XmlAttribute(name = "parity", required = true)
  @XmlJavaTypeAdapter(value = ParityAdapter.class)
  private final ObjectProperty<Parity> m_parity;

  @XmlAttribute(name = "stopbits", required = true)
  @XmlJavaTypeAdapter(value = StopbitsAdapter.class)
  private final ObjectProperty<Stopbits> m_stopbits;

  /**
   * Defaults: 8 data bits, no parity, 1 stop bit, and empty port and baud rate lists.
   */
  public ODSeriesComponent()
  {
    this.m_serialPorts = new ArrayList<SerialPort>();
    this.m_baudrates = new ArrayList<Baudrate>();
    this.m_databits = new SimpleObjectProperty<Databits>(Databits._8);
    this.m_parity = new SimpleObjectProperty<Parity>(Parity.NONE);
    this.m_stopbits = new SimpleObjectProperty<Stopbits>(Stopbits._1);
  }

  /**
   * Adds the given ports to the fresh list rather than keeping the caller's list, so later
   * additions or removals on either list do not affect the other. A null argument throws
   * NullPointerException from addAll.
   */
  public ODSeriesComponent(List<SerialPort> _serialPorts)
  {
    this();
    this.m_serialPorts.addAll(_serialPorts);
  }

  
  public CommunicationComponentId getId()
  {
    return CommunicationComponentId.OD_SERIES;
  }

  
  public boolean isODSeriesComponent()
  {
    return true;
  }

  
  public ODSeriesComponent toODSeriesComponent()
  {
    return this;
  }

  
  /**
   * Returns the live list, so edits go straight into the component.
   */
  public List<SerialPort> getSerialPorts()
  {
    return this.m_serialPorts;
  }

  
  public List<Baudrate> getBaudrates()
  {
    return this.m_baudrates;
  }

  
  public ObjectProperty<Databits> databits()
  {
    return m_databits;
  }

  
  public ObjectProperty<Parity> parity()
  {
    return m_parity;
  }

  
  public ObjectProperty<Stopbits> stopbits()
  {
    return m_stopbits;
  }

  /**
   * Unlike the TCP components, the lists are copied shallowly: the target gets the same SerialPort
   * and Baudrate objects, not clones. Clearing first keeps repeated copies from piling up entries.
   */
  public void copyInto(ODSeriesComponent _into)
  {
    super.copyInto(_into);

    _into.m_serialPorts.clear();
    _into.m_serialPorts.addAll(this.m_serialPorts);

    _into.m_baudrates.clear();
    _into.m_baudrates.addAll(this.m_baudrates);

    _into.m_databits.set(this.m_databits.get());
    _into.m_parity.set(this.m_parity.get());
    _into.m_stopbits.set(this.m_stopbits.get());
  }

  
  /**
   * Joins each port's toString with ", " between entries; ports p1 and p2 give ports='p1, p2'.
   */
  public String toString() {
    StringBuffer l_buf = new StringBuffer();
    for (SerialPort l_port : this.m_serialPorts) {
      l_buf.append(l_port);
      if (this.m_serialPorts.indexOf(l_port) < this.m_serialPorts.size() - 1) {
        l_buf.append(", ");
      }
    }

    return "[ODSeriesComponent: selected=" + isSelected() + ", ports='" + l_buf.toString() + "']";
  }

  private static class DatabitsAdapter extends ObjectPropertyXmlAdapter<Databits>
  {
  }
  private static class ParityAdapter extends ObjectPropertyXmlAdapter<Parity> {
  }
  private static class StopbitsAdapter extends ObjectPropertyXmlAdapter<Stopbits> {
  }
}
