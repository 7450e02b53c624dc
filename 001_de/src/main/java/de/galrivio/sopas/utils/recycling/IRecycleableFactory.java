package de.galrivio.sopas.utils.recycling;

/**
 * The interface for classes needed for generating instances of IRecycleable.
 */

public interface IRecycleableFactory<E extends IRecycleable> {
  /**
   * Creates a instance of the given class.
   * @param clazzID Class ID of {@link RecycleBin}
   * @return An instance of the given ID.
   */
  IRecycleable createInstance(final int clazzID);
}
