package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Ping-pong order that sends one set-event-state request and finishes on the first incoming
 * message that the filter below accepts.
 */
final class SetEventStateOrder extends PingPongOrder {
	/**
	 * Initializes the order before execution.
	 * 
	 * @param msgQueue
	 *            The message queue where the order registers itself.
	 * @param orderListener
	 *            The order listener - all events that occur during execution of
	 *            this order will be notified to this listener.
	 * @param eventIdentifier
	 *            The metaXML address of the event for which the state should be
	 *            changed.
	 * @param data
	 *            The data that the message will contain - normally, this is the
	 *            state that the event should be set to.
	 * @param timeout
	 *            The time that the order will wait for a corresponding incoming
	 *            message in [ms].
	 */
	void init(final IMessageQueue msgQueue, final IOrderListener orderListener,
			final ItemIdentifier eventIdentifier, final ByteBuffer data,
			final int timeout) {
		super.init(msgQueue, orderListener, timeout);
		getOutgoingMessage().init(Napi4Message.DIRECTION_OUTGOING,
				Napi4Message.SET_EVENT_STATE_REQUEST, eventIdentifier, data);
	}

	@Override
	protected boolean applyFilter(final Napi4Message incomingMessage) {
		// A set-event-state response counts only if its item identifier matches the one sent. An
		// error response is accepted whatever item it names, so an error also ends the wait.
		if ((incomingMessage.getType() ==
				Napi4Message.SET_EVENT_STATE_RESPONSE &&
				getOutgoingMessage().getItemIdentifier().matches(
						incomingMessage.getItemIdentifier()))
				|| (incomingMessage.getType () ==
					Napi4Message.ERROR_RESPONSE)) {
			return true;
		}
		return false;
	}
}
