/*
 * NapiException subtype with the usual four constructors. Throwing it signals that a device does
 * not fit the chosen communication channel, and it carries no further data.
 */
package de.galrivio.sopas.framework.common;

/**
 * A device cannot be mapped onto the given communication channel.
 */
public class MappingException extends NapiException
{
    public MappingException()
    {
        super();
    }

    public MappingException(String message)
    {
        super(message);
    }

    public MappingException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public MappingException(Throwable cause)
    {
        super(cause);
    }
}
