package de.galrivio.sopas.framework.frontend.channel;

/**
 * Is thrown to indicate a problem occurred while retrieving or creating an
 * {@link IChannel} or {@link IChannelEntity}.<br>
 */
public class InitializationException extends ChannelException {

    /**
     * Creates a new {@link InitializationException}.<br>
     * 
     * @param message
     *        the message to set.
     */
    InitializationException(final String message) {
        // The constructors are package-private, so only code in this package creates these
        // exceptions.
        super(message);
    }

    /**
     * Creates a new {@link InitializationException}.<br>
     * 
     * @param throwable
     *        the throwable to set.
     */
    InitializationException(final Throwable throwable) {
        super(throwable);
    }

}
