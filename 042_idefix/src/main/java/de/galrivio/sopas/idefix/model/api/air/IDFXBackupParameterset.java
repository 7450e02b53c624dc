/*
 * Declares a single accessor that exposes a backed-up parameter set as raw bytes.
 */
package de.galrivio.sopas.idefix.model.api.air;

public interface IDFXBackupParameterset
{
    byte[] getData();
}
