/*
 * Holds the Ethernet CoLa connection settings as JavaFX properties and lists that JAXB reads and
 * writes as the ColaTcpComponent element. The constructor sets the defaults, and the getters hand
 * out the live lists and properties for editing. copyInto transfers every setting onto another
 * instance and clones each list entry. The type-test and cast overrides let code holding a
 * CommunicationComponent reach this class without instanceof.
 */
package de.galrivio.sopas.etlogic.scanwizard.commcomponents;

import de.galrivio.sopas.etlogic.scanwizard.IPConfig;
import de.galrivio.sopas.etlogic.scanwizard.TcpPort;
import de.galrivio.sopas.one.toolkit.fx.jaxb.BooleanPropertyXmlAdapter;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlRootElement(name = "ColaTcpComponent")
public class ColaTCPComponent
  extends ColaComponent
{
  /**
   * getIpConfigs returns this list directly, and copyInto clears and refills the target's list
   * instead of assigning a new one.
   */
  @XmlElementWrapper(name = "ipconfigs", required = true)
  @XmlElements(value = @XmlElement(name = "ipconfig"))
  private List<IPConfig> m_ipConfigs;

  /**
   * Each boolean flag is written as a required XML attribute through BooleanPropertyXmlAdapter,
   * which converts between the property and the attribute value.
   */
  @XmlAttribute(name = "useAutoIp", required = true)
  @XmlJavaTypeAdapter(value = BooleanPropertyXmlAdapter.class)
  private final BooleanProperty m_useAutoIp;

  @XmlAttribute(name = "useCustomIp", required = true)
  @XmlJavaTypeAdapter(value = BooleanPropertyXmlAdapter.class)
  private final BooleanProperty m_useCustomIp;

  @XmlAttribute(name = "port2111", required = true)
  @XmlJavaTypeAdapter(value = BooleanPropertyXmlAdapter.class)
  private final BooleanProperty m_usePort2111;

  @XmlAttribute(name = "port2112", required = true)
  @XmlJavaTypeAdapter(value = BooleanPropertyXmlAdapter.class)
  private final BooleanProperty m_usePort2112;

  @XmlAttribute(name = "port2122", required = true)
  @XmlJavaTypeAdapter(value = BooleanPropertyXmlAdapter.class)
  private final BooleanProperty m_usePort2122;

  @XmlAttribute(name = "useCustomPorts", required = true)
  @XmlJavaTypeAdapter(value = BooleanPropertyXmlAdapter.class)
  private final BooleanProperty m_useCustomPorts;

  /**
   * Optional in the XML, unlike the flag attributes; the constructor creates the list empty.
   */
  @XmlElementWrapper(name = "customPorts", required = false)
  @XmlElements(value = @XmlElement(name = "port"))
  private final List<TcpPort> m_ports;

  @XmlAttribute(name = "useCustomPortsCola2", required = true)
  @XmlJavaTypeAdapter(value = BooleanPropertyXmlAdapter.class)
  private final BooleanProperty m_useCustomPortsCola2;

  /**
   * Second custom port list, paired with the useCustomPortsCola2 flag; it reuses the element name
   * port inside its own customPortsCola2 wrapper.
   */
  @XmlElementWrapper(name = "customPortsCola2", required = false)
  @XmlElements(value = @XmlElement(name = "port"))
  private final List<TcpPort> m_portsCola2;

  @XmlAttribute(name = "useHttp", required = true)
  @XmlJavaTypeAdapter(value = BooleanPropertyXmlAdapter.class)
  private final BooleanProperty m_useHttp;

  
  /**
   * Returns the live list, so callers add or remove entries directly; no copy is made.
   */
  public final List<IPConfig> getIpConfigs()
  {
    return m_ipConfigs;
  }

  
  public final List<TcpPort> getPorts()
  {
    return m_ports;
  }

  
  public final List<TcpPort> getPortsCola2()
  {
    return m_portsCola2;
  }

  
  public final BooleanProperty useAutoIpProperty()
  {
    return m_useAutoIp;
  }

  
  public BooleanProperty useCustomIp()
  {
    return m_useCustomIp;
  }

  
  public BooleanProperty usePort2111()
  {
    return m_usePort2111;
  }

  
  public BooleanProperty usePort2112()
  {
    return m_usePort2112;
  }

  
  public BooleanProperty usePort2122()
  {
    return m_usePort2122;
  }

  
  public BooleanProperty useCustomPorts()
  {
    return m_useCustomPorts;
  }

  
  public BooleanProperty useCustomPortsCola2()
  {
    return m_useCustomPortsCola2;
  }

  
  public final BooleanProperty useHttpProperty()
  {
    return m_useHttp;
  }

  /**
   * Defaults: all three fixed ports, auto IP and HTTP on; custom IP and both custom port modes
   * off; all lists empty. The final fields have no initializers, so they must be assigned here.
   */
  public ColaTCPComponent()
  {
    this.m_usePort2111 = new SimpleBooleanProperty(true);
    this.m_usePort2112 = new SimpleBooleanProperty(true);
    this.m_usePort2122 = new SimpleBooleanProperty(true);
    this.m_useCustomPorts = new SimpleBooleanProperty(false);
    this.m_ports = new ArrayList<TcpPort>();
    this.m_useCustomPortsCola2 = new SimpleBooleanProperty(false);

    this.m_portsCola2 = new ArrayList<TcpPort>();
    this.m_useAutoIp = new SimpleBooleanProperty(true);
    this.m_useCustomIp = new SimpleBooleanProperty(false);

    this.m_useHttp = new SimpleBooleanProperty(true);
    this.m_ipConfigs = new ArrayList<IPConfig>();
  }

  
  @Override
  public CommunicationComponentId getId()
  {
    return CommunicationComponentId.COLA_ETHERNET;
  }

  /**
   * Copies the shared settings through the superclass first. Each target list is then refilled
   * with clone() of every source entry, so the target does not hold the source's element objects.
   * Flags are copied by value with set, so the target keeps its own property objects and whatever
   * is bound to or listening on them. Clearing first matters: without it, copying twice would
   * leave duplicate entries.
   */
  public void copyInto(ColaTCPComponent _into)
  {
    super.copyInto(_into);

    _into.m_ipConfigs.clear();
    for (IPConfig l_config : this.m_ipConfigs) {
      _into.m_ipConfigs.add(l_config.clone());
    }
    _into.m_ports.clear();
    for (TcpPort l_tcpPort : this.m_ports) {
      _into.m_ports.add(l_tcpPort.clone());
    }
    _into.m_portsCola2.clear();
    for (TcpPort l_tcpPort : this.m_portsCola2) {
      _into.m_portsCola2.add(l_tcpPort.clone());
    }
    _into.m_useAutoIp.set(this.m_useAutoIp.get());
    _into.m_useCustomIp.set(this.m_useCustomIp.get());
    _into.m_usePort2111.set(this.m_usePort2111.get());
    _into.m_usePort2112.set(this.m_usePort2112.get());
    _into.m_usePort2122.set(this.m_usePort2122.get());
    _into.m_useCustomPorts.set(this.m_useCustomPorts.get());
    _into.m_useCustomPortsCola2.set(this.m_useCustomPortsCola2.get());
    _into.m_useHttp.set(this.m_useHttp.get());
  }

  
  @Override
  public boolean isColaTcpComponent()
  {
    return true;
  }

  
  @Override
  public ColaTCPComponent toColaTcpComponent() {
    return this;
  }

  
  /**
   * Joins the IP config labels with ", " between entries; configs labelled A and B give
   * ipAddress='A, B', and an empty list gives ipAddress=''.
   */
  @Override
  public String toString() {
    StringBuffer l_buf = new StringBuffer();
    for (IPConfig l_config : this.m_ipConfigs) {
      l_buf.append(l_config.getLabel());
      if (this.m_ipConfigs.indexOf(l_config) < this.m_ipConfigs.size() - 1) {
        l_buf.append(", ");
      }
    }

    return "[ColaTCPComponent: selected=" + isSelected() + ", autoIP=" + this.m_useAutoIp.get() + ", ipAddress='" + l_buf.toString() + "']";
  }
}
