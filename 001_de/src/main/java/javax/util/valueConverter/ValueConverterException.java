/*
 * Defines the exception raised by value conversions. Each constructor passes its arguments
 * unchanged to LocalizingException: either a message, or a base-name class with a key and optional
 * arguments.
 */
package javax.util.valueConverter;

import javax.util.LocalizingException;

/**
 * This exception represents all the exceptions related to conversions
 * between a value and its textual representation.
 *
 */
public class ValueConverterException extends LocalizingException {

    private static final long serialVersionUID = 1L;

    public ValueConverterException(String message) {
        super(message);
    }

    public ValueConverterException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The converters here pass ValueConverterManager.class, a key such as
     * parseString.invalidBooleanValue, and the rejected text.
     */
    public ValueConverterException(
            Class<?> baseNameClass,
            String key,
            Object... optionalArguments) {
        super(baseNameClass, key, optionalArguments);
    }

    /**
     * Same as the key form, but also keeps the underlying failure, such as a
     * ClassNotFoundException, as the cause.
     */
    public ValueConverterException(
            Throwable cause,
            Class<?> baseNameClass,
            String key,
            Object... optionalArguments) {
        super(cause, baseNameClass, key, optionalArguments);
    }

    public ValueConverterException(Throwable cause) {
        super(cause);
    }
}
