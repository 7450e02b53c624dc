package de.galrivio.sopas.utils.recycling;

/**
 * A container which capacity can be read.
 */

public interface IRecyceableContainer extends IRecycleable {

  /**
   * @return The capacity of this container.
   */
  int getCapacity();
}
