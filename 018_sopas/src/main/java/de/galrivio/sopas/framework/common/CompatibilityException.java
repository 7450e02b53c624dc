/*
 * NapiException subtype whose four constructors pass message and cause unchanged to the
 * superclass; its type alone marks the incompatibility between tool and device.
 */
package de.galrivio.sopas.framework.common;

/**
 * Tool and device (or device description) are not compatible.
 */
public class CompatibilityException extends NapiException
{
    public CompatibilityException()
    {
        super();
    }

    public CompatibilityException(String message)
    {
        super(message);
    }

    public CompatibilityException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public CompatibilityException(Throwable cause)
    {
        super(cause);
    }
}
