package de.galrivio.sopas.div06.firmwareupdate.model;

import java.io.IOException;

/**
 * Abstraction of a connection that can be taken offline and online again.
 */
public interface IConnection {

	/**
	 * Takes the connection offline.
	 * @throws IOException
	 */
	void goOffline() throws IOException;
	
	/**
	 * Takes the connection online.
	 * @throws IOException
	 */
	void goOnline() throws IOException;
	
	/** @return an info String about this connection.*/
	String getConnectInfo();

}
