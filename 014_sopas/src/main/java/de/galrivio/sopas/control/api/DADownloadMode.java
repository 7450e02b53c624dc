package de.galrivio.sopas.control.api;

/**
 * Download mode of the tool: parameter changes are written to the device at once or only when
 * the user downloads them.
 */
public enum DADownloadMode {
    /** Every parameter change is written to the device immediately. */
    IMMEDIATE,
    /** Changed parameters are written when the user asks for a download. */
    ON_DEMAND
}
