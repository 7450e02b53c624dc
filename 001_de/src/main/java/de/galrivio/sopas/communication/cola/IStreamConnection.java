package de.galrivio.sopas.communication.cola;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface definition for an internal connection, any implementation of this is interface
 * is able to transfer streams.  
 */
interface IStreamConnection extends IConnectable {
	
	/**
	 * Gives the {@link InputStream} of this connection.
	 * 
	 * @return {@link InputStream}
	 */
	InputStream getInputStream();
	
	/**
	 * Gives the {@link OutputStream} of this connection.
	 * 
	 * @return {@link OutputStream}
	 */
	OutputStream getOutputStream();
}
