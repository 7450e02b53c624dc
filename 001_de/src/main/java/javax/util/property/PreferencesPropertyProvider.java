package javax.util.property;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Implementation of {@link PropertyProvider} for Java {@link Preferences}.
 * The keys are not prefixed by the absolute path of the preferences node.
 */
public class PreferencesPropertyProvider
    implements PropertyProvider
{

    private Preferences preferences;

    /**
     * Creates a new {@link PreferencesPropertyProvider} instance from the given preferences.
     * The keys are not prefixed by the absolute path of the preferences node.
     *
     * @param preferences node to store and access properties.
     */
    public PreferencesPropertyProvider(Preferences preferences)
    {
        this.preferences = preferences;
    }

    /**
     * Retrieves a property from the underlying preferences.
     *
     * @return value of property or {@code null} if property does not exist.
     * @see Preferences#get(java.lang.String, java.lang.String)
     */
    public String getProperty(String key)
    {
        // A null default makes an absent key return null, which PropertyPersistenceManager treats
        // as a missing property.
        return preferences.get(key, null);
    }

    /**
     * Retrieves a property from the underlying preferences.
     *
     * @return value of property or given {@code defaultValue} if property does not exist.
     * @see Preferences#get(java.lang.String, java.lang.String)
     */
    public String getProperty(String key, String defaultValue)
    {
        return preferences.get(key, defaultValue);
    }

    /**
     * Sets a property in the underlying preferences node.
     *
     * @see Preferences#put(java.lang.String, java.lang.String)
     */
    public void setProperty(String key, String value)
    {
        // Preferences.put throws NullPointerException for a null key or value. It throws
        // IllegalArgumentException when the key exceeds MAX_KEY_LENGTH or the value exceeds
        // MAX_VALUE_LENGTH.
        preferences.put(key, value);
    }

    /**
     * Flush properties from underlying preferences.
     *
     * @throws PropertyProviderException
     * @see Preferences#flush()
     */
    public void flush()
        throws PropertyProviderException
    {
        try
        {
            // Writes pending changes to the backing store. A failure is rethrown with the node's
            // absolute path as the message argument.
            preferences.flush();
        }
        catch (BackingStoreException e)
        {
            throw new PropertyProviderException(e, PreferencesPropertyProvider.class,
                    "error.flush", preferences.absolutePath());
        }
    }

    /**
     * Retrieves all keys from the underlying preferences.
     *
     * @throws PropertyProviderException
     * @see Preferences#keys()
     */
    public Set<String> keys()
        throws PropertyProviderException
    {
        LinkedHashSet<String> result = null;

        try
        {
            // Only keys with values in this node are returned, not those in child nodes. The
            // LinkedHashSet keeps the order in which the node returns them.
            String[] keys = preferences.keys();
            result = new LinkedHashSet<String>(keys.length);
            for (String key : keys)
            {
                result.add(key);
            }
        }
        catch (BackingStoreException e)
        {
            throw new PropertyProviderException(e, PreferencesPropertyProvider.class, "error.keys",
                    preferences.absolutePath());
        }

        return result;
    }
}
