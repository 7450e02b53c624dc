/*
 * Recording modes, converted to and from ints by declaration order.
 */
package de.galrivio.sopas.datalogger.api.config;

public enum RecordingMode {
    CYCLIC, BY_EVENT;

    /**
     * 0 gives CYCLIC, 1 gives BY_EVENT, and any other value gives null.
     */
    public static RecordingMode fromInt(int intVal) {
        if (intVal >= 0 && intVal < values().length) {
            return values()[intVal];
        }
        return null;
    }

    public static int toInt(RecordingMode recordingMode) {
        return recordingMode.ordinal();
    }
}
