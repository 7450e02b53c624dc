/*
 * Napi4 server that is bound to a connection and a napi client by connect, which throws no checked
 * exception, and released by disconnect.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.communication.sync.napi4.INapi4Server;
import de.galrivio.sopas.scl.IConnection;

public interface ISerialLinkNapiServer extends INapi4Server {
	public void connect(IConnection connection, INapi4Client napi4Client);
	public void disconnect();
}
