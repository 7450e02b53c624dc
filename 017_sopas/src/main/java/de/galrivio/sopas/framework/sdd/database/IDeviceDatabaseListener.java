package de.galrivio.sopas.framework.sdd.database;

/**
 * Provides the hook to a device database.
 */
public interface IDeviceDatabaseListener
{
    /**
     * A device has been added to or removed from the device database.
     */
    void databaseUpdated();
}
