/*
 * Holds the address and port of an HTTP web server, read from XML through JAXB with an InetAddress
 * adapter, or mapped by Jackson. createURI turns relative paths into full http URIs against that
 * server. Builders fill the two fields from a host string, an InetAddress or another instance.
 * verify then demands a non-null address and a positive port. equals and hashCode combine the base
 * Settings result with both fields, and main writes an XSD through the cached context.
 */
package de.galrivio.sopas.scl.sopasair;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;

import de.galrivio.sopas.scl.InetAddressXmlAdapter;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.NetworkUtil;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

@XmlRootElement(name = "HttpSettings")
@JsonTypeName("HttpSettings")
public class HttpSettings extends Settings {
	/**
	 * Created on the first getContext call and reused afterwards.
	 */
	private static JAXBContext ms_context;

	static {
		ms_context = null;
	}
	
	@XmlAttribute(name = "webserverAddress", required = true)
	@JsonProperty("webserverAddress")
	@XmlJavaTypeAdapter(InetAddressXmlAdapter.class)
	private InetAddress m_webserverAddress;
	
	@XmlAttribute(name = "webserverport", required = true)
	@JsonProperty("webserverport")
	private int m_webserverPort;
	
	/**
	 * Instances come only from the Builder or from JAXB.
	 */
	private HttpSettings() {}
	
	public InetAddress getWebserverAddress() {
		return m_webserverAddress;
	}

	public int getWebserverPort() {
		return m_webserverPort;
	}
	
	@Override
	@JsonIgnore
	public boolean isHttpVariant() {
		return true;
	}
	
	@Override
	@JsonIgnore
	public HttpSettings toHttpVariant() {
		return this;
	}
	
	@JsonIgnore
	public URI createURI(String url) {
		return URI.create(new StringBuilder(
				"http://").append(NetworkUtil.toUrlHost(m_webserverAddress)).
				append(":").append(m_webserverPort).append("/").
				append((url.startsWith("/") ? url.substring(1) : url)).toString());
	}
	
	public void verify() {
		super.verify();
		// The address is null when the string builder's name lookup failed.
		if(m_webserverAddress == null) {
			throw new IllegalArgumentException("Webserver address not specified.");
		}
		// Zero and negative ports are rejected.
		if(m_webserverPort <= 0) {
			throw new IllegalArgumentException(new StringBuilder("Invalid webserver port: ").
					append(m_webserverPort).toString());
		}
	}
	
	@Override
	public int hashCode() {
		// Multiplies by 19, then 31, between the terms; a null address throws
		// NullPointerException.
		int l_ret = super.hashCode();
		l_ret *= 19;
		l_ret += m_webserverAddress.hashCode();
		
		l_ret *= 31;
		l_ret += m_webserverPort;
		
		return l_ret;
	}
	
	@Override 
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if(obj == null) {
			return false;
		}
		// Different hashes rule out equality early, before the field comparison runs.
		if( obj instanceof HttpSettings && hashCode() == obj.hashCode())
		{
			if(super.equals(obj) && m_webserverAddress.equals(((HttpSettings)obj).m_webserverAddress) &&
					m_webserverPort == ((HttpSettings)obj).m_webserverPort) {
				return true;
			}
			return false;
		} else {
			return false;
		}
	}
	
	public static final class Builder extends Settings.Builder<HttpSettings.Builder, HttpSettings> {
		private static final Logger LOG = Logger.getLogger(HttpSettings.class.getName());
		
		/**
		 * The port is assigned before the lookup, so it survives a failed resolution; getByName
		 * may query DNS for a host name, and on failure the address stays null and only a warning
		 * is logged.
		 */
		public Builder(String ipAddress, int port) {
			super(new HttpSettings());
			try {
				getProduct().m_webserverPort = port;
				getProduct().m_webserverAddress = InetAddress.getByName(ipAddress);
			} catch (UnknownHostException e) {
				LOG.log(Level.WARNING, new StringBuilder("Unable to get InetAddress by ").append(ipAddress).
						append("! InetAddress will be null!").toString());
			}
		}
		
		public Builder(InetAddress address, int port) {
			super(new HttpSettings());
			getProduct().m_webserverAddress = address;
			getProduct().m_webserverPort = port;
		}
		
		/**
		 * Copies only the address and port from the given instance.
		 */
		public Builder(HttpSettings settings) {
			super(new HttpSettings());
			getProduct().m_webserverAddress = settings.getWebserverAddress();
			getProduct().m_webserverPort = settings.getWebserverPort();
		}
	}
	
	private static JAXBContext getContext() throws JAXBException {
		if (ms_context == null) {
			ms_context = JAXBContext.newInstance(HttpSettings.class);
		}
		return ms_context;
	}
	
	private static void createSchema() throws IOException, JAXBException {		
		getContext().generateSchema(new SchemaOutputResolver() {
			public Result createOutput(String namespaceUri,
					String suggestedFileName) throws IOException {
				// Always writes HttpSettings.xsd in the current working directory, whatever name
				// is suggested.
				return new StreamResult(new File(".", "HttpSettings.xsd"));
			}
		});
	}
	
	//FOR SCHEMA GENERATION
	public static void main(String[] args) throws IOException, JAXBException {
		createSchema();
	}
}
