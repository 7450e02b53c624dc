/*
 * Exposes one shared resource extractor that remembers, per resource name, the file path of the
 * first successful extraction and returns it on later calls. Building that shared instance when
 * this class is initialized also builds the default temp file creator, which makes and empties its
 * shared temp folder.
 */
package de.galrivio.sopas.scl.talrevia.natives;

import java.util.HashMap;
import java.util.Map;

/*
 * Will cache file names to avoid the same resource stream to be copied multiple times to various locations.
 */
public class ResourceExtractor
{
    private static final IResourceExtractor DEFAULT_EXCTRACTOR = new CachedExctractor(new BasicResourceExtractor());

    public static IResourceExtractor defaultExtractor()
    {
        return DEFAULT_EXCTRACTOR;
    }

    public static interface IResourceExtractor
    {
        String extractResourceToFile(String resource);
    }

    static class CachedExctractor implements IResourceExtractor
    {
        private IResourceExtractor m_decoratedExtracor;
        private Map<String, String> m_cache = new HashMap<String, String>();

        public CachedExctractor(IResourceExtractor decoratedExtracor)
        {
            m_decoratedExtracor = decoratedExtracor;
        }

        // May throw runtime exceptions.
        public String extractResourceToFile(String resource)
        {
            return m_cache.containsKey(resource) ? m_cache.get(resource) : doExtractAndCache(resource);
        }

        private String doExtractAndCache(String resource)
        {
            String l_filePath = m_decoratedExtracor.extractResourceToFile(resource);
            // Stored only after extraction returned, so a failed extraction is attempted again on
            // the next call rather than cached.
            m_cache.put(resource, l_filePath);
            return l_filePath;
        }
    }
}
