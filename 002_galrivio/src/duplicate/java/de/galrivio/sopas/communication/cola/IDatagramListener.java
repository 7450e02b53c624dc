/*
 * Receives datagram payloads; getPeerAddress selects which senders reach onReceive.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;

import java.net.InetAddress;

interface IDatagramListener
{
	void onReceive(ByteBuffer telegram);

	public InetAddress getPeerAddress();
}
