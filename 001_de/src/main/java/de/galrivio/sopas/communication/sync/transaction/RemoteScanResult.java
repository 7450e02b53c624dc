/*
 * Regular result type for remote scan responses; it adds no state or behaviour and passes every
 * constructor argument straight to RegularResult.
 */
package de.galrivio.sopas.communication.sync.transaction;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.utils.ByteBuffer;

public class RemoteScanResult extends RegularResult {

    public RemoteScanResult(
        final Napi4Message.MessageType requestType, final Napi4Message.MessageType responseType,
        final ItemIdentifier itemIdentifier, final ByteBuffer data
    ) {
		super( requestType, responseType, itemIdentifier, data );
    }

}
