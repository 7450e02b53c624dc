/*
 * Plain checked exception; both constructors pass the message and the optional cause on to
 * Exception.
 */
package de.galrivio.sopas.et.systemproperties.validator;

/**
 * Thrown by an {@link IValidator} that rejects a value.
 */
public class ValidationException extends Exception
{
    public ValidationException(final String message)
    {
        super(message);
    }

    public ValidationException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
