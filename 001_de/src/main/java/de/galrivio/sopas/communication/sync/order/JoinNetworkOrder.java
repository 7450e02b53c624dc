package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Order for joining the network.
 */
final class JoinNetworkOrder extends PingPongOrder
{
	/** Package scope constructor. */
	JoinNetworkOrder()
	{
	}

	/**
	 * Sets the required parameters for this order. Must be called by the
	 * factory.
	 * 
	 * @param msgQueue
	 *            the message queue to enqueue responses to
	 * @param orderListener
	 *            the order listener
	 * @param timeout
	 *            timeout in milliseconds
	 * @param data the data to transmit
	 */
	void init(IMessageQueue msgQueue, IOrderListener orderListener, int timeout, ByteBuffer data)
	{
		super.init(msgQueue, orderListener, timeout);
		// The request carries no item identifier, only the given data as payload.
		getOutgoingMessage().init(Napi4Message.DIRECTION_OUTGOING, Napi4Message.JOIN_NETWORK_REQUEST, null, data);
	}

	@Override
	protected boolean applyFilter(Napi4Message incomingMessage)
	{
		// No identifier is compared, so every join order waiting at the same time accepts the same
		// response.
		if (incomingMessage.getType() == Napi4Message.JOIN_NETWORK_RESPONSE || //
				incomingMessage.getType() == Napi4Message.ERROR_RESPONSE)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
