package javax.util.valueConverter;

/**
 * This exception represents all the exceptions related to unsupported value
 * types encountered during conversions between a value and its textual
 * representation.
 *
 */
public class UnsupportedValueTypeException extends ValueConverterException {

    /**
     * Extends ValueConverterException, so code catching conversion failures also catches
     * unsupported types; each constructor hands its arguments to the superclass unchanged.
     */
    private static final long serialVersionUID = 1L;

    public UnsupportedValueTypeException(String message) {
        super(message);
    }

    public UnsupportedValueTypeException(String message, Throwable cause) {
        super(message, cause);
    }

    public UnsupportedValueTypeException(
            Class<?> baseNameClass,
            String key,
            Object... optionalArguments) {
        super(baseNameClass, key, optionalArguments);
    }

    public UnsupportedValueTypeException(
            Throwable cause,
            Class<?> baseNameClass,
            String key,
            Object... optionalArguments) {
        super(cause, baseNameClass, key, optionalArguments);
    }

    public UnsupportedValueTypeException(Throwable cause) {
        super(cause);
    }
}
