/*
 * Holds the fields of a CoLa 2 telegram as final values set once in the constructor: hub counter,
 * cascade count with one remote address per cascade, session ID, request ID and command. It
 * answers isCola2 and toCola2 for itself. equals and hashCode cover all six fields, so two
 * telegrams of the same concrete class with equal fields compare equal and hash alike.
 */
package de.galrivio.sopas.communication.cola;

import java.util.List;

public abstract class CoLa2Telegram extends Telegram {

	final short m_hubCounter;

	final short m_numberOfCascades;

	/**
	 * May be null. When it is not, the constructor requires one entry per cascade. The caller's
	 * list is stored as given and is not copied.
	 */
	final List<Long> m_remoteAdresses;

	public final long m_sessionID;

	public final int m_requestID;

	public final Command m_command;

	protected CoLa2Telegram(final short hubCounter, final short numberOfCascades, final List<Long> remoteAddresses, final long sessionID, final int requestID,
			final Command command) {
		this.m_hubCounter = hubCounter;
		this.m_numberOfCascades = numberOfCascades;
		// A null list skips the size check. Example: numberOfCascades 2 with a list of three
		// addresses throws here, while a null list with numberOfCascades 2 is accepted.
		if (remoteAddresses != null && remoteAddresses.size() != numberOfCascades) {
			throw new IllegalArgumentException("The size of the remote addresses must be the same as the number of cascades");
		}
		this.m_remoteAdresses = remoteAddresses;
		this.m_sessionID = sessionID;
		this.m_requestID = requestID;
		this.m_command = command;
	}

	@Override
	public boolean isCola2() {
		return true;
	}

	@Override
	public CoLa2Telegram toCola2() {
		return this;
	}

	@Override
	public String toString() {
		final StringBuffer l_ret = new StringBuffer();
		l_ret.append("hubCounter=").append(this.m_hubCounter).append(" ; ");
		l_ret.append("numberOfCascades=").append(this.m_numberOfCascades).append(" ; ");
		if (this.m_remoteAdresses != null) {
			// Each address gets its own remoteAddress= entry, in list order.
			for (final long l_remoteAddress : this.m_remoteAdresses) {
				l_ret.append("remoteAddress=").append(l_remoteAddress).append(" ; ");
			}
		}
		l_ret.append("sessionID=").append(this.m_sessionID).append(" ; ");
		l_ret.append("requestID=").append(this.m_requestID).append(" ; ");
		l_ret.append("command=").append(this.m_command).append(" ; ");
		return l_ret.toString();
	}

	@Override
	public int hashCode() {
		final int l_prime = 31;
		int l_result = 1;
		l_result = l_prime * l_result + (this.m_command == null ? 0 : this.m_command.hashCode());
		l_result = l_prime * l_result + this.m_hubCounter;
		l_result = l_prime * l_result + this.m_numberOfCascades;
		l_result = l_prime * l_result + (this.m_remoteAdresses == null ? 0 : this.m_remoteAdresses.hashCode());
		l_result = l_prime * l_result + this.m_requestID;
		// Folds the 64-bit session ID into an int by XOR of its upper and lower 32 bits.
		l_result = l_prime * l_result + (int) (this.m_sessionID ^ this.m_sessionID >>> 32);
		return l_result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Requires the exact same runtime class, so telegrams of different subclasses never
		// compare equal even when their fields are identical.
		if (this.getClass() != obj.getClass()) {
			return false;
		}
		final CoLa2Telegram l_otherTelegram = (CoLa2Telegram) obj;
		if (this.m_command == null) {
			if (l_otherTelegram.m_command != null) {
				return false;
			}
		} else if (!this.m_command.equals(l_otherTelegram.m_command)) {
			return false;
		}
		if (this.m_hubCounter != l_otherTelegram.m_hubCounter) {
			return false;
		}
		if (this.m_numberOfCascades != l_otherTelegram.m_numberOfCascades) {
			return false;
		}
		if (this.m_remoteAdresses == null) {
			if (l_otherTelegram.m_remoteAdresses != null) {
				return false;
			}
		} else if (!this.m_remoteAdresses.equals(l_otherTelegram.m_remoteAdresses)) {
			return false;
		}
		if (this.m_requestID != l_otherTelegram.m_requestID) {
			return false;
		}
		if (this.m_sessionID != l_otherTelegram.m_sessionID) {
			return false;
		}
		return true;
	}
}
