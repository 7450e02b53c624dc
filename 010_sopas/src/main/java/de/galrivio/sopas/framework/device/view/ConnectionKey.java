/*
 * Value object used as a hash map key for a device connection, built from settings, a hub address
 * list and a remote path list. Equality and hash code cover all three fields and allow each to be
 * null, so two keys built from equal parts find the same map entry.
 */
package de.galrivio.sopas.framework.device.view;

import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.utils.RemotePath;

import java.util.List;

/**
 * Hash map key for a device connection.
 */
public final class ConnectionKey {

	private final Settings m_settings;
	private final List<Integer> m_hubAddress;
	private final List<RemotePath> m_remotePath;
	
	/**
	 * The lists are stored as given, and hashing uses their contents, so they should not change
	 * while the key is held in a hash map.
	 */
	public ConnectionKey(Settings settings, List<Integer> hubAddress, List<RemotePath> remotePath) {
		m_settings = settings;
		m_hubAddress = hubAddress;
        m_remotePath = remotePath;
	}
	
	public Settings getSettings() {
		return m_settings;
	}
	
	public List<Integer> getHubAddress() {
		return m_hubAddress;
	}

	/**
	 * Standard 31-multiplier combination of the three field hashes; with every field null the
	 * result is ((1 * 31) * 31) * 31 = 29791.
	 */
	@Override
	public int hashCode() {
		final int l_prime = 31;
		int l_result = 1;
		l_result = l_prime * l_result + ((m_remotePath == null) ? 0 : m_remotePath.hashCode());
		l_result = l_prime * l_result + ((m_hubAddress == null) ? 0 : m_hubAddress.hashCode());
		l_result = l_prime * l_result + ((m_settings == null) ? 0 : m_settings.hashCode());
		return l_result;
	}

	/**
	 * Requires the exact same class, and treats two null fields as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ConnectionKey l_other = (ConnectionKey) obj;
		if (m_hubAddress == null) {
			if (l_other.m_hubAddress != null)
				return false;
		} else if (!m_hubAddress.equals(l_other.m_hubAddress))
			return false;
		if (m_remotePath == null) {
			if (l_other.m_remotePath != null)
				return false;
		} else if (!m_remotePath.equals(l_other.m_remotePath))
			return false;
		if (m_settings == null) {
			if (l_other.m_settings != null)
				return false;
		} else if (!m_settings.equals(l_other.m_settings))
			return false;
		return true;
	}
}
