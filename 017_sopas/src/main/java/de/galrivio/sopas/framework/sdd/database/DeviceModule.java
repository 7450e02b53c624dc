/*
 * Value holder for one module of a device: its Ident plus a filename, a file location and a tree
 * location, all set once in the constructor and returned unchanged by the getters. getIdent
 * fulfils IIdentProvider, so a module can be used wherever an ident source is expected.
 */
package de.galrivio.sopas.framework.sdd.database;

/**
 * This class contains details of a module of a device
 */
public final class DeviceModule implements IIdentProvider
{
    private final Ident m_ident;
    private final String m_filename;
    private final String m_fileLocation;
    private final String m_treeLocation;

    public DeviceModule(Ident ident, String filename, String fileLocation, String treeLocation)
    {
        m_ident = ident;
        m_filename = filename;
        m_fileLocation = fileLocation;
        m_treeLocation = treeLocation;
    }
                        
    @Override
    public Ident getIdent() {
        return m_ident;
    }

    public String getFilename() {
        return m_filename;
    }

    public String getFileLocation() {
        return m_fileLocation;
    }

    public String getTreeLocation() {
        return m_treeLocation;
    }

}
