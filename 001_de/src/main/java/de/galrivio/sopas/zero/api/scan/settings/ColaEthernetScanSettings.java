/*
 * Adds three values to the COLA settings: a set of target IP addresses, a set of ports and an HTTP
 * flag that defaults to true. The sets are stored as JAXB elements and the flag as an attribute.
 * The instance methods append to the sets, while the Builder methods replace their contents. The
 * variant checks report the Ethernet kind and, unless a subclass overrides them, deny the TCP and
 * AutoIP kinds by returning false and null.
 */
package de.galrivio.sopas.zero.api.scan.settings;

import de.galrivio.sopas.scl.ColaDialect;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * This class contains properties for the types of sensors found by COLA ethernet connections.<br>
 *
 */
public abstract class ColaEthernetScanSettings extends ColaScanSettings
{
  /**
   * Written as an inetaddresses element that holds one ipaddress string per address, converted by
   * InetAdapter.
   */
  @XmlElementWrapper(name = "inetaddresses", required = true)
  @XmlElements(
               {@XmlElement(name = "ipaddress", type = String.class)})
  @XmlJavaTypeAdapter(SettingsSerializer.InetAdapter.class)
  protected Set<InetAddress> m_ipAddresses;
  @XmlElementWrapper(name = "ports", required = true)
  @XmlElements(
               {@XmlElement(name = "port", type = Integer.class)})
  protected Set<Integer> m_ports;
  @XmlAttribute(name = "useHttp", required = true)
  protected boolean m_useHttp;

  public ColaEthernetScanSettings()
  {
    // Hash sets drop duplicates and keep no order: adding the same address twice leaves one entry.
    m_ipAddresses = new HashSet<InetAddress>();
    m_ports = new HashSet<Integer>();
    m_useHttp = true;
  }

  /**
   * Appends to the current addresses; a null array makes Arrays.asList throw NullPointerException.
   */
  public final void addIpAddresses(InetAddress... addresses)
  {
    m_ipAddresses.addAll(Arrays.asList(addresses));
  }

  public final void addPorts(Integer... ports)
  {
    m_ports.addAll(Arrays.asList(ports));
  }

  public final Set<InetAddress> getIpAddresses()
  {
    // Returns the live set, so changes a caller makes to it change these settings.
    return m_ipAddresses;
  }

  public final Set<Integer> getPorts()
  {
    return m_ports;
  }

  public final boolean isUseHttp()
  {
    return m_useHttp;
  }

  @Override
  public boolean isColaEthernetVariant()
  {
    return true;
  }

  @Override
  public ColaEthernetScanSettings toColaEthernetVariant()
  {
    return this;
  }

  public boolean isColaTCPVariant()
  {
    return false;
  }

  /**
   * Returns null here, so call isColaTCPVariant before using the result.
   */
  public ColaTCPScanSettings toColaTCPVariant()
  {
    return null;
  }

  public boolean isAutoIPVariant()
  {
    return false;
  }

  public AutoIPScanSettings toAutoIPVariant()
  {
    return null;
  }

  public static class Builder<B extends Builder<B, P>, P extends ColaEthernetScanSettings> extends ColaScanSettings.Builder<Builder<B, P>, P>
  {
    Builder(P settings, ColaDialect dialect)
    {
      super(settings, dialect);
    }

    public B ipAdresses(InetAddress... ipAddresses)
    {
      // Clearing first makes this a replace, unlike addIpAddresses: ipAdresses(a) then
      // ipAdresses(b) leaves only b.
      getProduct().m_ipAddresses.clear();

      for (int i = 0; i < ipAddresses.length; i++)
      {
        getProduct().m_ipAddresses.add(ipAddresses[i]);
      }

      return (B) this;
    }

    public B ports(Integer... ports)
    {
      // Same replace rule as for addresses: earlier ports are dropped before the new ones are
      // added.
      getProduct().m_ports.clear();

      for (int i = 0; i < ports.length; i++)
      {
        getProduct().m_ports.add(ports[i]);
      }

      return (B) this;
    }

    public B useHttp(boolean useHttp)
    {
      getProduct().m_useHttp = useHttp;
      return (B) this;
    }
  }

}
