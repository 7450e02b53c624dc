/*
 * Binds a napi server to a telegram connection and a napi client; connect may fail with
 * IOException.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.sync.napi4.INapi4Client;

import java.io.IOException;

public interface ISCLNapiServer {
    void connect(ITelegramConnection tc, INapi4Client napi4Client) throws IOException;
    void disconnect();
}
