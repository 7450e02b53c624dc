package de.galrivio.svs.api.digitalio;

/**
 * Digital IO-pin available trigger types, depending on device implementation.
 *
 */
public enum InputFunctionType {
    /**
     * Pin is not functional used by user or device.
     */
    NoFunction,
    /**
     * Pin does trigger switch to power save mode.
     */
    PowerSaveMode,
    /**
     * Pin does trigger independent from device state and does not dependent on streaming mode.
     */
    Application,
    /**
     * Invalid error code, shouldn't occur.
     */
    INVALID

}
