/*
 * Stores the TALREVIA_TCP settings as JAXB-serialized lists and boolean properties. The
 * constructor sets the defaults, and the accessors expose the live objects for editing. copyInto
 * transfers every setting onto another instance and clones each list entry.
 */
package de.galrivio.sopas.etlogic.scanwizard.commcomponents;

import de.galrivio.sopas.etlogic.scanwizard.IPConfig;
import de.galrivio.sopas.etlogic.scanwizard.TcpPort;
import de.galrivio.sopas.one.toolkit.fx.jaxb.BooleanPropertyXmlAdapter;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.Property;
import javafx.beans.property.SimpleBooleanProperty;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Settings for the TALREVIA_TCP component: IP configs, custom ports, and whether to use the
 * standard port and discovery.
 */
@XmlRootElement(name = "TalreviaTCPComponent")
public class TalreviaTCPComponent
  extends TalreviaComponent
{
  @XmlElementWrapper(name = "ipconfigs", required = true)
  @XmlElements(value = @XmlElement(name = "ipconfig"))
  private List<IPConfig> m_ipConfigs;

  /**
   * Optional in the XML; the constructor creates the list empty.
   */
  @XmlElementWrapper(name = "customPorts", required = false)
  @XmlElements(value = @XmlElement(name = "port"))
  private final List<TcpPort> m_ports;

  /**
   * Each flag is a required attribute converted through BooleanPropertyXmlAdapter.
   */
  @XmlAttribute(name = "useStandardPort", required = true)
  @XmlJavaTypeAdapter(value = BooleanPropertyXmlAdapter.class)
  private final BooleanProperty m_useStandardPort;

  @XmlAttribute(name = "useCustomPorts", required = true)
  @XmlJavaTypeAdapter(value = BooleanPropertyXmlAdapter.class)
  private final BooleanProperty m_useCustomPorts;

  @XmlAttribute(name = "useDiscovery", required = true)
  @XmlJavaTypeAdapter(value = BooleanPropertyXmlAdapter.class)
  private final BooleanProperty m_useDiscovery;

  @XmlAttribute(name = "useCustomIp", required = true)
  @XmlJavaTypeAdapter(value = BooleanPropertyXmlAdapter.class)
  private final BooleanProperty m_useCustomIp;

  
  public final List<IPConfig> getIpConfigs()
  {
    return m_ipConfigs;
  }

  
  public final List<TcpPort> getPorts()
  {
    return m_ports;
  }

  
  public boolean isTalreviaTCPComponent()
  {
    return true;
  }

  
  public TalreviaTCPComponent toTalreviaTCPComponent()
  {
    return this;
  }

  public CommunicationComponentId getId()
  {
    return CommunicationComponentId.TALREVIA_TCP;
  }

  
  public BooleanProperty useStandardPort()
  {
    return m_useStandardPort;
  }

  
  /**
   * Declared to return Property<Boolean>, a supertype of BooleanProperty, so callers see only the
   * generic property interface.
   */
  public Property<Boolean> useCustomPorts()
  {
    return m_useCustomPorts;
  }

  
  public final BooleanProperty useDiscovery()
  {
    return m_useDiscovery;
  }

  
  public BooleanProperty useCustomIp()
  {
    return m_useCustomIp;
  }

  /**
   * Defaults: standard port and discovery on, custom ports and custom IP off, both lists empty.
   */
  public TalreviaTCPComponent()
  {
    this.m_ports = new ArrayList<TcpPort>();
    this.m_useStandardPort = new SimpleBooleanProperty(true);
    this.m_useCustomPorts = new SimpleBooleanProperty(false);
    this.m_useDiscovery = new SimpleBooleanProperty(true);
    this.m_useCustomIp = new SimpleBooleanProperty(false);

    this.m_ipConfigs = new ArrayList<IPConfig>();
  }

  /**
   * Copies the shared settings through the superclass chain first. Each target list is then
   * refilled with clone() of every source entry, so the target does not hold the source's element
   * objects. Each flag is set on the target's existing property, so its bindings and listeners
   * stay attached. Clearing first stops a repeated copy from leaving duplicates.
   */
  public void copyInto(TalreviaTCPComponent _into)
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
    _into.m_useDiscovery.set(this.m_useDiscovery.get());
    _into.m_useCustomIp.set(this.m_useCustomIp.get());
    _into.m_useStandardPort.set(this.m_useStandardPort.get());
    _into.m_useCustomPorts.set(this.m_useCustomPorts.get());
  }
}
