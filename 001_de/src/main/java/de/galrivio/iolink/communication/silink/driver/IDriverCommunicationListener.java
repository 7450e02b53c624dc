package de.galrivio.iolink.communication.silink.driver;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ContentType;

/**
 * This listener is notified if any data is sent or received through this IDriver.
 */
public interface IDriverCommunicationListener {

	/**
	 * Called when new data is received from the target device.
	 * @param ct the type of the received data
	 * @param data the ByteBuffer containing the received data
	 */
	public void dataReceived(ContentType ct, ByteBuffer data);
	
	/**
	 * Called when the IDriver sends data to the target device.
	 * @param ct the type of the sent data
	 * @param data the data that has been sent
	 */
	public void dataSent(ContentType ct, ByteBuffer data);
	
}
