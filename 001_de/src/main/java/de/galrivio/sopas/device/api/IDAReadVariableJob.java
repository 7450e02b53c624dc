package de.galrivio.sopas.device.api;

/**
 * A job reading a variable.
 */
public interface IDAReadVariableJob extends IDAJob {
    /**
     * Returns the variable this job reads.
     */
    public IDAVariable getVariable();
}
