package de.galrivio.sopas.framework.common;

/**
 * Signals a ChannelInfo that cannot be used. It keeps no state of its own; every constructor
 * passes its arguments unchanged to NapiException.
 */
public class BadChannelInfoException extends NapiException
{

    /**
     * Constructor of class BadChannelInfoException.
     */
    public BadChannelInfoException()
    {
        super();
    }

    /**
     * Constructor of class BadChannelInfoException.
     *
     * @param cause the source of this exception
     */
    public BadChannelInfoException(Throwable cause)
    {
        super(cause);
    }

    /**
     * Constructor of class BadChannelInfoException.
     *
     * @param message the exception message
     */
    public BadChannelInfoException(String message)
    {
        super(message);
    }

    /**
     * Constructor of class BadChannelInfoException.
     *
     * @param message the exception message
     * @param cause   the source of this exception
     */
    public BadChannelInfoException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
