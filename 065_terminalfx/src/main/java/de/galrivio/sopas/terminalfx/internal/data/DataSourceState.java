package de.galrivio.sopas.terminalfx.internal.data;

/**
 * <p>
 * Encapsulates the state of a data source which is either undefined, or the connection state of a
 * physical device/file.
 * </p>
 */
public enum DataSourceState {
    /** The state is undefined, because there is no datasource set */
    UNDEFINED,
    /** The device connection is open/connected */
    CONNECTED,
    /** The device connection is closed/disconnected */
    DISCONNECTED
}
