package de.galrivio.sopas.utils.recycling;

/**
 *
 * Specifies a class as recycleable. Classes which implements this interface
 * will no longer be released automatically by the GC but have to be put into
 * the specific {$link RecycleBin} after use.
 * <p>
 * @see RecycleBin
 * <p>
 */
public interface IRecycleable {

    /** ID for class {$link ByteBuffer} */
    int CLAZZ_BYTEBUFFER = 0;

    /** ID for class {$link RStringBuffer} */
    int CLAZZ_RSTRINGBUFFER = 1;

    /** ID for class {$link RList} */
    int CLAZZ_RLIST = 2;

    /**
     * Resets the content of the object to enable recycling and avoid complete
     * garbage collection when the container is not needed anymore.
     */
    void reset();

    /**
     * Gets value to identify the class of the object.
     * <p>
     * @return the value to indentify class
     */
    int getClazzID();
}
