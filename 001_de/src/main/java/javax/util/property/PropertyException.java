/*
 * Base of the property errors: it either wraps a cause alone, or carries a bundle key and
 * arguments (with or without a cause) that LocalizingException turns into localized text in
 * getMessage.
 */
package javax.util.property;

import javax.util.LocalizingException;

/**
 * Thrown if a property cannot be loaded, converted, assigned or stored.
 */
public class PropertyException
    extends LocalizingException
{

    private static final long serialVersionUID = 1L;

    public PropertyException(Throwable cause)
    {
        // With a cause only there is no key, so getMessage returns the message Throwable builds
        // from the cause.
        super(cause);
    }

    public PropertyException(Class<?> baseNameClass, String key, Object... optionalArguments)
    {
        super(baseNameClass, key, optionalArguments);
    }

    public PropertyException(Throwable cause, Class<?> baseNameClass, String key,
                             Object... optionalArguments)
    {
        super(cause, baseNameClass, key, optionalArguments);
    }
}
