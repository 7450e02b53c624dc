package de.galrivio.sopas.utils.recycling;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A {@link java.util.ArrayList} specific {@link IRecycleable}.
 */
public class RList<E> extends ArrayList<E> implements IRecycleable {

  /**
   * Creates an empty list.
   */
  public RList() {
    super();
  }

  public RList(int initialCapacity) {
    super(initialCapacity);
  }

  /**
   * Adds all the elements of <tt>c</tt> in this list.
   *
   * @param c container form which the element are copied.
   */
  public RList(Collection<E> c) {
    super(c);
  }

  // ***************************************************************************
  //  PUBLIC METHODS
  // ***************************************************************************

  /* (non-Javadoc)
   * @see de.galrivio.sopas.utils.recycling.IRecycleable#reset()
   */
  public void reset() {
    // Recycling empties the list. clear drops every element, but ArrayList keeps its backing
    // array, so a reused list keeps any capacity it grew to.
    clear();
  }

  /* (non-Javadoc)
   * @see de.galrivio.sopas.utils.recycling.IRecycleable#getClazzID()
   */
  public int getClazzID() {
    return CLAZZ_RLIST;
  }
}
