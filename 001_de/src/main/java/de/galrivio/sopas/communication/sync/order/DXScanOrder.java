/*
 * Sends a DX scan request whose payload is the given interface-number buffer, and accepts either a
 * DX scan response or an error response in return. A matching message is passed to the order
 * listener only once the order has reached the sent-request state.
 */
package de.galrivio.sopas.communication.sync.order;

import de.galrivio.sopas.communication.sync.napi4.Napi4Message;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.logging.Level;
import java.util.logging.Logger;

final class DXScanOrder extends PingPongOrder
{
	private final static Logger LOG = Logger.getLogger(DXScanOrder.class.getName());
		
	void init(IMessageQueue msgQueue, IOrderListener orderListener, int timeout, ByteBuffer interfaceNumber)
	{
		super.init(msgQueue, orderListener, timeout);
		// The request carries no item identifier; the interfaceNumber buffer is sent as its data.
		getOutgoingMessage().init(Napi4Message.DIRECTION_OUTGOING, Napi4Message.DX_SCAN_REQUEST, null, interfaceNumber);
	}

	@Override
	protected boolean applyFilter(Napi4Message incomingMessage)
	{
		return incomingMessage.getType() == Napi4Message.DX_SCAN_RESPONSE || //
		incomingMessage.getType() == Napi4Message.ERROR_RESPONSE;
	}
	@Override
	public void notifyReceived(Napi4Message message)
	{
		if (LOG.isLoggable(Level.FINE))
		{
			LOG.log(Level.FINE, new StringBuilder("[").append(this).//
					append("] Received: ").append(message).//
					append(" [").append(System.currentTimeMillis() - m_startTime).append(" ms]").toString());
		}
		if (applyFilter(message))
		{
			// A matching message that arrives in any other state, for example before the send
			// completes, is logged at FINER and dropped.
			if (getState() == OrderBase.STATE_SENT_REQUEST)
			{
				ByteBuffer l_bb = new ByteBuffer(); 
				message.getDataInto(l_bb);
				// The listener receives the message object itself; notifyFinished is not called
				// from here.
				getOrderListener().notifyReceived(message);
			}
			else
			{
				LOG.log(Level.FINER, new StringBuilder("Unexpected invocation at state ").append(getState()).toString());
			}
		}
	}
}
