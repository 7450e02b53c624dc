/*
 * Reports that a provider could not reach its store; its only constructor takes the underlying
 * cause together with a bundle key and message arguments.
 */
package javax.util.property;

/**
 * Thrown if a {@link PropertyProvider} cannot access its underlying store.
 */
public class PropertyProviderException
    extends PropertyException
{

    private static final long serialVersionUID = 1L;

    public PropertyProviderException(Throwable cause, Class<?> baseNameClass, String key,
                                     Object... optionalArguments)
    {
        super(cause, baseNameClass, key, optionalArguments);
    }
}
