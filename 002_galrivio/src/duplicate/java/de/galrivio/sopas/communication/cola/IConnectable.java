package de.galrivio.sopas.communication.cola;

import java.io.IOException;

/**
 * Something that can be connected and disconnected.
 */
interface IConnectable
{
	void connect() throws IOException;


	void disconnect() throws IOException;


	boolean isConnected();
}
