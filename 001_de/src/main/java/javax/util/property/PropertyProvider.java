/*
 * Declares the string key/value store that properties are read from and written to. setProperty
 * changes the values the provider holds, flush writes them to the underlying store, and flush and
 * keys can fail with PropertyProviderException.
 */
package javax.util.property;

import java.util.Set;

/**
 * Source and destination of string properties.
 */
public interface PropertyProvider
{

    /**
     * @return value of property or {@code null} if property does not exist.
     */
    String getProperty(String key);

    /**
     * @return value of property or given {@code defaultValue} if property does not exist.
     */
    String getProperty(String key, String defaultValue);

    void setProperty(String key, String value);

    /**
     * Write the properties to the underlying store.
     */
    void flush()
        throws PropertyProviderException;

    /**
     * @return all keys of the provider
     */
    Set<String> keys()
        throws PropertyProviderException;
}
