package de.galrivio.svs.api;

import de.galrivio.svs.api.internal.DeviceInternalFactory;

import java.util.logging.Logger;

/**
 * The factory provides different method to create device objects. 
 *
 */
public class DeviceFactory {
	
	/**
	 * The logger is named after this class, so its level can be set on its own in the logging
	 * configuration.
	 */
	private final static Logger LOGGER = Logger.getLogger(DeviceFactory.class.getName());
	
	/**
	 * Creates a device object for the specified IP address.
	 * 
	 * @param IPAddress IP address of SICK Visionary
	 * @return device object for the specified device, or null if the IP address is invalid
	 */
	public static IDevice obtainDevice(String IPAddress) {
		// A null or empty address is logged and answered with null instead of an exception, so
		// callers must check the result for null.
		if (IPAddress == null || IPAddress.isEmpty()) {
			LOGGER.severe("Invalid IP address!");
			return null;
		}
		return DeviceInternalFactory.createDevice(IPAddress);
	}
	
	/**
	 * Creates a device object for the specified IP address and 
	 * configuration file.
	 * 
	 * @param IPAddress IP address of SICK Visionary
	 * @param configurationFile path to configuration file
	 * @return device object for the specified device, or null if an argument is invalid
	 */
	public static IDevice obtainDevice(String IPAddress, String configurationFile) {
		if (IPAddress == null || IPAddress.isEmpty()) {
			LOGGER.severe("Invalid IP address!");
			return null;
		}
		
		// Checks run in order, address first. When both arguments are bad, only the address error
		// is logged.
		if (configurationFile == null || configurationFile.isEmpty()) {
			LOGGER.severe("Invalid filename!");
			return null;
		}
		
		return DeviceInternalFactory.createDevice(IPAddress, configurationFile);
	}

	/**
	 * Creates a device object for the specified IP address, configuration
	 * file and port.
	 * 
	 * @param IPAddress IP address of SICK Visionary
	 * @param configurationFile path to configuration file
	 * @param port TCP port, must be positive
	 * @return device object for the specified device, or null if an argument is invalid
	 */
	public static IDevice obtainDevice(String IPAddress, String configurationFile, int port) {
		if (IPAddress == null || IPAddress.isEmpty()) {
			LOGGER.severe("Invalid IP address!");
			return null;
		}
		
		if (configurationFile == null || configurationFile.isEmpty()) {
			LOGGER.severe("Invalid filename!");
			return null;
		}
		
		// Zero is rejected as well as negative values. Values above the TCP range are not checked
		// here.
		if (port <= 0) {
			LOGGER.severe("Invalid port!");
			return null;
		}
		
		return DeviceInternalFactory.createDevice(IPAddress, configurationFile, port);
	}
}
