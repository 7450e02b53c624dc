/*
 * Pairs a driver file with the list of drivers read from it. The getters return the same File and
 * List instances that were passed to the constructor.
 */
package de.galrivio.sopas.framework.sdd.database;

import de.galrivio.sopas.driver.IDriver;

import java.io.File;
import java.util.List;

/**
 * Information about a driver file, may be incompatible as well
 */
class DriverFileInfo
{
    private final File m_driverFile;
    private final List<IDriver> m_drivers;
    
    
    DriverFileInfo(File driverFile, List<IDriver> drivers)
    {
        m_driverFile = driverFile;
        m_drivers = drivers;
    }

    
    public File getDriverFile()
    {
        return m_driverFile;
    }

    
    public List<IDriver> getDrivers()
    {
        return m_drivers;
    }
}
