package de.galrivio.sopas.device.api;

/**
 <p>
 * Attributes relevant for array nodes.
 * </p>
 
 * */
public interface IDAArrayAttributes {
    /**
     <p>
     * Returns <code>true</code> if this node represents a fixed-length array (i.e. the array length cannot be changed at runtime).
     * </p>
     
     * */
    boolean isFixedLength();

    /** Returns the maximum array length */
    int getMaxLength();

    /**
     * 
     * Returns the default array length, if the array is not fixed length. */
    int getDefaultLength();
}
