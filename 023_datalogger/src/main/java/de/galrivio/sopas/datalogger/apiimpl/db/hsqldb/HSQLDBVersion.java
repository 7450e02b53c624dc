/*
 * Database schema versions whose ordinal is the stored integer, so the declaration order must not
 * change; fromInt and toInt convert between the two, and CURRENT marks the newest.
 */
package de.galrivio.sopas.datalogger.apiimpl.db.hsqldb;

public enum HSQLDBVersion {
    NO_DB,
    VER_1,
    VER_2,
    VER_3;

    public static final HSQLDBVersion CURRENT = HSQLDBVersion.VER_3;

    public static HSQLDBVersion fromInt(int intVal) {
        // Out-of-range integers such as -1 or 4 return null instead of throwing.
        if (intVal < 0 || intVal >= HSQLDBVersion.values().length) {
            return null;
        }
        return HSQLDBVersion.values()[intVal];
    }

    public static int toInt(HSQLDBVersion version) {
        return version.ordinal();
    }

}
