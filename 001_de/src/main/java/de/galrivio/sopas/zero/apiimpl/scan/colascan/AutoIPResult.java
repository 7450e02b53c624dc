/*
 * Builds a standalone copy of another IAutoIPResult. Reachability, beep flag, name, MAC address,
 * host address and sensor properties are read once in the constructor and then returned unchanged
 * by the getters.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Properties;

public class AutoIPResult implements IAutoIPResult{

	private Properties m_sensorProperties;
	private boolean m_isReachable;
	private boolean m_isBeepSupported;
	private String m_name;
	private MacAddress m_macAddress;
	private InetAddress m_inetAddress;
	
	public AutoIPResult(IAutoIPResult other){
		m_isBeepSupported = other.isBeepSupported();
		m_isReachable = other.isReachable();
		m_name = other.getName();
		// The MAC address is rebuilt from its string form, while the InetAddress reference is kept
		// exactly as the source returns it.
		m_macAddress = new MacAddress(other.getMacAddress().getString());
		m_inetAddress = other.getHostAddress();
		// Each key is copied into a new Properties object, so adding or removing entries in the
		// source later does not change this result.
		m_sensorProperties = new Properties();
		for (Enumeration<?> l_propertyNames = other.getSensorProperties().propertyNames(); l_propertyNames.hasMoreElements();) {
			final Object l_key = l_propertyNames.nextElement();
			m_sensorProperties.put(l_key, other.getSensorProperties().get(l_key));
		}
		
	}

	@Override
	public boolean isReachable() {
		return m_isReachable;
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public boolean isBeepSupported() {
		return m_isBeepSupported;
	}

	@Override
	public Properties getSensorProperties() {
		// Returns the internal Properties object itself, so a caller's changes show up in this
		// result.
		return m_sensorProperties;
	}
	
	@Override
	public MacAddress getMacAddress() {
		return m_macAddress;
	}

	@Override
	public InetAddress getHostAddress() {
		return m_inetAddress;
	}
}
