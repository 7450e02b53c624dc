package de.galrivio.sopas.framework.frontend.channel;

/**
 * Local factory for IDs (here long values wrapped in a string).<br>
 *
 * Not thread safe.
 */
final class IdentifierFactory {

    /**
     * Counter starts at 0
     */
    private static long ms_cnt;
    
    /**
     * Utility class. No instances.
     */
    private IdentifierFactory() { }

    /**
     * Returns a String representation of a consecutively incrementing long ID starting at 0
     * 
     * @return a String representation of a incremented long.
     */
    public static String createIdentifier() {
        // Post-increment: the first call returns "0" and the next returns "1". The counter is
        // static and shared by all callers.
        return Long.toString(ms_cnt++);
    }
}
