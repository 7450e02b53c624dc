/*
 * Reads the user's proxy preferences once, when the object is built, into a snapshot that callers
 * query through getters. A single stored server address and port feed both the HTTP and HTTPS
 * settings, while separate flags enable each scheme. Further flags select the system proxy or a
 * custom proxy and switch on an exclusion list. The hasHttpProxy and hasHttpsProxy checks test
 * only whether a usable address and port were stored, independent of the enable flags.
 */
package de.galrivio.sopas.etlogic.tasks.proxy;

import de.galrivio.sopas.preferences.ETPrefs;
import de.galrivio.sopas.preferences.converter.NumberConverter;

import java.util.Arrays;
import java.util.List;

public class ProxyConfiguration {
	private boolean m_isCustomProxyEnabled;

	private boolean m_isHttpProxyEnabled;
	private String m_httpProxyAddress;
	private int m_httpProxyPort;

	private boolean m_isHttpsProxyEnabled;
	private String m_httpsProxyAddress;
	private int m_httpsProxyPort;

	private boolean m_useSystemProxy;

	private boolean m_isNoProxyListEnabled;
	private List<String> m_noProxyList;

	/**
	 * Creates a preferences based proxy configuration
	 */
	public ProxyConfiguration() {
		// Each boolean preference defaults to "false" when unset, and Boolean.valueOf gives false
		// for any text other than a case-insensitive "true".
		m_isCustomProxyEnabled = Boolean.valueOf(ETPrefs.getUserSetting("Proxy/Custom/Selected", Boolean.FALSE.toString()));

		m_isHttpProxyEnabled = Boolean.valueOf(ETPrefs.getUserSetting("Proxy/Custom/Type/Http", Boolean.FALSE.toString()));
		String l_proxyServerAddress = ETPrefs.getUserSetting("Proxy/Custom/Server/Address", null);
		m_httpProxyAddress = l_proxyServerAddress;
		m_httpsProxyAddress = l_proxyServerAddress;

		Number l_proxyServerPortNumber = ETPrefs.getUserSetting("Proxy/Custom/Server/Port", null, new NumberConverter<>());
		// A missing or out-of-range port becomes -1. For example, a stored 70000 fails isValidPort
		// and turns into -1, so both hasHttpProxy and hasHttpsProxy later report false.
		int l_proxyServerPort = l_proxyServerPortNumber != null && isValidPort(l_proxyServerPortNumber.intValue())
				? l_proxyServerPortNumber.intValue()
				: -1;
		m_httpProxyPort = l_proxyServerPort;
		m_httpsProxyPort = l_proxyServerPort;

		m_isHttpsProxyEnabled = Boolean.valueOf(ETPrefs.getUserSetting("Proxy/Custom/Type/Https", Boolean.FALSE.toString()));

		m_useSystemProxy = Boolean.valueOf(ETPrefs.getUserSetting("Proxy/System/Selected", Boolean.FALSE.toString()));

		m_isNoProxyListEnabled = Boolean.valueOf(ETPrefs.getUserSetting("Proxy/Exclusion/Selected", Boolean.FALSE.toString()));
		// Entries are split on semicolons, and Arrays.asList returns a fixed-size list, so callers
		// cannot add or remove entries.
		m_noProxyList = Arrays.asList(ETPrefs.getUserSetting("Proxy/Exclusion/Addresses", "").split(";"));
	}

	public boolean isCustomProxyEnabled() {
		return m_isCustomProxyEnabled;
	}

	public boolean isHttpProxyEnabled() {
		return m_isHttpProxyEnabled;
	}

	public boolean hasHttpProxy() {
		// Usable only with a non-blank address and a port in 1..65535. The isHttpProxyEnabled flag
		// is not consulted here.
		if (m_httpProxyAddress == null || m_httpProxyAddress.trim().isEmpty() || !isValidPort(m_httpProxyPort)) {
			return false;
		}
		return true;
	}

	public String getHttpProxyAddress() {
		return m_httpProxyAddress;
	}

	public int getHttpProxyPort() {
		return m_httpProxyPort;
	}

	public boolean isHttpsProxyEnabled() {
		return m_isHttpsProxyEnabled;
	}

	public boolean hasHttpsProxy() {
		if (m_httpsProxyAddress == null || !isValidPort(m_httpsProxyPort)) {
			return false;
		}
		return true;
	}

	public String getHttpsProxyAddress() {
		return m_httpsProxyAddress;
	}

	public int getHttpsProxyPort() {
		return m_httpsProxyPort;
	}

	public boolean isSystemProxyEnabled() {
		return m_useSystemProxy;
	}

	public boolean isNoProxyListEnabled() {
		return m_isNoProxyListEnabled;
	}

	public List<String> getNoProxyList() {
		return m_noProxyList;
	}

	private static boolean isValidPort(int port) {
		// Accepts 1 through 65535 inclusive. Zero, negatives and the -1 stored for a missing port
		// all fail.
		if (port <= 0 || port > 65535) {
			return false;
		}
		return true;
	}
}
