package de.galrivio.sopas.scl;

/**
 * The procedure by which a device checks the passwords of its user levels.
 */
public enum LoginProcedure {
    /** Passwords are sent as plain hashes of the user level definition. */
    UNSECURE_USER_LEVEL,
    /** Passwords are checked by the secure user level procedure of the device. */
    SECURE_USER_LEVEL
}
