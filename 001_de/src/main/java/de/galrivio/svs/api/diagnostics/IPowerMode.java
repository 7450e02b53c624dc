/*
 * Holds power mode flags as string constants, each value spelled exactly like its constant's name.
 */
package de.galrivio.svs.api.diagnostics;

/**
 * Flags interface for PowerMode
 *
 */

public interface IPowerMode {

    public static final String INVALID = "INVALID";
    public static final String OFF = "OFF";
    public static final String STREAMING_STANDBY = "STREAMING_STANDBY";
    public static final String ACTIVE = "ACTIVE";

}
