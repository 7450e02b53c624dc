/*
 * Scan settings for finding devices over HTTP: a set of IP addresses and a web server port,
 * written to XML with the common scan fields. The constructor is private, so instances come from
 * the Builder, which starts empty, from an address list, or as a copy of other HTTP settings.
 */
package de.galrivio.sopas.zero.api.scan.settings;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

public class HttpScanSettings extends ScanSettings {

	/**
	 * The IPv4 addresses to be scanned for devices.
	 */
	@XmlElementWrapper  (name = "inetaddresses", required = true)
	@XmlElements        (value = { @XmlElement(name = "ipaddress", type=String.class)})
	@XmlJavaTypeAdapter (value = SettingsSerializer.InetAdapter.class)
	protected Set<InetAddress>  m_ipAddresses               = new HashSet<InetAddress>();

	/**
	 * Zero by default and optional in XML, so settings without a configured port carry 0.
	 */
	@XmlAttribute(name = "webserverport", required = false)
	protected int               m_webserverPort             = 0;

	private HttpScanSettings() {
	}

	/**
	 * The backing HashSet ignores addresses already present; calling with no arguments adds
	 * nothing.
	 */
	public final void addIpAddresses(final InetAddress... addresses){
		m_ipAddresses.addAll(Arrays.asList(addresses));
	}

	/**
	 * Returns the live set, so changes made to it change these settings.
	 */
	public final Set<InetAddress> getIpAddresses() {
		return m_ipAddresses;
	}

	public final int getWebserverPort() {
		return m_webserverPort;
	}
	
	@Override
	public boolean isHttpVariant(){
		return true;
	}
	
	@Override
	public HttpScanSettings toHttpVariant(){
		return this;
	}

	 /** {@inheritDoc} **/
    @Override
    public String toString() {
        // Addresses follow in set iteration order, not the order they were added.
        final StringBuilder l_sb = new StringBuilder(super.toString());
        l_sb.append(getIpAddresses());
        return l_sb.toString();
    }

	public static final class Builder extends ScanSettings.Builder<Builder, HttpScanSettings>
	{
		public Builder() {
			super(new HttpScanSettings());
		}

		/**
		 * Duplicate addresses in the list collapse into one entry of the set.
		 */
		public Builder(final List<InetAddress> ipaddresses) {
			super(new HttpScanSettings());
			getProduct().m_ipAddresses.addAll(ipaddresses);
		}

		/**
		 * Copies port, timeouts, filter and addresses into a new product, leaving the source
		 * unchanged.
		 */
		public Builder(final HttpScanSettings httpScanSettings) {
			super(new HttpScanSettings());
			getProduct().m_webserverPort 		= httpScanSettings.getWebserverPort();
			getProduct().m_scanTimeout 			= httpScanSettings.getScanTimeout();
			getProduct().m_connectTimeout 		= httpScanSettings.getConnectTimeout();
			getProduct().m_additionalTimeout 	= httpScanSettings.getAdditionalTimeout();
			getProduct().m_deviceFilter 		= httpScanSettings.getDeviceFilter();

			getProduct().m_ipAddresses.addAll(httpScanSettings.getIpAddresses());
		}

		public Builder webserverPort(final int webserverPort) {
			getProduct().m_webserverPort = webserverPort;
			return this;
		}
	}
}
