package de.galrivio.iolink.communication;

import java.io.IOException;

/**
 * This is a session with one IO-Link device. DirectParameters reads page 1 via read(0, 0) and page
 * 2 via read(1, 0), and uses the returned array's length and contents. There is a single status
 * listener set with setListener, while communication listeners are added and removed individually.
 * Process data polling is switched by setProcessDataEnabled, and a poll delay of 0 or less means
 * no delay between reads.
 */
public interface IIoLinkConnection {

    /**
	 * Returns the used id of this connection.
	 * @return id to identify the connection
	 */
	ConnectionId getConnectionId();
    
    /**
     * Opens the connection. <br/>
     * Connections are sessions (i.e. "start session") and not necessarily
     * connections (e.g. for sockets, usb, pc-serial).
     */
    void open() throws IOException;

    /**
     * Shuts down a connection.
     */
    void close() throws IOException;

    /**
     * Reads something.
     * @param index
     * @param subIndex
     * @return some data
     */
    byte[] read(int index, int subIndex) throws IoLinkError, IOException, InterruptedException;

    /**
     * Writes something.
     * @param index
     * @param subIndex
     * @param data
     */
    void write(int index, int subIndex, byte[] data) throws IoLinkError, IOException, InterruptedException;

    /**
     * Enables whether reading the process data from the device is enabled or not.
     * @param enable true=process data read is enabled
     */
    void setProcessDataEnabled(boolean enable);

    /**
     * @return true if reading process data from the device is enabled, false otherwise
     */
    boolean isProcessDataEnabled();

    /**
     * Sets the delay interval for process data polled (read) from the IO-Link device.
     * A value less or equal 0 means there's no delay.
     * @param milliSecs delay between each read in milli-seconds or 0=none
     */
    void setProcessDataPollDelay(int milliSecs);

    /**
     * Returns the delay for process data reads from the IO-Link device.
     * A value less or equal 0 means no delay.
     * @return milli-seconds between each read or 0=no delay
     */
    int getProcessDataPollDelay();

    /**
     * @return true when the connection is open, false otherwise
     */
    boolean isDeviceConnected();

    /**
     * Sets a listener for receiving status information from the connection.
     * @param listener
     */
    void setListener(IIoLinkConnectionListener listener);

    /**
     * Returns the listener which receives the status updates of the connection.
     * @return listener or null
     */
    IIoLinkConnectionListener getListener();

    /**
     * Tries to access the connected IO-Link device. <br/>
     * Typically this means reading one or more variables from the device.
     * If nothing fails the connection is ok, otherwise it's not.
     * @throws IOException when the connection could not be established
     */
    void checkConnection() throws IOException;

    /**
     * Returns the version of the box as a string value.
     * @return the version value as a string
     */
    String getBoxVersion ();

    /**
     * Adds a listener for communication data like transmitted and received buffers.
     * An added listener will be notified if data comes over this connection.
     * @param listener listener to be informed if data is received or transmitted
     */
    void addCommunicationListener(IIoLinkCommunicationListener listener);

    /**
     * Removes a listener for communication data previously added with {@link #addCommunicationListener(IIoLinkCommunicationListener)}.
     * @param listener the listener which was previously added to this connection
     * @return true if the listener was removed, false otherwise
     */
    boolean removeCommunicationListener(IIoLinkCommunicationListener listener);

}
