package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.ItemIdentifier;
import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.utils.ByteBuffer;

/**
 * Order for sending a method invocation.
 */
final class InvokeMethodOrder extends PingPongOrder
{
	/**
	 * True for login or logout: then only METHOD_RESULT_REQUEST messages for the method
	 * (and ERROR_RESPONSE messages) are accepted.
	 */
	public boolean m_loginLogoutVariant;

	/** Package scope constructor. */
	InvokeMethodOrder()
	{
	}

	/**
	 * Sets the required parameters for this order. Must be called by the factory.
	 * 
	 * @param msgQueue the message queue to enqueue responses to
	 * @param orderListener the order listener
	 * @param methodIdentifier the method to invoke, must not be null
	 * @param data the data to transmit
	 * @param responseTimeout timeout in milliseconds for the invocation method
	 * @param loginLogoutVariant this must be true for the method indentifiers "login" or "logout"
	 */
	public void init(IMessageQueue msgQueue, IOrderListener orderListener, ItemIdentifier methodIdentifier, ByteBuffer data, int responseTimeout, boolean loginLogoutVariant)
	{
		// The parent init runs before the null check, so a rejected call still leaves the queue
		// and listener stored.
		super.init(msgQueue, orderListener, responseTimeout);
		if (methodIdentifier == null)
		{
			throw new IllegalArgumentException();
		}
		m_loginLogoutVariant = loginLogoutVariant;
		getOutgoingMessage().init(Napi4Message.DIRECTION_OUTGOING, Napi4Message.METHOD_INVOCATION_REQUEST, methodIdentifier, data);
	}

	@Override
	protected boolean applyFilter(Napi4Message incomingMessage)
	{
		// In the normal variant, invocation, result and terminate responses count only when their
		// identifier matches the invoked method.
		if (!m_loginLogoutVariant)
		{
			// ERROR_RESPONSE stands outside the identifier check, so any error is accepted
			// whatever item it names.
			if ((getOutgoingMessage().getItemIdentifier().matches(incomingMessage.getItemIdentifier()) && ( //
					incomingMessage.getType() == Napi4Message.METHOD_INVOCATION_RESPONSE || //
							incomingMessage.getType() == Napi4Message.METHOD_RESULT_REQUEST || //
							incomingMessage.getType() == Napi4Message.TERMINATE_METHOD_RESPONSE)) || //
					incomingMessage.getType() == Napi4Message.ERROR_RESPONSE)
			{
				return true;
			}
			return false;
		}
		else
		{
			// In the login/logout variant only a matching method result or an error is accepted.
			// An invocation response never reaches the listener.
			if ((getOutgoingMessage().getItemIdentifier().matches(incomingMessage.getItemIdentifier()) && ( //
					incomingMessage.getType() == Napi4Message.METHOD_RESULT_REQUEST)) || //
					incomingMessage.getType() == Napi4Message.ERROR_RESPONSE)
			{
				return true;
			}
			return false;
		}
	}
}
