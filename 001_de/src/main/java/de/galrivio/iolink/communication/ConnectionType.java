package de.galrivio.iolink.communication;

/**
 * Type of connection to a device.
 */
public enum ConnectionType {
	/**
	 * These names appear inside channel id strings, so renaming one breaks parsing stored ids.
	 */
	SILINK_BOX,
	TMG_BOX
}
