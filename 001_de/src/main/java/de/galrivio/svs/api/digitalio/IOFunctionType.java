package de.galrivio.svs.api.digitalio;

/**
 *
 * Digital IO-pin available trigger types, depending on device implementation. The list may not be seen as complete.
 *
 */
public enum IOFunctionType {
    /**
     * Pin is not functional used by user or device.
     */
    NoFunction,
    /**
     * Pin does permanently transmit a LOW(0) signal.
     */
    SteadyLOW,
    /**
     * Pin does permanently transmit a HIGH(1) signal.
     */
    SteadyHIGH,
    /**
     * Pin does indicate the device status.
     */
    DeviceStatus,
    /**
     * Pin does indicate a poor data quality.
     */
    DataQualityCheck,
    /**
     * Pin does indicate a temperature warning.
     */
    TemperatureWarning,
    /**
     * Invalid error code, shouldn't occur.
     */
    INVALID

}
