/*
 * Base result of a transaction: a type that must be TYPE_REGULAR or TYPE_ERROR (anything else
 * throws IllegalArgumentException), the item it concerns, and a duration in nanoseconds.
 */
package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;

public abstract class TransactionResult {

	public static final int TYPE_REGULAR = 1;

	public static final int TYPE_ERROR = 2;

	
	private final int m_type;

	private final ItemIdentifier m_itemIdentifier;

	private long m_durationInNanos;

	
	TransactionResult(final int type, final ItemIdentifier itemIdentifier) {
		if ((type != TYPE_REGULAR) && (type != TYPE_ERROR)) {
			throw new IllegalArgumentException("Unknown type: " + type);
		}

		m_type = type;
		m_itemIdentifier = itemIdentifier;
		// -1 marks a duration not yet recorded; only code in this package can set it through
		// setDuration.
		m_durationInNanos = -1;
	}

	public int getType() {
		return m_type;
	}

	public ItemIdentifier getItemIdentifier() {
		return m_itemIdentifier;
	}

	void setDuration(long durationInNanos) {
		m_durationInNanos = durationInNanos;
	}

	public long getDuration() {
		return m_durationInNanos;
	}

}
