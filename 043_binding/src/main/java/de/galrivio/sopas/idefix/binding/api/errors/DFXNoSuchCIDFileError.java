package de.galrivio.sopas.idefix.binding.api.errors;

/**
 * Exception to describe an error with the CID file name
 */
public class DFXNoSuchCIDFileError extends Error {
    /**
     * %s turns a null file name into the text "null" in the message.
     */
    public DFXNoSuchCIDFileError(String fileName) {
        super(String.format("The CID file %s doesn't exist", fileName));
    }
}
