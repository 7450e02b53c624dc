/*
 * Holds an optional hub address and a command for a CoLa telegram, with equality and hashing built
 * from those two fields.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.HubAddress;

public abstract class CoLaTelegram extends Telegram {

	@SuppressWarnings("javadoc")
	final HubAddress m_hubAddress;

	/**
	 * The command.
	 */
	public final Command m_command;

	/**
	 * 
	 * @deprecated not used any more.
	 */
	@Deprecated
	public final int m_subIndex = -1;

	/**
	 * The command must not be null, because equals and hashCode call methods on it. A null hub
	 * address is allowed.
	 */
	protected CoLaTelegram(final HubAddress hubAddress, final Command command) {
		m_command = command;
		m_hubAddress = hubAddress;
	}

	@Override
	public boolean isCola() {
		return true;
	}

	@Override
	public CoLaTelegram toCola() {
		return this;
	}

	@Override
	public String toString() {
		final StringBuffer l_ret = new StringBuffer();
		if (m_hubAddress != null) {
			l_ret.append("hubAddress=").append(m_hubAddress).append(" ; ");
		}
		l_ret.append("command=").append(m_command).append(" ; ");
		return l_ret.toString();
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj == this) {
			return true;
		} else if (!(obj instanceof CoLaTelegram) || obj == null) {
			return false;
		} else {
			final CoLaTelegram l_anotherTelegram = (CoLaTelegram) obj;
			if ((m_hubAddress != null ? m_hubAddress.equals(l_anotherTelegram.m_hubAddress)
					: l_anotherTelegram.m_hubAddress == null)
					&& m_command.equals(l_anotherTelegram.m_command)) {
				return true;
			} else {
				return false;
			}
		}
	}

	@Override
	public int hashCode() {
		int l_ret = 0;
		if (m_hubAddress != null) {
			// The result is hubAddress*17 + command*31, and a null hub address contributes 0.
			l_ret += m_hubAddress.hashCode() * 17; // just some prime numbers
		}
		l_ret += m_command.hashCode() * 31;
		return l_ret;
	}
}
