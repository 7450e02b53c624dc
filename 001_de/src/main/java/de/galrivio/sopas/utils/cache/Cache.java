package de.galrivio.sopas.utils.cache;

import de.galrivio.sopas.utils.Assert;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of a cache object.<br><br>
 * 
 * 
 * 
 * @see Cache#Cache(int, ILifecycleStrategy)
 */
@SuppressWarnings("nls")
public final class Cache<K,V> {
  /**
   * Default logger for this class.
   */
  private static final Logger LOG = Logger.getLogger(Cache.class.getName());

  /**
   * Internal configuration property of this implementation.
   */
  private static final float HASHMAP_LOADFACTOR = 1.0f;

  /**
   * Internal configuration property of this implementation.
   */
  private static final float DEFAULT_EXPIRATION_FACTOR = .75f;

  /**
   * Internal configuration property of this implementation.
   */
  private static final int AGINGQUEUE_REARRANGE_FACTOR = 2;

  /**
   * Since HashMap does not accept null values, use when needed.
   */
  private static final Object NULL_OBJECT = new Object();

  /**
   * Internal lifecycle strategy.
   */
  private final ILifecycleStrategy<K,V> m_lifecycleStrategy;
  /**
   * The internal hash that contains the actual cache content.
   */
  private final HashMap<K, Object> m_delegate;
  /**
   * The queue responsible for graceful aging and purging of older entries.
   */
  private final ArrayList<K> m_agingQueue;
  /**
   * Maximum size of this cache.
   */
  private final int m_maxSize;
  /**
   * The expiration factor, <= 1.0. Defines, if internal resize is required
   * how many entries in percent are removed from aging queue.<br><br>
   * Attention: is a member private to this cache implementation DOES NOT MUST
   * BE PROVIDED BY EXTERNAL!
   */
  private final float m_expirationFactor;
  
  /**
   * <p>
   * Creates a new cache object.</p>
   * <p>
   * A cache is a repository to store objects that are accessed frequently.
   * That means, if some object is used often it might be a promising candidate
   * for beeing stored within a cache in order to make its access faster.
   * </p><p>
   * On the other hand, it is not recommended to store objects that are
   * accessed rarley or never within a cache. Some external control must take
   * care of that loading and resolving such objects, specifiying a static
   * collection would make sense for such objects or just creating the objects
   * each time when they are accessed.
   * </p><p>
   * The cache works in a way that it manages an internal collection of cache
   * entries. In this case</p>
   * <ul>
   * <li>
   * the cache must know how an entry is being created and destroyed by
   * implementing the corresponding callback strategy;
   * </li><li>
   * if an element is not yet in cache finding (resolving) and creating the
   * element will usually be long-time or hard work and therefore will be
   * initiated lazily only. Thus, creating the cache will not create
   * the objects to be cached - but accessing it will do so (see below);
   * </li><li>
   * finally, the cache must know how many entries max. to store within its
   * internal collection.
   * </li>
   * </ul>
   * <p>
   * The get method is used to read entries from the cache.
   * </p>
   * @param maxSize Defines how many items this cache can store
   * max.
   * @param lifecycleStrategy the cache strategy to be used. Must not be null.
   * 
   * @see Cache#get(Object)
   */
  public Cache(int maxSize, ILifecycleStrategy<K,V> lifecycleStrategy) {
    // With the default factor 0.75 and maxSize 100, the insert that makes 101 entries trims the
    // cache to 75, removing 26.
    this(maxSize, DEFAULT_EXPIRATION_FACTOR, lifecycleStrategy);
  }
  
  
  /**
   * These counters are static, so they add up hits and misses over all Cache instances.
   */
  private static int ms_hitCnt = 0;
  private static int ms_missCnt = 0;
  public static void printStatistics() {
    System.out.println("ms_missCnt = " + ms_missCnt + " ms_hitCnt = " + ms_hitCnt);
  }

  /**
   * Returns the entry of the cache, resp. create a new one if the entry has
   * not been found.
   * 
   * <p>This method of <code>Cache</code> aquires the next entry - transparent
   * to the user, if that entry has already been found in the cache or if the
   * entry needed to be created.</p>
   * 
   * <p>If the entry had been in the cache before, the cache will update its
   * internal management, but no part of the relevant state is changed, since
   * the entry itself is not touched. In fact, the cost of retrieving an entry
   * from the cache are provided by the mask of the HashMap, and thus, the
   * retrieval of a valid entry costs nothing other than the HashMap gives
   * away.</p>
   * 
   * <p>If the entry was not in the cache, the new entry is being created and
   * added to the cache. The cost of creating a new entry are externally
   * provided by the internal factory methods.</p>
   * 
   * <p>
   * Accessing a cache is comparable with using a conventional collection.
   * Elements can be retrieves using get.
   * </p>
   * <p>
   * This method is thread-safe.
   * </p>
   * 
   * @param key The key to get the associated entry from the cache.
   * @return value associated with this key
   * @throws LifecycleException in case of problems, with the responsible
   * <code>ILifecycleStrategy</code> responsible for this cache.
   * Needs to be serve as wrapper, since the exceptions thrown from
   * a cache can be very different.
   */
  @SuppressWarnings("unchecked")
  public synchronized V get(K key)
  throws LifecycleException {
    // get entry
    Object l_ret = m_delegate.get(key);
    // A miss. A null value is stored as NULL_OBJECT, so a key whose value was created as null is
    // not created again on the next get.
    if (l_ret == null) {
      // fault
      K l_key = m_lifecycleStrategy.cloneKey(key);
      // The cloned key goes into both queue and map, so later changes to the caller's key object
      // cannot alter stored entries. If createEntry throws, neither collection has been touched
      // yet.
      l_ret = m_lifecycleStrategy.createEntry(l_key);
      // deal with null values!
      if (l_ret == null) {
        l_ret = NULL_OBJECT;
      }
      // The queue and the map must always hold the same keys. The new key is appended as the
      // youngest entry, and both additions come before reSize so that the entry counts toward the
      // size. With maxSize 0 the new entry is evicted and released at once but still returned.
      m_agingQueue.add(l_key);
      m_delegate.put(l_key, l_ret);
      reSize();
      ms_missCnt++;
    } else {
      // The key is already in the map, so it is also in the queue; updateAgingQueue relies on
      // that.
      updateAgingQueue(key); // hit
      ms_hitCnt++;
    }
    
    // trace up
    if (LOG.isLoggable(Level.FINE)) {
      // The message string is built only when FINE logging is enabled.
      LOG.log(Level.FINE, "Key = " + key + ", value = " + l_ret);
    }
    
    // remove null objects!
    return l_ret == NULL_OBJECT ? null :  (V) l_ret;
  }
  
  /**
   * This string representation of the cache.
   * 
   * @see java.lang.Object#toString()
   */
  public String toString() {
    // Entries appear in aging order, oldest first. Cached null values show as the placeholder
    // object.
    StringBuffer l_ret = new StringBuffer();
    Iterator<K> it = m_agingQueue.iterator();
    while (it.hasNext()) {
      Object l_key = it.next();
      l_ret.append(l_key);
      l_ret.append("=");
      l_ret.append(m_delegate.get(l_key));
      if (it.hasNext()) {
        l_ret.append(", ");
      }
    }
    return l_ret.toString();
  }
  /**
   * Returns the size of the cache. This method is oriented towards the
   * same method of java collections. It returns the number of items
   * withing this cache and can be compared to the size given at
   * construction time.
   * @return the int.
   */
  int size() {
    // Placeholders for null values count as entries.
    return m_delegate.size();
  }

  /**
   * Entries are dropped without calling releaseEntry; remove0 is the only place that calls it.
   */
  public synchronized void clear() {
    m_delegate.clear();
    m_agingQueue.clear();
  }
  /**
   * <p>
   * Creates a new cache object.</p>
   * <p>
   * A cache is a repository to store objects that are accessed frequently.
   * That means, if some object is used often it might be a promising candidate
   * for beeing stored within a cache in order to make its access faster.
   * </p><p>
   * On the other hand, it is not recommended to store objects that are
   * accessed rarley or never within a cache. Some external control must take
   * care of that loading and resolving such objects, specifiying a static
   * collection would make sense for such objects or just creating the objects
   * each time when they are accessed.
   * </p><p>
   * The cache works in a way that it manages an internal collection of cache
   * entries. In this case</p>
   * <ul>
   * <li>
   * the cache must know how an entry is being created and destroyed by
   * implementing the corresponding callback strategy;
   * </li><li>
   * if an element is not yet in cache finding (resolving) and creating the
   * element will usually be long-time or hard work and therefore will be
   * initiated lazily only. Thus, creating the cache will not create
   * the objects to be cached - but accessing it will do so (see below);
   * </li><li>
   * finally, the cache must know how many entries max. to store within its
   * internal collection.
   * </li>
   * </ul>
   * <p>
   * The get method is used to read entries from the cache.
   * </p>
   * @param maxSize Defines how many items this cache can store
   * max.
   * @param expirationFactor defines in percentage how the cache is going to
   * free up resources.
   * @param lifecycleStrategy the cache strategy to be used. Must not be null.
   * 
   * @see Cache#get(Object)
   */
  Cache(
    int maxSize,
    float expirationFactor,
    ILifecycleStrategy<K,V> lifecycleStrategy) {
      
    // maxSize 0 is allowed. The factor must lie in (0, 1], so a trim never removes more entries
    // than exist.
    Assert.evalAssertion(maxSize >= 0);
    Assert.evalAssertion(expirationFactor > 0 && expirationFactor <= 1);
    Assert.evalAssertion(lifecycleStrategy != null);
    
    m_maxSize = maxSize;
    m_expirationFactor = expirationFactor;
    // we are NOT going to resize this ever - as long as we reuse the number
    // of entries.
    m_delegate = new HashMap<K, Object>(maxSize, HASHMAP_LOADFACTOR);
    m_agingQueue = new ArrayList<K>();
    m_lifecycleStrategy = lifecycleStrategy;
  }
  
  /**
   * Tests, if the delegate of this cache contains the select key.
   * @param key
   * @return true, iff this cache contains the key.
   * 
   * @see java.util.HashMap#containsKey(Object)
   */
  boolean containsKey(Object key) {
    return m_delegate.containsKey(key);
  }
  
  /**
   * Removes the key from this cache.
   * @param key
   * @return the real object if contained
   * 
   * @see java.util.HashMap#remove(Object)
   */
  Object remove(Object key) {
    int l_removeIndex = m_agingQueue.indexOf(key);
    // A null result means either an absent key or a cached null value.
    return (l_removeIndex != -1) ? remove0(l_removeIndex) : null;
  }
  
  /**
   * Moves the hit entry of the aging queue to the most upper position as
   * long as it is not too far away from the lowest position.
   * Since the aging queue is not a user accessible interface - we can neglect
   * c&m. As result, lastindexof becomes useful.
   * @param key
   */
  private void updateAgingQueue(K key) {
    // A key enters the queue only on a miss, so it occurs once. Searching from the end finds
    // recently used keys sooner.
    int l_index = m_agingQueue.lastIndexOf(key);
    Assert.evalAssertion(l_index != -1);
    // Only keys in the older half move to the end. With size 10, indices 0 to 5 move and 6 to 9
    // stay, so hot keys cause no list shifting. This gives an approximate least-recently-used
    // order.
    if (l_index <= size() / AGINGQUEUE_REARRANGE_FACTOR) {
      K l_removedKey = m_agingQueue.remove(l_index);
      Assert.evalAssertion(l_removedKey != null);
      m_agingQueue.add(l_removedKey);
      Assert.evalAssertion(m_delegate.size() == m_agingQueue.size());
    }
  }

  /**
   * Does freeing up resources.
   */
  private void reSize() {
    // now check, if we should reduce the size of the aging queue.
    if (m_delegate.size() > m_maxSize) {
      // Example: maxSize 100 with factor 0.75 and size 101 gives 101 - 75 = 26 removals. With
      // factor 1.0 exactly one entry goes. With maxSize 0 every entry goes.
      int l_numberOfExpiredEntries =
        m_delegate.size() - (int) (m_maxSize * m_expirationFactor);
      // loop
      for (int i = 0; i < l_numberOfExpiredEntries; ++i) {
        // Index 0 always holds the oldest entry.
        remove0(0);
      }
    }
  }

  /**
   * <p>
   * Remove the cached value of the k(ey). Resizes the aging queue and returns
   * the underlying cached value.</p>
   * <p>
   * Within this implementation, the lifecycle
   * strategy is invoked (release) in this method
   * and only in this method.
   * @param removeIndex
   * @return the entry removed.
   */
  private K remove0(int removeIndex) {
    // The key leaves queue and map before releaseEntry runs, so the strategy never sees a released
    // key still cached.
    K l_key = m_agingQueue.remove(removeIndex);
    Assert.evalAssertion(l_key != null);
    Object l_value = m_delegate.remove(l_key);
    m_lifecycleStrategy.releaseEntry(l_key);
    // we are unable to deal with null objects here!
    return l_value == NULL_OBJECT ? null :(K) l_value;
  }
}
