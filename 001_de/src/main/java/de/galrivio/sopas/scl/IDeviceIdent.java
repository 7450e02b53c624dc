/*
 * Identifies a device description by a name and a version string.
 */
package de.galrivio.sopas.scl;

public interface IDeviceIdent {

    String getName();

    String getVersion();

}
