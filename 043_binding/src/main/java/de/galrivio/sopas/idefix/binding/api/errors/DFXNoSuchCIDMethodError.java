package de.galrivio.sopas.idefix.binding.api.errors;

/**
 * Indicates that a method doesn't exist in the selected CID file
 */
public class DFXNoSuchCIDMethodError extends Error {

    /**
     * Extends Error rather than Exception, so callers are never forced to handle it.
     */
    public DFXNoSuchCIDMethodError(String methodName) {
        super(String.format("The CID method %s doesn't exist", methodName));
    }
}
