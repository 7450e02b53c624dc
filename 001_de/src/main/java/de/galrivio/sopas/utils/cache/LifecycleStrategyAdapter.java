/*
 * Key cloning returns the key itself, and releasing an entry does nothing.
 */
package de.galrivio.sopas.utils.cache;

public abstract class LifecycleStrategyAdapter<KeyType,ValueType>
implements ILifecycleStrategy<KeyType,ValueType> {

  @Override
  public KeyType cloneKey(KeyType key) {
    return key;
  }

  @Override
  public void releaseEntry(KeyType key) {
  }
}
