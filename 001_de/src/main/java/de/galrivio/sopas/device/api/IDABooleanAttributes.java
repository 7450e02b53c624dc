package de.galrivio.sopas.device.api;

/**
 <p>
 Attributes relevant for boolean nodes.
 </p>
 
 * */
public interface IDABooleanAttributes {

    /** Returns the nodes default value */
    boolean getDefaultValue();

}
