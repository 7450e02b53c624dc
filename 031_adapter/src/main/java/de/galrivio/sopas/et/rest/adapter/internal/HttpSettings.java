package de.galrivio.sopas.et.rest.adapter.internal;

import java.net.InetAddress;

import org.apache.http.HttpHost;

/**
 * HTTP client settings.
 */
public class HttpSettings
{
	private final InetAddress m_webserverIp;
	private final int m_webserverPort;

	/**
	 * Creates a new instance with the default HTTP port: 80
	 * @param webserverIp The webserver IP address. Must not be null.
	 */
	public HttpSettings(InetAddress webserverIp)
	{
		// 80 is the standard HTTP port.
		this(webserverIp, 80);
	}

	/**
	 * Creates a new instance.
	 * @param webserverIp The webserver IP address. Must not be null.
	 * @param webserverPort The webserver port.
	 */
	public HttpSettings(InetAddress webserverIp, int webserverPort)
	{
		m_webserverIp = webserverIp;
		m_webserverPort = webserverPort;
	}

	/**
	 * Gets the web server's IP address.
	 * @return The value.
	 */
	public InetAddress getServerInetAddress()
	{
		return m_webserverIp;
	}

	/**
	 * Gets the web server's port.
	 * @return The value.
	 */
	public int getServerPort()
	{
		return m_webserverPort;
	}

	/**
	 * Gets the {@link HttpHost} here used as http target.
	 * @return The {@link HttpHost}.
	 */
	public HttpHost getHttpHost()
	{
		// A new HttpHost is built on every call from the address rather than a host name, so no
		// name lookup is involved.
		return new HttpHost(m_webserverIp, m_webserverPort);
	}

	/**
	 * Returns a string representation of this instance.
	 * @return The string representation.
	 */
	@Override
	public String toString()
	{
		return String.format("http://%s:%d", m_webserverIp.getHostAddress(), m_webserverPort);
	}
}
