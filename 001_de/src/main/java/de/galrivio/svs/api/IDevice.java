package de.galrivio.svs.api;

/**
 * Represents one SICK Visionary device for commanding and triggering
 * image acquisition.
 * 
 *
 */
public interface IDevice {
	
	/**
	 * readDeviceName returns these markers in place of a real type name. Compare results against
	 * the constants rather than against literals.
	 */
	public static final String NO_DEVICE_CONNECTED = "NO_DEVICE_CONNECTED";
	/**
	 * The constant's name and its value differ: an unknown device is reported as "INVALID", so
	 * matching on the text UNKNOWN_DEVICE_CONNECTED never succeeds.
	 */
	public static final String UNKNOWN_DEVICE_CONNECTED = "INVALID";
	
	/**
	 * Connects the SICK Visionary.
	 * @return true if device connection was established 
	 * false if it was already connected or could not be established
	 */
	boolean connect();

	/**
	 * Disconnects the SICK Visionary.
	 */
	void disconnect();
	
	/** 
	 * Logs in to the SICK Visionary device.
	 * 
	 * @param userId access mode
	 * @param password password needed for selected access mode
	 */
	void login(int userId, String password);
	
	/**
	 * Logs out of the SICK Visionary device.
	 */
	void logout();
	
	/**
	 * Checks the connection status of the SICK Visionary.
	 * @return true if a device connection has been established and
	 * false if it was not already connected or no connection could be established
	 */
	boolean isConnected();
	
	/**
	 * Starts the continuous image acquisition of the SICK Visionary device.
	 */
	void startImageAcquisition();
	
	/**
	 * Stops the continuous image acquisition of the SICK Visionary device.
	 */
	void stopImageAcquisition();
	
	/**
	 * Checks whether the continuous image acquisition is started.
	 * @return true if the device is acquiring images, false if does not or device is not connected
	 */
	boolean isImageAcquisitionStarted();
	
	/**
	 * Triggers one frame to be acquired. 
	 */
	void triggerSingleImageAcquisition();

	/**
	 * Provides the IP address of the currently connected device.
	 * @return IP address or empty String if not connected
	 */
	String getIPAddress();
		
	/**
	 * Provides the name of the used file.
	 * Will only return a value if a emulate device is used (connect to file).
	 * @return name of the used file.
	 */
	String getUsedFile();
		
	/**
	 * Read out the device type name of the currently connected device.
	 * @return name of the currently connected device type.
	 * UNKNOWN_DEVICE_CONNECTED when an invalid type is connected.
	 * NO_DEVICE_CONNECTED when currently there is no device connected.
	 */
	String readDeviceName();
	
}
