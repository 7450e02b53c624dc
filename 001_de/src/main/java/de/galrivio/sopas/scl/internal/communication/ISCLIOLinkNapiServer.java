/*
 * Binds an IO-Link napi server to a connection and a napi client, and releases it again.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.sync.napi4.INapi4Client;
import de.galrivio.sopas.scl.IConnection;

public interface ISCLIOLinkNapiServer {

    public void connect(IConnection connection, INapi4Client napi4Client);
    public void disconnect();
}
