package de.galrivio.sopas.idefix.binding.api.errors;

/**
 * Indicates that a condition doesn't exist in the selected CID file
 */
public class DFXNoSuchCIDConditionError extends Error {

    /**
     * Extends Error, so a catch block for Exception does not intercept it.
     */
    public DFXNoSuchCIDConditionError(String conditionName) {
        super(String.format("The CID condition %s doesn't exist", conditionName));
    }
}
