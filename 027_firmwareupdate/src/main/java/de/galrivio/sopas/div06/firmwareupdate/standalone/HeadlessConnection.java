/*
 * Adapts a low-level connection to the firmware model's connection interface. Going online
 * connects, going offline disconnects, and the connect info is the wrapped connection's toString
 * text. Each call is forwarded directly, with no state of its own.
 */
package de.galrivio.sopas.div06.firmwareupdate.standalone;

import de.galrivio.sopas.div06.firmwareupdate.model.IConnection;

import java.io.IOException;

public class HeadlessConnection implements IConnection {

    private de.galrivio.sopas.scl.IConnection m_internalConnection;

    public HeadlessConnection(de.galrivio.sopas.scl.IConnection connection) {
        this.m_internalConnection = connection;
    }

    @Override
    public void goOffline() throws IOException {
        m_internalConnection.disconnect();
    }

    @Override
    public void goOnline() throws IOException {
        m_internalConnection.connect();
    }

    @Override
    public String getConnectInfo() {
        return m_internalConnection.toString();
    }
}
