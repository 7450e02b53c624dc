package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;

final class TerminateMethodOrder extends PingPongOrder {
	/**
	 * Initializes the order before execution.
	 * 
	 * @param msgQueue
	 *            The message queue where the order registers itself.
	 * @param orderListener
	 *            The order listener - all events that occur during execution of
	 *            this order will be notified to that listener.
	 * @param methodIdentifier
	 *            The identifier of the method that should be terminated.
	 * @param timeout
	 *            The time that the order will wait for a corresponding incoming
	 *            message in [ms].
	 */
	void init(final IMessageQueue msgQueue, final IOrderListener orderListener,
			final ItemIdentifier methodIdentifier,
			final int timeout) {
		super.init(msgQueue, orderListener, timeout);
		// A terminate request carries only the method identifier, so the data is null.
		getOutgoingMessage().init(Napi4Message.DIRECTION_OUTGOING,
				Napi4Message.TERMINATE_METHOD_REQUEST, methodIdentifier, null);
	}

	@Override
	protected boolean applyFilter(final Napi4Message incomingMessage) {
		// A terminate response must name the same method as the request. Any error response is
		// accepted without an identifier check, so it also ends the order.
		if ((incomingMessage.getType() ==
				Napi4Message.TERMINATE_METHOD_RESPONSE &&
				getOutgoingMessage().getItemIdentifier().matches(
				incomingMessage.getItemIdentifier()))
				|| (incomingMessage.getType () ==
					Napi4Message.ERROR_RESPONSE)) {
			return true;
		}
		return false;
	}
}
