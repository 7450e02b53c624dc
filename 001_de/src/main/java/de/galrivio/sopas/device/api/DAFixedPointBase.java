package de.galrivio.sopas.device.api;

/**
 * Defines the base for 'FixedPoint' nodes. The default is DECIMAL.
 */
public enum DAFixedPointBase {

    /** Decimal base */
    DECIMAL,
    
    /** Binary base */
    BINARY;

    /**
     * @param base the name of the base
     * @return the base enum representation for the corresponding name or default base for unknown names
     */
    public static DAFixedPointBase fromString(final String base) {
        // Matching ignores case. Unknown names fall back to DECIMAL, so "hex" gives DECIMAL. The
        // base must not be null.
        if ("DECIMAL".equals(base.toUpperCase())) {
            return DECIMAL;
        }
        if ("BINARY".equals(base.toUpperCase())) {
            return BINARY;
        }
        return DECIMAL;
    }

}
