package de.galrivio.sopas.terminalfx.api;

/**
 * Enumeration of the supported representations of data in a Sopas Terminal (FX)
 */
public enum DataRepresentation
{
    ASCII, HEX;

    /**
     * Converts a string to DataRepresentation. If the string equals the toString representation of an existing
     * representation, this representation is being returned. Otherwise, this method falls back to ASCII. No fallback to
     * HEX is included.
     *
     * @param value String representing the desired DataRepresentation
     * @return Parsed DataRepresentation
     */
    public static DataRepresentation fromString(final String value)
    {
        // A null value never matches, because equalsIgnoreCase(null) is false, so null falls
        // through to ASCII.
        for (DataRepresentation l_representation : values())
        {
            // The match ignores case: "hex" and "Hex" both yield HEX.
            if (l_representation.toString().equalsIgnoreCase(value))
            {
                return l_representation;
            }
        }

        // return ASCII as fallback
        return ASCII;
    }
}
