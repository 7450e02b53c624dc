package de.galrivio.svs.api.data;

/**
 * Quality flags interface for IDataCommon
 *
 */
public interface IDataQuality {
    /**
     * Invalid flag, static component init, or error case.
     */
    public static final String INVALID = "INVALID";
    /**
     * Error state
     */
    public static final String ERROR = "ERROR";
    /**
     * Warning state
     */
    public static final String WARNING = "WARNING";
    /**
     * Good state
     */
    public static final String GOOD = "GOOD";
}
