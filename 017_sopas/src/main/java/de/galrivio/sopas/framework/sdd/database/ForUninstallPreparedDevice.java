package de.galrivio.sopas.framework.sdd.database;

/**
 * Class to hold information about the not uninstalled but planned to delete device files.
 */
public class ForUninstallPreparedDevice
{
    private int m_id;
    private String m_fileName;
    private String m_location;


    /**
     * Holds the database id, file name and location of a device file that is planned for deletion
     * but not yet uninstalled.
     */
    public ForUninstallPreparedDevice(int id, String fileName, String location)
    {

        m_id = id;
        m_fileName = fileName;
        m_location = location;
    }


    /**
     * Getter for id.
     */
    public int getId()
    {
        return m_id;
    }


    /**
     * Getter for fileName.
     */
    public String getFileName()
    {
        return m_fileName;
    }


    /**
     * Getter for location.
     */
    public String getLocation()
    {
        return m_location;
    }
}
