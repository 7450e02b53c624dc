package de.galrivio.sopas.framework.frontend.channel;

/**
 * Exception thrown by a {@link IChannel} <code>setValue()</code> method in case the
 * device's user is not logged in properly.
 */
public final class ChannelAuthenticationException extends DeviceAccessException {

	/**
	 * A DeviceAccessException subclass, so handlers for device access failures also receive
	 * authentication failures.
	 */
	ChannelAuthenticationException(final Throwable cause) {
		super(cause);
	}

	ChannelAuthenticationException(final String msg) {
		super(msg);
	}
}
