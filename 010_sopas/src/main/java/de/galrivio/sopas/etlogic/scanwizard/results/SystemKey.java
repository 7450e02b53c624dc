/*
 * Value key pairing settings with a MAC address for use in hash maps and sets; two keys are equal
 * when each field is equal or both are null.
 */
package de.galrivio.sopas.etlogic.scanwizard.results;

import de.galrivio.sopas.scl.Settings;

public class SystemKey
{

	private final Settings m_settings;
	private final boolean m_isSystemSetting = true;
	private final String m_macAddress;

	public SystemKey(Settings settings, String macAddress)
	{
		m_settings = settings;
		m_macAddress = macAddress;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((m_settings == null) ? 0 : m_settings.hashCode());
		result = prime * result + ((m_macAddress == null) ? 0 : m_macAddress.hashCode());
		// The flag is always true, so this adds 1231; with both fields null the hash is 31 * 31 *
		// 31 + 1231 = 31022.
		result = prime * result + (m_isSystemSetting ? 1231 : 1237);
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Using instanceof lets subclass instances compare equal as well.
		if (!(obj instanceof SystemKey))
			return false;
		SystemKey other = (SystemKey) obj;
		if (m_settings == null) {
			if (other.m_settings != null)
				return false;
		}
		else if (!m_settings.equals(other.m_settings))
			return false;
		if (m_macAddress == null) {
			if (other.m_macAddress != null)
				return false;
		}
		else if (!m_macAddress.equals(other.m_macAddress))
			return false;
		if (m_isSystemSetting != other.m_isSystemSetting)
			return false;
		return true;
	}

}
