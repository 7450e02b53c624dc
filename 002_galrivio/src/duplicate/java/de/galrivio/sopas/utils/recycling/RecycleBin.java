package de.galrivio.sopas.utils.recycling;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The recycle bin offers functionality to recycle objects and avoids increased garbage
 * collection due to repeated object generation.
 * <p>
 * Applies a sort of singelton pattern.
 * <p>
 */
public final class RecycleBin {

//------------------------------------------------------------------------------
// Attributes
//------------------------------------------------------------------------------

    /** Default capacity for this recycle bin */
    private static final int DEFAULT_CAPACITY = 20;

    /** Actual content */
    private final ArrayList content;

    /** Specific capacity of this bin */
    private final int capacity;

    /** Value identifying the class handled by this bin */
    private final int clazzID;

    /** Array length for the internal instances array */
    private static final int INSTANCES_ARRAYLENGTH = 3;

    /** Debug counter for the put operations */
    private int putCnt;

    /** Debug counter for the get operations */
    private int getCnt;

    /** Debug counter for the get operations that had to create a new object */
    private int missCnt;

    /** Array of RecycleBin instances */
    private static RecycleBin instances[] = new RecycleBin[INSTANCES_ARRAYLENGTH];


//------------------------------------------------------------------------------
// API Members
//------------------------------------------------------------------------------

    /**
     * Creates a new instance of this recycle bin.
     * <p>
     * @param clazzID value to identify the handled class
     */
    private RecycleBin( int clazzID ) {
        // There is one bin per class ID, and it only ever holds and creates objects of that class.
        this.clazzID = clazzID;
        capacity = DEFAULT_CAPACITY;
        content = new ArrayList( capacity );
    }

    /**
     * Gets a singleton recycle but instance for the given class.
     * <p>
     * @param clazzID  value to identify the desired class
     * @return a instance of a (thread safe) RecycleBin
     */
    public static RecycleBin getInstance( int clazzID ) {
        // The ID is used as an array index, so only IDs 0 to 2 are accepted; any other ID throws
        // ArrayIndexOutOfBoundsException. Each bin is created on first request.
        if ( instances[ clazzID ] == null )
            instances[ clazzID ] = new RecycleBin( clazzID );
        return instances[ clazzID ];
    }


    /**
     * Put an object into this bin.
     * This does not do a complete cleanup of the container.
     * @param c container to put into this bin
     */
    public synchronized void putObject( IRecycleable c ) {
        // OPTIMIZATION: Avoid memory leaks.
        // Once the store has reached its maximum capacity just clear it once
        // reaching capacity. This will create some new objects but
        // frees objects which are infrequent in them.
        if ( content.size() >= capacity ) {
            // A full bin is emptied completely rather than refusing the new object; with capacity
            // 20, the 21st put leaves exactly one stored object.
            content.clear();
        }

        // Objects are stored as they are; they are reset when taken out, in lookup.
        content.add( c );
        putCnt++;
    }

    /**
     * Lookup an object from this bin.
     * @param len the initial length of requested object
     * @return the fetched object from this bin or null
     */
    private IRecycleable lookup( int len ) {
        IRecycleable obj;

        // Lookup for suitable container
        int size = content.size();

        // Take the last stored element, if any
        int i = size-1;
        // Takes from the end, so the most recently returned object is reused first.
        if ( i >= 0 ) {
            obj = (IRecycleable) content.get(i);
            // Remove elem
            content.remove(i);
            // Reset object for reuse
            obj.reset();
            // The object is reset before it is handed out, so callers always get an empty
            // container.
            return obj;
        }

        return null;
    }

    /**
     * Get an object from this bin.
     * <p>
     * @return the fetched object from this bin or a newly created one
     */
    public IRecycleable getObject() {
        // When a new object has to be created, 20 is used as its initial size hint.
        return getObject( DEFAULT_CAPACITY );
    }

    /**
     * Get an object from this bin.
     * <p>
     * @param len the initial length of the requested object
     * @return the fetched object from this bin or a newly created one
     */
    public synchronized IRecycleable getObject( int len ) {
        IRecycleable obj;

        getCnt++;
        obj = lookup( len );
        // If no matching object found generate new object
        if ( obj == null ) {
            // getCnt minus missCnt gives the number of gets that reused a stored object.
            missCnt++;
            switch ( clazzID ) {
                case IRecycleable.CLAZZ_BYTEBUFFER:
                    obj = new ByteBuffer( len );
                    break;
                case IRecycleable.CLAZZ_RSTRINGBUFFER:
                    obj = new RStringBuffer( len );
                    break;
                case IRecycleable.CLAZZ_RLIST:
                    obj = new RList( len );
                    break;
                default:
                    throw new InstantiationError(
                        "Invalid class specification: " + clazzID
                    );
            }
        }

        return obj;
    }

    /**
     * Print various statistics to given stream.
     * <p>
     * @param  out  the stream where statistics will be printed to
     */
    public synchronized void printStatistics( PrintStream out ) {
        out.println("putCnt = " + putCnt);
        out.println("getCnt = " + getCnt);
        out.println("missCnt = " + missCnt);
    }

    /**
     * Clears contained instance
     */
    void clear() {
        content.clear();
    }

    /**
     * Gets content of recycle.
     * @return content if recycle bin
     */
    List getContent() {
        // This is a read-only view of the live list, not a copy, so later puts and gets show
        // through it.
        return Collections.unmodifiableList(content);
    }

} // class RecycleBin
