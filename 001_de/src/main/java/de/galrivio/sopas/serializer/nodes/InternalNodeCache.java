/*
 * Keeps one process-wide map of internal nodes, keyed by type element, parent, element name and
 * default value. addToCache stores a clone, while getFromCache hands back the stored node itself.
 */
package de.galrivio.sopas.serializer.nodes;

import de.galrivio.sopas.typesystem.definition.ITypeElement;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InternalNodeCache {

    private Map<InternalNodeCacheKey, IInternalNode> m_cache = new ConcurrentHashMap<>();

    private static InternalNodeCache ms_instance = null;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized InternalNodeCache getInstance() {
        if ( ms_instance == null ) {
            ms_instance = new InternalNodeCache();
        }
        return ms_instance;
    }

    /**
     * Gives null when no entry matches the four key parts.
     */
    public IInternalNode getFromCache(ITypeElement typeElement, IInternalNode parent, String elementName, String defaultValue) {
        return m_cache.get(new InternalNodeCacheKey(typeElement, parent, elementName, defaultValue));
    }


    public IInternalNode addToCache(ITypeElement typeElement, IInternalNode parent, String elementName,  String defaultValue, IInternalNode nodeToAddToCache) {
        // Storing a clone keeps later edits to the returned node out of the cached entry.
        IInternalNode l_clonedNode = (IInternalNode) nodeToAddToCache.clone();
        m_cache.put(new InternalNodeCacheKey(typeElement , parent, elementName, defaultValue),l_clonedNode);
        return nodeToAddToCache;
    }

}
