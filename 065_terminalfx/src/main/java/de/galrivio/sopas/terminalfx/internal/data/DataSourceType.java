package de.galrivio.sopas.terminalfx.internal.data;

/**
 * <p>
 * Encapsulates the data source type.
 * </p>
 */
public enum DataSourceType {
    /** The data comes from a file */
    FILE,
    /** The data comes from a connection */
    CONNECTION
}
