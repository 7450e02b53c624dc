package de.galrivio.sopas.scl;

/**
 * Enumeration of possible serial communication modes.
 * Duplex mode defines if during communication send and receive are
 * possible at the same time.
 */
public enum DuplexMode {
    /**
     * Full Duplex mode: send and receive are independent of each other.
     */
    FULL_DUPLEX,

    /**
     * Half Duplex mode: sending and receiving cannot occur at the same time.
     */
    HALF_DUPLEX 
}
