package de.galrivio.sopas.idefix.binding.api.errors;

/**
 * Indicates that an event doesn't exist in the selected CID file
 */
public class DFXNoSuchCIDEventError extends Error {

    /**
     * Unchecked because it extends Error; no throws clause is needed to propagate it.
     */
    public DFXNoSuchCIDEventError(String eventName) {
        super(String.format("The CID event %s doesn't exist", eventName));
    }
}
