package de.galrivio.sopas.framework.sdd.database;

import java.io.File;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Provides the hook for all necessary device database setup information.
 */
public interface IDeviceDatabaseSetup
{
    /**
     * The list of directories to be searched for device packages.
     * 
     * @return The list of directory to search within. This must not be null.
     */
    List<File> getSearchDirs();
    
    /**
     * Where to install device packages.
     * 
     * @return The directory to install device packages. This must not be null.
     */
    File getInstallDir();


    /**
     * The database file to be used internally.
     * 
     * @return A full qualified path with filename to read from and write to.
     */
    File getDatabasePath();


    /**
     * (Internal) version of database to be used.
     * 
     * @return The internal version of table design.
     */
    String getVersion();


    /**
     * All operations of the DeviceDatabase initiate progress events which are made available to the framework through this method.
     * 
     * @param event The event that occurred through the device database.
     */
    void progress(DeviceDatabaseEvents.IDatabaseEvent event);


    /**
     * @return The directory for soft sensors.
     */
    File getSoftSensorDir();

    /**
     * Returns a version string that is separate from getVersion, which gives the internal table
     * design version.
     */
    String getETVersion();

    /**
     * Supplies criteria for filtering device properties (keys).
     * 
     * @return The filter for device property keys or null for no filtering at all.
     */
    Predicate<String> getDevicePropertyFilter();


    /**
     * Supplies a list of device property keys to be stored in DeviceDatabase.
     * 
     * @return The list of device properties to be stored 
     */
    Set<String> getDevicePropertyWhiteList();
}
