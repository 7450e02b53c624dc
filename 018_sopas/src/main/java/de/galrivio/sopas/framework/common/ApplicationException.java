/*
 * Unchecked exception with the four usual RuntimeException constructors, each passing straight to
 * the superclass; it carries no data beyond message and cause.
 */
package de.galrivio.sopas.framework.common;

/**
 * Unexpected state of the application, e.g. an inconsistent device description; unchecked.
 */
public class ApplicationException extends RuntimeException
{
    public ApplicationException()
    {
        super();
    }

    public ApplicationException(String message)
    {
        super(message);
    }

    public ApplicationException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public ApplicationException(Throwable cause)
    {
        super(cause);
    }
}
