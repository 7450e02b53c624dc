package de.galrivio.sopas.device.api;

/**
 * Where a product id was taken from.
 */
public enum DAProductIdSource {
    /** Built from the values read from the device. */
    DEVICE,
    /** Entered by the user. */
    USER
}
