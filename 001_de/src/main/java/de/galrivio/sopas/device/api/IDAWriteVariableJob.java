package de.galrivio.sopas.device.api;

/**
 * A job writing a value to a variable.
 */
public interface IDAWriteVariableJob extends IDAJob {
    /**
     * Returns the variable this job writes.
     */
    public IDAVariable getVariable();
    
    /** Returns the value to be written. */
    public IDANode getValue();
}
