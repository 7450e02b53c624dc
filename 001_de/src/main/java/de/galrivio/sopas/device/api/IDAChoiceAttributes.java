package de.galrivio.sopas.device.api;

/**
 <p>
 Attributes relevant for choice nodes.
 </p>
 
 * */
public interface IDAChoiceAttributes {
    /** Returns the {@link de.galrivio.sopas.device.api.IDAEnum} with the possible alternatives */
    IDAEnum getEnum();

    /** Returns the default {@link de.galrivio.sopas.device.api.IDAChoice} */
    IDAChoice getDefaultValue();

}
