package de.galrivio.svs.api;

import de.galrivio.svs.api.internal.DataReceiver;

/**
 * The factory provides creation methods for data receivers.
 */
public class DataReceiverFactory {
	
	/**
	 * Creates a data receiver for the specified IP address.
	 * @param ipAddress IP address of the device to receive data from
	 * @return data receiver object
	 */
	public static IDataReceiver obtainDataReceiver(String ipAddress) {
		// Each call builds a new receiver. Nothing is cached, so two calls for the same address
		// give two independent receivers.
		return new DataReceiver(ipAddress);
	}
	
	/**
	 * Creates a data receiver for the specified IP address and port.
	 * @param ipAddress IP address of the device to receive data from
	 * @param blobServerTcpPort port of the Blob Server
	 * @return data receiver object
	 */
	public static IDataReceiver obtainDataReceiver(String ipAddress, int blobServerTcpPort) {
		// The port is handed on as given; this overload adds no range check of its own.
		return new DataReceiver(ipAddress, blobServerTcpPort);
	}
}
