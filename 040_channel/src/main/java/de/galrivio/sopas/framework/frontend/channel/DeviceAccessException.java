package de.galrivio.sopas.framework.frontend.channel;

/**
 * Encapsulates an exception thrown while trying
 * to communicate with the underlying device.
 */
public class DeviceAccessException extends ChannelException {

	public DeviceAccessException(Throwable cause) {
		super(cause);
	}

	public DeviceAccessException(String msg) {
		super(msg);
	}

}
