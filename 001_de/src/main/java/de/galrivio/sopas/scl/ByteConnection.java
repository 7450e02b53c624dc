package de.galrivio.sopas.scl;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;

/** 
 * Provides a byte connection for a specific device connection (e.g. Ethernet, Serial, USB, etc.)
 */
public abstract class ByteConnection {
	
	/**
	 * Connect byte connection adapter to the device.<BR>
	 * 
	 * @param listener listener for framing and error events or null.
	 * @throws IOException {@linkplain IOException IOException}
	 */
	public abstract void connect(IByteConnectionListener listener)
	  throws IOException;
	
	/**
	* Disconnect the byte connection adapter from the device.
	* @throws IOException {@linkplain IOException IOException}
	*/
	public abstract void disconnect() throws IOException;
	
	/**
	* Check whether the byte connection adapter is connected.
	*
	* @return true if connected, false otherwise
	*/
	public abstract boolean isConnected();
	
	/**
	* Send the bytes of a buffer.
	* @param data bytes to send
	* @throws IOException {@linkplain IOException IOException}
	*/
	public abstract void send(ByteBuffer data) throws IOException;
}
