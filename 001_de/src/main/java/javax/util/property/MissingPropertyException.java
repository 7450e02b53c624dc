/*
 * Signals a required property that has neither a value nor a default, carrying a bundle key and
 * arguments for its localized message.
 */
package javax.util.property;

/**
 * Thrown if a required property has neither a value nor a default value.
 */
public class MissingPropertyException
    extends PropertyException
{

    private static final long serialVersionUID = 1L;

    public MissingPropertyException(Class<?> baseNameClass, String key, Object... optionalArguments)
    {
        super(baseNameClass, key, optionalArguments);
    }
}
