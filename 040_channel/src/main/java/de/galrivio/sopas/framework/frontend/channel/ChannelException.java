package de.galrivio.sopas.framework.frontend.channel;

/**
 * Base exception thrown by {@link IChannel} methods.
 */
public abstract class ChannelException extends Exception {

	/**
	 * The class is abstract, so only subclasses are thrown. Catching ChannelException catches
	 * every channel failure.
	 */
	protected ChannelException() {
	    // nothing to do
	}

	protected ChannelException(final String message) {
		super(message);
	}

	protected ChannelException(final Throwable cause) {
		super(cause);
	}

	protected ChannelException(final String message, final Throwable cause) {
		super(message, cause);
	}
}
