/*
 * Base settings for a COLA 2 scan over Ethernet: target addresses, ports, and SSL and HTTP flags,
 * all mapped to XML through JAXB annotations. The direct add methods append to the sets, while the
 * builder methods replace their contents. The generic builder keeps its concrete subclass type
 * through chained calls.
 */
package de.galrivio.sopas.zero.api.scan.settings;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public abstract class Cola2EthernetScanSettings extends Cola2ScanSettings {

    /**
     * JAXB writes each address as an ipaddress element inside an inetaddresses wrapper, converting
     * through SettingsSerializer.InetAdapter. Because this is a HashSet, a repeated address is
     * kept once and insertion order is not kept.
     */
    @XmlElementWrapper(name = "inetaddresses", required = true)
    @XmlElements(value = {@XmlElement(name = "ipaddress", type = String.class)})
    @XmlJavaTypeAdapter(SettingsSerializer.InetAdapter.class)
    protected final Set<InetAddress> m_ipAddresses = new HashSet<InetAddress>();

    @XmlElementWrapper(name = "ports", required = true)
    @XmlElements(value = {@XmlElement(name = "port", type = Integer.class)})
    protected final Set<Integer> m_ports = new HashSet<Integer>();

    /**
     * SSL is off and HTTP is on by default until the builder changes them.
     */
    @XmlAttribute(name = "sslEnabled", required = true)
    protected Boolean m_sslEnabled = false;

    @XmlAttribute(name = "useHttp", required = true)
    protected boolean m_useHttp = true;

    /**
     * Appends to the existing set; an address already present is ignored.
     */
    public final void addIpAddresses(final InetAddress... addresses) {
        m_ipAddresses.addAll(Arrays.asList(addresses));
    }

    public final void addPorts(final Integer... ports) {
        m_ports.addAll(Arrays.asList(ports));
    }

    /**
     * Returns the field itself, so changes made through the returned set alter these settings.
     */
    public final Set<InetAddress> getIpAddresses() {
        return m_ipAddresses;
    }

    public final Set<Integer> getPorts() {
        return m_ports;
    }

    public final boolean isUseHttp() {
        return m_useHttp;
    }

    @Override
    public boolean isColaEthernetVariant() {
        return true;
    }

    public boolean isSSLEnabled(){
        return m_sslEnabled;
    }

    /**
     * Ethernet settings are not the COLA 2 TCP variant, so the paired conversion returns null.
     */
    @Override
    public boolean isCola2TCPVariant(){
        return false;
    }

    @Override
    public Cola2TCPScanSettings toCola2TCPVariant(){
        return null;
    }

    /**
     * B is the concrete builder type and P the settings product. The cast to B in each setter lets
     * a chain such as ports(...).sslEnabled(...) keep the subclass builder type.
     */
    public static class Builder<B extends Cola2EthernetScanSettings.Builder<B, P>, P extends Cola2EthernetScanSettings> extends Cola2ScanSettings.Builder<Cola2EthernetScanSettings.Builder<B, P>, P> {
        Builder(final P settings) {
            super(settings);
        }

        public B ipAdresses(final InetAddress... addresses) {
            // Clears first, so calling ipAdresses twice keeps only the second call's addresses;
            // calling it with no arguments leaves the set empty.
            getProduct().m_ipAddresses.clear();
            for (int i = 0; i < addresses.length; i++) {
                getProduct().m_ipAddresses.add(addresses[i]);
            }
            return (B) this;
        }

        /** replaces the previously set ports */
        public B ports(final Integer... ports) {
            getProduct().m_ports.clear();
            for (int i = 0; i < ports.length; i++) {
                getProduct().m_ports.add(ports[i]);
            }
            return (B) this;
        }

        public B sslEnabled(final boolean sslEnabled) {
            getProduct().m_sslEnabled = sslEnabled;
            return (B) this;
        }

        public B useHttp(final boolean useHttp) {
            getProduct().m_useHttp = useHttp;
            return (B) this;
        }

    }
}
