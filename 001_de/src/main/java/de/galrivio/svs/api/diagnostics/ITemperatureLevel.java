/*
 * Holds temperature level flags as string constants, matching the four values IDataQuality also
 * defines.
 */
package de.galrivio.svs.api.diagnostics;

/**
 * Temperature level flags interface
 *
 */

public interface ITemperatureLevel {
    public static final String INVALID = "INVALID";
    public static final String WARNING = "WARNING";
    public static final String ERROR = "ERROR";
    public static final String GOOD = "GOOD";
}
