/*
 * Adapts an IConnection to the IConnec interface. Going online and offline forward to connect and
 * disconnect, the connect info is a fixed literal text, and a password lookup always throws
 * UnsupportedOperationException.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ui;

import de.galrivio.sopas.device.api.DAUserLevel;
import de.galrivio.sopas.div09.lpc.firmwareupdate.model.IConnec;
import de.galrivio.sopas.scl.IConnection;

import java.io.IOException;

class Connectable implements IConnec {

	IConnection m_SclConnection = null;

	Connectable(IConnection l_sclconnection) {
		m_SclConnection = l_sclconnection;
	}

	@Override
	public void goOffline() throws IOException {
		m_SclConnection.disconnect();
	}

	@Override
	public void goOnline() throws IOException {
		m_SclConnection.connect();
	}

	@Override
	public String getConnectInfo() {
		return "127.0.0.1 [Simulated device]";
	}

	@Override
	public String lookupPassword(DAUserLevel userlevel) {
		throw new UnsupportedOperationException();
	}

}
