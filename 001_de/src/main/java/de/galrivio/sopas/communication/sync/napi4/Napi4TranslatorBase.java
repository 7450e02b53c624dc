/*
 * Turns server callbacks into incoming messages and passes them to registered listeners, while
 * subclasses supply the outgoing send. The inner client wraps each callback's type, identifier and
 * payload in a new incoming Napi4Message and hands it to every message listener on the calling
 * thread. Communication errors take a separate path: each report runs on its own thread, and a
 * shared lock keeps two reports from reaching the error listeners at once. The server reference
 * stays null until setServer is called.
 */
package de.galrivio.sopas.communication.sync.napi4;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ListenerSupport;

public abstract class Napi4TranslatorBase implements INapi4Connection
{
	private final MessageListenerSupport m_messageListenerSupport = new MessageListenerSupport();
	private final ErrorListenerSupport m_communicationErrorListenerSupport = new ErrorListenerSupport();
	/**
	 * Created once per instance; because the client is an inner class, its callbacks reach this
	 * instance's listener lists.
	 */
	private final INapi4Client m_client = new Napi4ClientImpl();
	/**
	 * Protected so that subclasses can reach the server when they implement send; it is null until
	 * setServer runs.
	 */
	protected IColaServices m_server;

	public void setServer(IColaServices napiServer)
	{
		m_server = napiServer;
	}

	public IColaServices getServer()
	{
		return m_server;
	}

	public INapi4Client getClient()
	{
		return m_client;
	}

	@Override
	public void addMessageListener(IMessageListener messageListener)
	{
		m_messageListenerSupport.addListener(messageListener);
	}

	@Override
	public void removeMessageListener(IMessageListener messageListener)
	{
		m_messageListenerSupport.removeListener(messageListener);
	}

	@Override
	public void addErrorListener(IErrorListener errorListener)
	{
		m_communicationErrorListenerSupport.addListener(errorListener);
	}

	@Override
	public void removeErrorListener(IErrorListener errorListener)
	{
		m_communicationErrorListenerSupport.removeListener(errorListener);
	}

	@Override
	public abstract void send(Napi4Message message) throws Napi4Exception;

	private final class MessageListenerSupport extends ListenerSupport<IMessageListener>
	{
		/**
		 * Calls each listener in turn on the caller's thread; if one listener throws, the
		 * exception propagates and the listeners after it are skipped.
		 */
		void receiveMessage(Napi4Message message)
		{
			Object[] l_listeners = getListenerArray();
			for (int i = 0; i < l_listeners.length; i++)
			{
				IMessageListener l_messageListener = (IMessageListener) l_listeners[i];
				l_messageListener.receiveMessage(message);
			}
		}
	}

	private final class ErrorListenerSupport extends ListenerSupport<IErrorListener>
	{
		void reportError(String message, Throwable cause)
		{
			Object[] l_listeners = getListenerArray();
			for (int i = 0; i < l_listeners.length; i++)
			{
				IErrorListener l_errorListener = (IErrorListener) l_listeners[i];
				l_errorListener.reportError(message, cause);
			}
		}
	}

	final class Napi4ClientImpl implements INapi4Client
	{
		/**
		 * Serializes error reports: each reportCommunicationError call starts its own thread, and
		 * this lock stops two of them from notifying the error listeners at the same time.
		 */
		final private Object m_sync = new Object();

		/**
		 * Each callback gets a fresh message marked DIRECTION_INCOMING, so listeners never share
		 * one instance; identifier and data stay null for types that do not carry them.
		 */
		private void receiveMessage(Napi4Message.MessageType type, ItemIdentifier itemIdentifier, ByteBuffer data)
		{
			Napi4Message l_message = new Napi4Message();
			l_message.init(Napi4Message.DIRECTION_INCOMING, type, itemIdentifier, data);
			m_messageListenerSupport.receiveMessage(l_message);
		}

		@Override
		public void errorResponse(int errorCode)
		{
			// The numeric error code travels in the identifier slot, wrapped by
			// ItemIdentifier.createInstance, because an error response carries no data buffer.
			receiveMessage(Napi4Message.ERROR_RESPONSE, ItemIdentifier.createInstance(errorCode), null);
		}

		@Override
		public void methodInvocationResponse(ItemIdentifier methodIdentifier)
		{
			receiveMessage(Napi4Message.METHOD_INVOCATION_RESPONSE, methodIdentifier, null);
		}

		@Override
		public void methodResultRequest(ItemIdentifier methodIdentifier, ByteBuffer data)
		{
			receiveMessage(Napi4Message.METHOD_RESULT_REQUEST, methodIdentifier, data);
		}

		@Override
		public void pollAsyncNegativeResponse()
		{
			receiveMessage(Napi4Message.POLL_ASYNC_NOTHING_RESPONSE, null, null);
		}

		@Override
		public void readVariableResponse(ItemIdentifier variableIdentifier, ByteBuffer data)
		{
			receiveMessage(Napi4Message.READ_VAR_RESPONSE, variableIdentifier, data);
		}

		@Override
		public void setEventRequest(ItemIdentifier eventIdentifier, ByteBuffer data)
		{
			receiveMessage(Napi4Message.SET_EVENT_REQUEST, eventIdentifier, data);
		}

		@Override
		public void setEventStateResponse(ItemIdentifier eventIdentifier, ByteBuffer data)
		{
			receiveMessage(Napi4Message.SET_EVENT_STATE_RESPONSE, eventIdentifier, data);
		}

		@Override
		public void terminateMethodResponse(ItemIdentifier methodIdentifier)
		{
			receiveMessage(Napi4Message.TERMINATE_METHOD_RESPONSE, methodIdentifier, null);
		}

		@Override
		public void remoteScanResponse(ByteBuffer data)
		{
			receiveMessage(Napi4Message.REMOTE_SCAN_RESPONSE, null, data);
		}

		@Override
		public void remoteScanAck()
		{
			receiveMessage(Napi4Message.REMOTE_SCAN_ACK, null, null);
		}

		@Override
		public void remoteFindMeAck()
		{
			receiveMessage(Napi4Message.REMOTE_FIND_ME_ACK, null, null);
		}

		@Override
		public void remoteSetNetworkAddressAck()
		{
			receiveMessage(Napi4Message.REMOTE_SET_NETWORK_ADDRESS_ACK, null, null);
		}

		@Override
		public void remoteSetNetworkAddressResponse(ByteBuffer data)
		{
			receiveMessage(Napi4Message.REMOTE_SET_NETWORK_ADDRESS_RESPONSE, null, data);
		}

		@Override
		public void remoteFindMeResponse(ByteBuffer data)
		{
			receiveMessage(Napi4Message.REMOTE_FIND_ME_RESPONSE, null, data);
		}

		@Override
		public void writeVariableResponse(ItemIdentifier variableIdentifier)
		{
			receiveMessage(Napi4Message.WRITE_VAR_RESPONSE, variableIdentifier, null);
		}

		@Override
		public void reportCommunicationError(final String message, final Throwable cause)
		{
			// A new thread lets the caller return without waiting for the error listeners; when
			// several reports are in flight, their order is not fixed.
			new Thread()
			{
				@Override
				public void run()
				{
					synchronized (m_sync)
					{
						m_communicationErrorListenerSupport.reportError(message, cause);
					}
				}
			}.start();
		}

		@Override
		public void joinNetworkResponse(ByteBuffer data)
		{
			receiveMessage(Napi4Message.JOIN_NETWORK_RESPONSE, null, data);
		}

		@Override
		public void deviceInfoResponse(ByteBuffer data)
		{
			// A device info response is delivered as DX_SCAN_RESPONSE, the type that DXScanOrder
			// accepts.
			receiveMessage(Napi4Message.DX_SCAN_RESPONSE, null, data);
		}
	}
}
