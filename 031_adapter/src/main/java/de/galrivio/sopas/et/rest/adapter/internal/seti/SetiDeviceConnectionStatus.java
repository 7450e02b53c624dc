/*
 * Whether the device is connected, as reported by the status servlet.
 */
package de.galrivio.sopas.et.rest.adapter.internal.seti;

public enum SetiDeviceConnectionStatus {
    OFFLINE,
    ONLINE
}
