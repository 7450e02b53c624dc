package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Message;

/**
 * Order for issuing an asynchronous polling.
 */
final class AsyncPollingOrder extends PingPongOrder
{
	/**
	 * The outgoing message. This message must be reused for each invocation, if the order is reused.
	 */
	private static final Napi4Message OUTGOING_MESSAGE = new Napi4Message();

	/**
	 * The shared template is filled once when the class loads. Each order copies it in its
	 * constructor instead of building its own.
	 */
	static
	{
		OUTGOING_MESSAGE.init(Napi4Message.DIRECTION_OUTGOING, Napi4Message.POLL_ASYNC_REQUEST, null, null);
	}

	/** Package scope constructor. */
	AsyncPollingOrder()
	{
		getOutgoingMessage().init(OUTGOING_MESSAGE);
	}

	@Override
	void init(IMessageQueue msgQueue, IOrderListener orderListener, int timeout)
	{
		super.init(msgQueue, orderListener, timeout);
	}

	@Override
	protected boolean applyFilter(Napi4Message incomingMessage)
	{
		// Accepts the "nothing pending" answer and any method result, event request or error. No
		// item identifier is compared.
		if (//
				incomingMessage.getType() == Napi4Message.POLL_ASYNC_NOTHING_RESPONSE || //
						incomingMessage.getType() == Napi4Message.METHOD_RESULT_REQUEST || //
						incomingMessage.getType() == Napi4Message.SET_EVENT_REQUEST || //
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
