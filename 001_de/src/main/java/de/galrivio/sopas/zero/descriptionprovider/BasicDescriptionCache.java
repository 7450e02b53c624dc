package de.galrivio.sopas.zero.descriptionprovider;

import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * A very simple cache by ident, which allows to add and get device descriptions based on their ident.
 * <p>
 * Note: Basically, this cache will help to share the device descriptions (CID files) between multiple devices of
 * the same type during runtime. But we cannot be sure, we are running on the same device type. It could be, that the
 * ident refers to a different device. So do not use this cache to get diffent device instances of the same device type!
 * <p>
 * The objects are referenced with {@link SoftReference}s and thus they will be removed automatically from the cache
 * if they are only reachable via the soft reference(s) and immediately before an {@link OutOfMemoryError} may occur.
 * Entries whose referenced description was collected are removed when they are looked up.
 * <p>
 * The cache itself is not synchronized.
 * 
 * 
 */
public class BasicDescriptionCache {

    /**
     * Values are soft references, so an entry can disappear between put and getDescription even
     * without a call to clear.
     */
    private final Map<IDeviceIdent, SoftReference<IDeviceDescription>> m_cache
            = new HashMap<IDeviceIdent, SoftReference<IDeviceDescription>>();

    /**
     * Return a device description of the given ident or null, if no description with this ident was stored.
     * @param ident The ident of the wanted description.
     * @return A description of the given ident or null, if the cache has no description for this ident.
     */
    public IDeviceDescription getDescription(IDeviceIdent ident) {
        IDeviceDescription l_dd = null;
        // The lookup relies on the equals and hashCode of IDeviceIdent.
        SoftReference<IDeviceDescription> l_sr = m_cache.get(ident);
        if (l_sr != null) {
            // We've got a hit. But this does not mean more, then we've a hit.
            l_dd = l_sr.get();
            // While the garbage collection may be at any time, the soft reference may be removed in any time. Then
            // the method will return null, which does not necessarily mean, that there never has been a element for
            // that ident.

            // While getting the description, remove all unused (empty) entries
            if (l_dd == null) m_cache.remove(ident);
        }
        // return null, not found or further processing may take care.
        return l_dd;
    }

    /**
     * {@link HashMap#put(Object, Object) HashMap.put} the {@link SoftReference} object and the ident with
     * ident, overwriting any existing mapping.
     * 
     * @param ident         The ident of the device, used as HashMap key.
     * @param description   The device description object, which will be referenced by a SoftReference in the cache.
     */
    public void put(IDeviceIdent ident, IDeviceDescription description) {
        // A null description can be stored. Its reference reads as null, so the entry is dropped
        // on the next lookup and the ident counts as not cached.
        m_cache.put(ident, new SoftReference<IDeviceDescription>(description));
    }

    /**
     * Clear the cache. Calls {@link Map#clear()} on the inner HashMap.
     */
    public void clear() {
        m_cache.clear();
    }

    /**
     * @return The current cache map of this cache. The cache map can be used to synchronize other methods via a
     * synchronized({@link #getCache()}){..} block.
     */
    public Map<IDeviceIdent, SoftReference<IDeviceDescription>> getCache() {
        // Returns the live map, not a copy. No method here takes a lock, so locking on this map
        // only protects access if every user does it, including around getDescription and put.
        return m_cache;
    }
}
