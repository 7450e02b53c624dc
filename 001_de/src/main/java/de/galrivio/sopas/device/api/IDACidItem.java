package de.galrivio.sopas.device.api;

/**
 <p>
 Base interface for all objects within a CID.
 </p>
 
 * */
public interface IDACidItem {

    /** Returns <code>true</code> if this object is available. */
    boolean isAvailable();

    /** Returns the name of this object */
    String getName();

}
