package de.galrivio.sopas.framework.common;

/**
 * Legacy part of the device object interface.
 */
public interface IDeviceObjectLegacy
{
    /**
     * Returns the sync state of the device.
     *
     * @return The SyncState of the device.
     */
    public SyncState getSyncState();
}
