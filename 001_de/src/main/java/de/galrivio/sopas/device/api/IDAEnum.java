package de.galrivio.sopas.device.api;

/**
 <p>
 Represents a set of choices.
 </p>
 
 * */
public interface IDAEnum {

    /** Returns an array of possible alternatives */
    IDAChoice[] getChoices();

    /**
     <p>
     Returns the <code>IDAChoice</code> with the given
     <em>value</em>.
     </p>
     
     * 
     * @param value to look for
     * @return <code>null</code> if there's no such choice
     */
    IDAChoice getChoice(int value);

    /** Returns the <code>IDAChoice</code> with the given label */
    IDAChoice getChoice(String label);
}
