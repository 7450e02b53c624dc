package de.galrivio.sopas.idefix.binding.api.descriptors;

/**
 * CID item type as used in CIDs
 */
public enum DFXCidItemType {
    /**
     * A CID variable
     */
    VARIABLE,

    /**
     * A parameter for a CID method
     */
    METHOD_PARAMETER,

    /**
     * A method result
     */
    METHOD_RESULT,

    /**
     * A parameter for a CID event
     */
    EVENT
}
