package de.galrivio.iolink.communication.silink.driver;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;

/**
 * Interface for a driver which communicates with the SiLink-Box.
 * 
 * There are two implementations: one using a javax.comm.CommPortIdentifier
 * and one using the D2xx library from FTDI.
 */
public interface IDriver {

	/**
	 * Open the connection to the SiLink-Box.
	 * 
	 * @throws DriverException
	 *         An error occurred communicating with the SiLink-Box
	 */
	public void open() throws DriverException;
	
	/**
	 * Closes the connection to the SiLink-Box. Virtually or physically prevents any further communication
	 * with the SiLink-Box.
	 * 
	 * @throws DriverException
	 *           An error occurred communicating with the SiLink-Box
	 */
	public void close() throws DriverException;
	
	/**
	 * Perform a software reset of the SiLink-Box.
	 * 
	 * @throws DriverException
	 *           An error occurred communicating with the SiLink-Box
	 * @throws InterruptedException
	 *           The thread was interrupted while reseting the SiLink-Box
	 */
	public void resetSiLinkBox() throws DriverException, InterruptedException;
	
	/**
	 * Reset the given port by sending a control write command.
	 * 
	 * @param iPort
	 *        The port to reset
	 * @throws DriverException
	 *         An error occurred communicating with the SiLink-Box
	 * @throws InterruptedException
	 *         The thread was interrupted while reseting the port
	 */
	public void resetPort(int iPort) throws DriverException, InterruptedException;
	
	/**
	 * Enable or disable D1 (Wakeup) current.
	 * 
	 * @param bOn
	 *        Turn on the wakeup current or not
	 * @throws DriverException
	 *         An error occurred communicating with the SiLink-Box
	 * @throws InterruptedException
	 *         The thread was interrupted while setting the wake up mode
	 */
	public void setWakeUp(boolean bOn) throws DriverException, InterruptedException;
	
	/**
	 * Communicates with a sensor on one port applying the format for the Request- and -Response data given.
	 * 
	 * @param iPort
	 *        The port which is conntected ot the sensor to communicate with
	 * @param request
	 *        The request to send to the sensor
	 * @param response
	 *        Container for the sensors response
	 * @throws DriverException
	 *         An error occurred communicating with the SiLink-Box
	 * @throws InterruptedException
	 *         The thread was interrupted while transfering data with the SiLink-Box
	 */
	public void ioLinkTransaction(int iPort, byte[] request, byte[] response) throws DriverException, InterruptedException;
	
	/**
	 * Reads the various sensor parameters.
	 * 
	 * @param iPort
	 *        The port for which the sensor parameter should be read
	 * @return The sensor parameter
	 * @throws DriverException
	 *         An error occurred communicating with the SiLink-Box
	 * @throws InterruptedException
	 *         The thread was interrupted while reading from the SiLink-Box
	 */
	public byte[] getSensorParameter(int iPort) throws DriverException, InterruptedException;
	
	/**
	 * Activates the bootloader routine in the SiLink Box.
	 * 
	 * @throws DriverException
	 *         An error occurred communicating with the SiLink-Box
	 * @throws InterruptedException
	 *         The thread was interrupted while writing to the SiLink-Box
	 */
	public void setBootloaderMode() throws DriverException, InterruptedException;
	
	/**
	 * Adds a data communication listener to this IDriver.
	 * @param listener the listener to add
	 */
	public void addCommunicationListener(IDriverCommunicationListener listener);
	
	/**
	 * Removes a data communication listener from this IDriver.
	 * @param listener the listener to remove
	 */
	public boolean removeCommunicationListener(IDriverCommunicationListener listener);
	
	/**
	 * Allows to send raw data to the connected device. 
	 * This will send data out to the target device but gives no feedback. 
	 * Any response may be received asynchronously and can be handled using {@link #addCommunicationListener(IDriverCommunicationListener)}.
	 * @param data the ByteBuffer of data to send
	 * @throws IOException On any exception while sending data
	 */
	public void sendRawData(ByteBuffer data) throws IOException;
}
