/*
 * Holds the format constants, logger, ColaB serializer and scratch buffer shared by Exporter and
 * Importer. It also provides lookups that cast device variables and files to their core
 * interfaces. Both lookups log a warning and return null for an unknown name, and callers then try
 * the other kind.
 */
package de.galrivio.sopas.framework.frontend.actions.webserverexport;

import de.galrivio.sopas.device.api.IDAFile;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.framework.device.model.api.ICoreFile;
import de.galrivio.sopas.framework.device.model.api.ICoreVariable;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is used to defines some important constants and classes.
 * 
 */
abstract class ImportExportBase
{
    protected static final Logger LOG = Logger.getLogger(ImportExportBase.class.getName());
    /**
     * Exporter encrypts and Importer decrypts WN records with this key, so both sides must use the
     * same value.
     */
    protected static final String KEY = "HECHT";
    protected static final String FILE_HEADER_V01_00 = "FormatVersion=RAW01.00";
    protected static final String FILE_HEADER_V01_01 = "FormatVersion=RAW01.01";
    /**
     * Matches the length of both header strings: 14 characters for "FormatVersion=" plus 8 for the
     * version part give 22.
     */
    protected static final int HEADER_SIZE = 22;
    protected static final byte BLANK_CHAR = ' ';
    protected static final byte[] WN = "WN".getBytes();
    protected static final byte[] WF = "WF".getBytes();

    private final Serializer m_colaBSerializer = new Serializer(new TransformerFactory().createColaBTransformer());
    /**
     * Grows to the largest size requested and never shrinks. Importer reads the header, each
     * length and each entry into it, so one instance must not run two imports at once.
     */
    private byte[] m_buffer = null;

    /**
     * Returns the serilaizer used for conversion operations. The serializer is
     * initialized in the constructor and is reused for all operations.
     * 
     * @return the serializer
     */
    protected final Serializer getSerializer()
    {
        return m_colaBSerializer;
    }

    /**
     * Looks for a variable with the given name. If a variable is found it is
     * cast to a ICoreVariable and returned. if the variable is unknown
     * <code>null</code> is returned.
     * 
     * @param device the device
     * @param variableName the variable name
     * @return the variable or <code>null</code>
     */
    protected final ICoreVariable getCoreVariable(ICoreDevice device, String variableName)
    {
        IDAVariable l_variable = device.getVariable(variableName);
        if (l_variable == null)
        {
            LOG.log(Level.WARNING, "Variable {0} is unknown.", variableName);
        }
        // null passes the cast unchanged, while a variable that is not an ICoreVariable causes a
        // ClassCastException.
        return (ICoreVariable) l_variable;
    }

    /**
     * Looks for a file with the given name. If a file is found it is cast to a
     * ICoreFile and returned. if the file is unknown <code>null</code> is
     * returned.
     * 
     * @param device the device
     * @param fileName the file name
     * @return the file or <code>null</code>
     */
    protected final ICoreFile getCoreFile(ICoreDevice device, String fileName)
    {
        IDAFile l_file = device.getFile(fileName);
        if (l_file == null)
        {
            LOG.log(Level.WARNING, "File {0} is unknown.", fileName);
        }
        return (ICoreFile) l_file;
    }

    /**
     * Returns an internal buffer with size at least as large as requested.
     * 
     * @param requiredSize the required size
     * @return a buffer
     */
    protected final byte[] getBuffer(int requiredSize)
    {
        // The same array is returned for every request that fits, so the next call overwrites it.
        // Bytes beyond requiredSize may be left over from earlier use.
        if (m_buffer == null || m_buffer.length < requiredSize)
        {
            m_buffer = new byte[requiredSize];
        }
        return m_buffer;
    }
}
