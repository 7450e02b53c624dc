/*
 * Adapts a java.util.Properties object to PropertyProvider by passing every read and write
 * straight to it, so callers share and change the object given to the constructor.
 */
package javax.util.property;

import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

/**
 * Implementation of {@link PropertyProvider} for {@link Properties}.
 */
public class PropertiesPropertyProvider
    implements PropertyProvider
{

    private Properties properties;

    /**
     * @param properties properties to store and access
     */
    public PropertiesPropertyProvider(Properties properties)
    {
        this.properties = properties;
    }

    public String getProperty(String key)
    {
        return properties.getProperty(key);
    }

    public String getProperty(String key, String defaultValue)
    {
        // Properties.getProperty looks in its own defaults table before it falls back to
        // defaultValue.
        return properties.getProperty(key, defaultValue);
    }

    public void setProperty(String key, String value)
    {
        properties.setProperty(key, value);
    }

    /**
     * Properties are held in memory only, so there is nothing to write.
     */
    public void flush()
    {
    }

    public Set<String> keys()
    {
        // stringPropertyNames also includes the keys of the defaults, but only entries whose key
        // and value are both strings; the copy gives the caller its own ordered set.
        return new LinkedHashSet<String>(properties.stringPropertyNames());
    }
}
