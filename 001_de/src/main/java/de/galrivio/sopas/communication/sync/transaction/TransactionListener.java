/*
 * Callback base with empty default bodies, so a subscriber overrides only the error, event or
 * progress reports it needs.
 */
package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.utils.ByteBuffer;

public abstract class TransactionListener {
	public void reportError(ErrorResult errorResult) { }

	public void receivedEvent(ItemIdentifier eventIdentifier, ByteBuffer data) { }

	public void progress(int steps) { }
}
