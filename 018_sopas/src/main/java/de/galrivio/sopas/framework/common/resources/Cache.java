package de.galrivio.sopas.framework.common.resources;

import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base Class for a Resource cache map.
 */
public abstract class Cache {

    private final static Logger LOG = Logger.getLogger(Cache.class.getName());

    /**
     * Both the map and each value are held softly. The GC may clear single entries or the whole
     * map, and get then rebuilds them.
     */
    private Reference<Map<String, Reference<Object>>> m_cacheMapRef = new SoftReference<Map<String, Reference<Object>>>(new HashMap<String, Reference<Object>>());


    public Object get(String key) {
        //retrieve softref map
        Map<String, Reference<Object>> l_cacheMap = m_cacheMapRef.get();
        if (l_cacheMap == null) {
            //cleared by GC, re-create
            l_cacheMap = new HashMap<String, Reference<Object>>();
            m_cacheMapRef = new SoftReference<Map<String, Reference<Object>>>(l_cacheMap);
        }
        //retrieve resource and check if GC has touched it.
        Reference<Object> l_ref = l_cacheMap.get(key);
        // A null here means either the key was never cached or its value was cleared by the GC.
        // Both cases are treated as a miss.
        Object l_res = (l_ref == null ? null : l_ref.get());
        if (l_res == null) {
            //not found or cleared -> put new
            LOG.log(Level.FINER, "Cache MISS for: {0}", getClass().getName() + "/" + key);
            // Runs on every miss, so one key can be created several times over the cache's life. A
            // null result is stored and also misses on the next call.
            l_res = createCachedObject(key);
            //SoftRef again
            l_ref = new SoftReference<Object>(l_res);
            //store in cache
            l_cacheMap.put(key, l_ref);
        } else {
            LOG.log(Level.FINER, "Cache HIT for: {0}", getClass().getName() + "/" + key);
        }
        return l_res;
    }

    /**
     * Subclass hook. Create actual object.
     */
    protected abstract Object createCachedObject(String key);
}
