/*
 * Immutable pair of a command string and its content type, stored as one history record. Equality
 * and hash code use only the command, so the same text entered as ASCII and as HEX counts as one
 * entry.
 */
package de.galrivio.sopas.terminalfx.internal.history;

import de.galrivio.sopas.terminalfx.internal.data.ContentType;

public class HistoryEntry {

	private final String      m_command;
	private final ContentType m_type;

	public HistoryEntry(String command, ContentType type) {
		this.m_command = command;
		this.m_type = type;
	}

	public String getCommand() {
		return m_command;
	}

	public ContentType getType() {
		return m_type;
	}

	public boolean isAsciiEntry() {
		return m_type.equals(ContentType.ASCII);
	}

	public boolean isHexEntry() {
		return m_type.equals(ContentType.HEX);
	}

	@Override
	public int hashCode() {
		final int l_prime = 31;
		int l_result = 1;
		// Hashes only the command, to match equals. A null command hashes to 31.
		l_result = l_prime * l_result + (m_command == null ? 0 : m_command.hashCode());
		return l_result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof HistoryEntry)) {
			return false;
		}
		var l_other = (HistoryEntry) obj;
		if (m_command == null) {
			if (l_other.m_command != null) {
				return false;
			}
		} else if (!m_command.equals(l_other.m_command)) {
			return false;
		}
		return true;
	}

}
