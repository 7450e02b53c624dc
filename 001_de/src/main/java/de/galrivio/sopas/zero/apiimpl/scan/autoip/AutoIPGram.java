/*
 * Immutable AutoIP telegram holding a command byte, a MAC address, a telegram ID counter and text
 * data, with value equality over all four fields. AutoIPMachine builds these from received packets
 * and encodes them when sending.
 */
package de.galrivio.sopas.zero.apiimpl.scan.autoip;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.zero.apiimpl.scan.colascan.MacAddress;

final class AutoIPGram
	{
	private final byte m_command;
	private final MacAddress m_macAddress;
	private final int m_teleID;
	private final String m_data;
	

	/**
	 * Data must not be null; the MAC address is not checked here, yet equals, hashCode and
	 * toString dereference it.
	 */
	public AutoIPGram(final byte p_command, final MacAddress p_macAddress, final int p_teleID, final String p_data)
		{
		Assert.evalAssertion(null != p_data);
		m_command = p_command;
		m_macAddress = p_macAddress;
		m_teleID = p_teleID;
		m_data = p_data;
		}

	/**
	 * @return the command
	 */
	byte getCommand()
		{
		return m_command;
		}

	/**
	 * @return the data
	 */
	String getData()
		{
		return m_data;
		}

	/**
	 * @return the macAddress
	 */
	MacAddress getMacAddress()
		{
		return m_macAddress;
		}

	/**
	 * @return the teleID
	 */
	int getTeleID()
		{
		return m_teleID;
		}

	@Override
	public boolean equals(final Object p_obj)
		{
		// Differing hash codes reject early, before the type check and the field-by-field
		// comparison.
		if (p_obj == null || p_obj.hashCode() != hashCode())
			{
			return false;
			}
		if (!(p_obj instanceof AutoIPGram))
			{
			return false;
			}
		AutoIPGram l_obj = (AutoIPGram)p_obj;

		if (m_command == l_obj.m_command &&
				m_macAddress.equals(l_obj.m_macAddress) &&
				m_teleID == l_obj.m_teleID &&
				m_data.equals(l_obj.m_data))
			{
			return true;
			}
		return false;
		}

	@Override
	public int hashCode()
		{
		// Folds the fields with multiplier 17: command 1 and teleID 2 give 1*17+2 = 19, then 19*17
		// plus the MAC hash, and the same again for the data hash.
		int l_ret = 0;
		l_ret += m_command;
		l_ret = 17*l_ret + m_teleID;
		l_ret = 17*l_ret + m_macAddress.hashCode();
		l_ret = 17*l_ret + m_data.hashCode();
		return l_ret;
		}

	@Override
	public String toString()
		{
		return "command = " + m_command + ", macAddress = " + m_macAddress.toString() + ", teleID = " + m_teleID + ", data = \"" + m_data + "\"";
		}
	}
