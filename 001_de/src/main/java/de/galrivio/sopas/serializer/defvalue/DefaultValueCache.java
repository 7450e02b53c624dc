package de.galrivio.sopas.serializer.defvalue;

import java.util.HashMap;
import java.util.Map;

/**
 * Offers caching behaviour for the {@link DefaultValueBuilder} and the {@link DefaultValueReader}. See usage there.
 */
class DefaultValueCache
{
    /**
     * Shared singleton instance.
     */
    private static DefaultValueCache ms_instance = null;

    /**
     * Construct where the cache map is built
     */
    private DefaultValueCache()
    {
        m_cacheMap = new HashMap<DefaultValueKey, String>();
    }

    /**
     * Implements singleton behaviour.
     * @return instance to be used.
     */
    static synchronized DefaultValueCache getInstance()
    {
        // The instance is created on first use. Synchronization makes concurrent first calls share
        // one instance.
        if (ms_instance == null)
        {
            ms_instance = new DefaultValueCache();
        }
        return ms_instance;
    }

    /**
     * The cache map.
     */
    private Map<DefaultValueKey, String> m_cacheMap;

    /**
     * Caches a String representation of a type element - and the default value of that element
     */
    synchronized void addDefaultToCache(Object type, String input, String output)
    {
        // Keys compare types by class and number range, not identity, so distinct type objects can
        // share one entry.
        DefaultValueKey l_inputTypePoJo = new DefaultValueKey(input, type);
        m_cacheMap.put(l_inputTypePoJo, output);
    }

    /**
     * Get the default of an input string and type from the cache map.
     * @return default string or null.
     */
    synchronized String getCachedDefault(Object type, String input)
    {
        // Returns null when nothing was cached for this pair.
        return m_cacheMap.get(new DefaultValueKey(input, type));
    }
}
