/*
 * Holds one scan telegram: command byte, MAC address, telegram ID, data buffer and broadcast flag.
 * All are set at construction. ColaScanMachine reads these fields when encoding a telegram to send
 * and creates telegrams when decoding received packets.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

final class ColaScanEthernetTelegram {

	private final byte m_command;

	private final MacAddress m_macAddress;

	private final int m_teleID;

	private final ByteBuffer m_data;
	
	private boolean m_isBroadcast;

	public ColaScanEthernetTelegram(byte command, MacAddress macAddress, int teleID, ByteBuffer data, boolean isBroadcast) {
		// The data buffer must not be null, because hashCode and equals use it without a null
		// check.
		Assert.evalAssertion(data != null);
		m_command = command;
		m_macAddress = macAddress;
		m_teleID = teleID;
		m_data = data;
		m_isBroadcast = isBroadcast;
	}
	
	public ColaScanEthernetTelegram(byte command, MacAddress macAddress, int teleID, ByteBuffer data) {
		// Telegrams built through this constructor are never marked as broadcast.
		this(command, macAddress, teleID, data, false);
	}

	byte getCommand() {
		return m_command;
	}

	ByteBuffer getData() {
		return m_data;
	}

	MacAddress getMacAddress() {
		return m_macAddress;
	}

	int getTeleID() {
		return m_teleID;
	}
	
	boolean isBroadcast(){
		return m_isBroadcast;
	}

	@Override
	public boolean equals(Object obj) {
		// Hash codes are compared first as a quick reject. The broadcast flag is part of neither
		// equality nor the hash, so telegrams that differ only in that flag are equal.
		if ((obj != null) && (obj.hashCode() == hashCode())) {
			if (!(obj instanceof ColaScanEthernetTelegram)) {
				return false;
			}
			ColaScanEthernetTelegram l_obj = (ColaScanEthernetTelegram) obj;
			if ((m_command == l_obj.m_command) && (m_macAddress.equals(l_obj.m_macAddress))
					&& (m_teleID == l_obj.m_teleID) && (m_data.equals(l_obj.m_data))) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Each field is folded in with multiplier 17, starting from the sign-extended command
		// byte. For command 3 and telegram ID 5, the first two steps give 3*17+5 = 56.
		int l_ret = m_command;
		l_ret = ((17 * l_ret) + m_teleID);
		l_ret = ((17 * l_ret) + m_macAddress.hashCode());
		l_ret = ((17 * l_ret) + m_data.hashCode());

		return l_ret;
	}

	@Override
	public String toString() {
		return "command = " + m_command + ", macAddress = "
				+ m_macAddress.toString() + ", teleID = " + m_teleID
				+ ", data = \"" + m_data + "\"";
	}

}
