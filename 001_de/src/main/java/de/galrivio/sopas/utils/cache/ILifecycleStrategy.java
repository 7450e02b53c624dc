package de.galrivio.sopas.utils.cache;

/**
 * <p>
 * Defines the behavior of a cache.</p>
 * <p>
 * When clones keys are typically expensive operations, the cache can
 * be configured (constructed) that way that no key cloning will occur at all.
 * </p>
 * 
 * 
 * @param <ValueType>
 * @param <KeyType>
 * 
 * @see Cache#Cache(int, ILifecycleStrategy)
 */
public interface ILifecycleStrategy<KeyType,ValueType> {

  /**
   * Required to return the clone of an entry.
   * 
   * <p>Cloning the key differs from creating a new entry for that specific
   * key. A new key clones the object, because the key that is given may be
   * a permanently changing object, like a reusable object. A cached key is
   * usually not reused, this method is typically the identity mapping.</p>
   * 
   * @param key
   * @return a clone of the given key object.
   * 
   * @see LifecycleStrategyAdapter#cloneKey(Object)
   */
  KeyType cloneKey(KeyType key);
  
  /**
   * Method as callback to create the cached value of the k(ey). As soon as
   * the value is required to be released, the cache will call releaseEntry().
   * This method should not do any fancy update management, therefore. It is
   * not necessary to decouple the entries from the update management.
   * @param key
   * @return the newly created entry.
   * @throws LifecycleException
   */
  ValueType createEntry(KeyType key) throws LifecycleException;
  
  /**
   * Method as callback by an actual cache, after releasing the cached value
   * of the k(ey). As soon as the value is required to be released, the cache
   * assumes that the cached object is not being used anymore and releases it.
   * @param key
   */
  void releaseEntry(KeyType key);
}
