/*
 * Sends a read request for the given variable identifier with no payload, and finishes on the read
 * response whose identifier matches.
 */
package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;

final class ReadVariableOrder extends PingPongOrder {

    void init(IMessageQueue msgQueue, IOrderListener orderListener,
            final ItemIdentifier variableIdentifier,
            // Timeout
            final int timeout) {

        super.init(msgQueue, orderListener, timeout);

        getOutgoingMessage().init(Napi4Message.DIRECTION_OUTGOING, Napi4Message.READ_VAR_REQUEST, variableIdentifier,
                null);
    }

    @Override
    protected boolean applyFilter(Napi4Message incomingMessage) {

        // Error responses are accepted without an identifier check, so any error response received
        // after sending finishes this order.
        if ((incomingMessage.getType() == Napi4Message.READ_VAR_RESPONSE && getOutgoingMessage().getItemIdentifier().matches(
                incomingMessage.getItemIdentifier()))
                || incomingMessage.getType() == Napi4Message.ERROR_RESPONSE) {
            return true;
        }

        return false;
    }
}
