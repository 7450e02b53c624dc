/*
 * Checked exception for device-view errors, wrapping a message, a cause or both.
 */
package de.galrivio.sopas.framework.device.view;

/**
 * Exception for ETDeviceBase related states
 */
public class ETDeviceException extends Exception
{

    /**
     * All constructors are package-private, so only this package can create it.
     */
    ETDeviceException()
    {
        super();
    }

    ETDeviceException(final String message,
            final Throwable cause)
    {
        super(message, cause);
    }

    ETDeviceException(final String message)
    {
        super(message);
    }

    ETDeviceException(final Throwable cause)
    {
        super(cause);
    }
}
