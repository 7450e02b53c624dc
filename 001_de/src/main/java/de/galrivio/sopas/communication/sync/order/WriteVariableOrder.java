package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Ping-pong order that writes one variable with a single request and waits for one matching reply.
 */
final class WriteVariableOrder extends PingPongOrder {
	/**
	 * Initializes the order before execution.
	 * 
	 * @param msgQueue
	 *            The message queue where the order registers itself.
	 * @param orderListener
	 *            The order listener - all events that occur during execution of
	 *            this order will be notified to this listener.
	 * @param variableIndex
	 *            The metaXML address of the variable that should be written
	 *            to.
	 * @param data
	 *            The data that should be written to the variable.
	 * @param timeout
	 *            The time that the order will wait for a corresponding incoming
	 *            message in [ms].
	 */
	void init(final IMessageQueue msgQueue,
			final IOrderListener orderListener,
			final ItemIdentifier variableIndex,
			final ByteBuffer data,
			final int timeout) {
		super.init(msgQueue, orderListener, timeout);
		getOutgoingMessage().init(Napi4Message.DIRECTION_OUTGOING,
				Napi4Message.WRITE_VAR_REQUEST, variableIndex, data);
	}

	@Override
	protected boolean applyFilter(final Napi4Message incomingMessage) {
		// A write response counts only for the same variable identifier. An error response is
		// accepted for any item, so an error also ends the order.
		if ((incomingMessage.getType() ==
				Napi4Message.WRITE_VAR_RESPONSE &&
				getOutgoingMessage().getItemIdentifier().matches(
						incomingMessage.getItemIdentifier()))
				|| (incomingMessage.getType () ==
					Napi4Message.ERROR_RESPONSE)) {
			return true;
		}
		return false;
	}
}
