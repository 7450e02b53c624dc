package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Delegate class for datagram listeners. Manages listener
 * list and dispatching for listeners.
 *
 */
final class DatagramListenerSupport extends ListenerSupport
{
	/**
	 * Listeners whose peer address equals this broadcast address receive datagrams from every
	 * sender.
	 */
	private static final Object
		BROADCAST_ADDRESS;

	static
	{
		try
		{
			BROADCAST_ADDRESS = InetAddress.getByAddress("255.255.255.255", new byte[]
			{
				(byte)255, (byte)255, (byte)255, (byte)255
			});
		}
		catch(UnknownHostException e)
		{
			// getByAddress fails only for an illegal address length, which four bytes is not, so
			// this is rethrown unchecked.
			throw new RuntimeException();
		}
	}






	/**
	 * Dispatch method to invoke the <code>IDatagramListener</code>
	 * listener method that is called in case of received datagrams.
	 *
	 * @param telegram the received data
	 * @param peerAddress the address the data was received from
	 */
	void onReceive(ByteBuffer telegram, InetAddress peerAddress)
	{
		// Listener callbacks run while this monitor is held.
		synchronized(this)
		{
			switch(getListenerArray().length)
			{
			case 0:
				break;
			case 1:
				onReceive0((IDatagramListener)getListenerArray()[0], telegram, peerAddress);
				break;
			default:
				//invoke in reverse order
				for(int i = getListenerArray().length - 1; i >= 0; i--)
					onReceive0((IDatagramListener)getListenerArray()[i], telegram, peerAddress);
				break;
			}
		}
	}


	private void onReceive0(IDatagramListener listener, ByteBuffer telegram, InetAddress peerAddress)
	{
		// Delivered only when the listener's peer matches the sender or is the broadcast address.
		if(listener.getPeerAddress().equals(peerAddress) ||
			listener.getPeerAddress().equals(BROADCAST_ADDRESS))
		{
			listener.onReceive(telegram);
		}
	}
}
