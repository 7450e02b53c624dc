/*
 * Callback contract for receiving event contents by item identifier, and for learning that events
 * were reset.
 */
package de.galrivio.sopas.framework.core.communicator.callbacks;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.utils.ByteBuffer;

public interface IEventListener {

	void receivedEvent(ItemIdentifier identifier, ByteBuffer content);

	void eventsReset();

}
