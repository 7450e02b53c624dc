package de.galrivio.sopas.idefix.binding.api.errors;

/**
 * Indicates that a variable doesn't exist in the selected CID file
 */
public class DFXNoSuchCIDVariableError extends Error {

    /**
     * The factory getters document this error. It is an Error, so catch (Exception) misses it.
     */
    public DFXNoSuchCIDVariableError(String variableName) {
        super(String.format("The CID variable %s doesn't exist", variableName));
    }
}
