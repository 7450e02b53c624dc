/*
 * Names the outcome of a product id validation. fromString maps the validator's text to a
 * constant, ignoring case and underscores, and never throws.
 */
package de.galrivio.sopas.device.api;

/**
 * The result of the validation of a product id.
 */
public enum DAProductIdState {
    /** The product id is valid. */
    VALID,
    /** The product id is valid, but deviates from the expected form (see its message). */
    VALID_WITH_DERIVATIONS,
    /** The product id is not valid. */
    INVALID,
    /** The product id was not validated, or the validation gave a state this client does not know. */
    UNKNOWN;

    /**
     * Resolves the state the validation reports, e.g. "Valid", "ValidWithDerivations" or "INVALID";
     * case and underscores don't matter.
     *
     * @param state the reported state, may be null
     * @return the state, {@link #UNKNOWN} for null or an unknown text
     */
    public static DAProductIdState fromString(final String state) {
        if (state != null) {
            // Underscores are removed from both sides before a case-insensitive compare, so
            // "ValidWithDerivations", "VALID_WITH_DERIVATIONS" and "valid_withderivations" all
            // give VALID_WITH_DERIVATIONS. "Unknown" matches UNKNOWN directly, with the same
            // result as the fallback.
            final String l_state = state.replace("_", "");
            for (DAProductIdState l_candidate : values()) {
                if (l_candidate.name().replace("_", "").equalsIgnoreCase(l_state)) {
                    return l_candidate;
                }
            }
        }
        return UNKNOWN;
    }
}
