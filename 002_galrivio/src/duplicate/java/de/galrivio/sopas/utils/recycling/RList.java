package de.galrivio.sopas.utils.recycling;

import java.util.ArrayList;
import java.util.Collection;

/**
 *
 * Wrapper class of {$link ArrayList} to enable recycling.
 * <p>
 * @see RecycleBin
 * @see IRecycleable
 * <p>
 */
public class RList extends ArrayList implements IRecycleable {

    /**
     * Default constructor.
     */
    public RList() {
        super();
    }

    /**
     * Constructor to create list with an initial capacity.
     * <p>
     * @param initialCapacity the initial capacity of the list
     */
    public RList(int initialCapacity) {
        super(initialCapacity);
    }

    /**
     * Constructor to create list by copying items from given collection.
     * <p>
     * @param c the collection from which the items will be copied
     */
    public RList(Collection c) {
        super(c);
    }

    //-------------------------------------------------
    // implements IRecycleable
    //-------------------------------------------------

    public void reset() {
        // clear() keeps the list's backing array, so a reused list keeps the capacity it grew to.
        clear();
    }

    public int getClazzID() {
        // RecycleBin switches on this ID to decide which class to create when its bin is empty.
        return IRecycleable.CLAZZ_RLIST;
    }

} // class RList
