/*
 * Immutable result of one file transfer, holding the file, a type code, and for errors the
 * exception that caused them. Only the two factories build it, so a TYPE_REGULAR result always has
 * a null cause and a TYPE_ERROR result carries whatever cause was given.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.device.api.IDAFile;

final class FileTransferResult
{
    public static final int TYPE_REGULAR = 1;
    public static final int TYPE_ERROR = 2;
    
    private final IDAFile m_file;
    private final Exception m_cause;
    private final int m_type;

    static FileTransferResult createRegular(IDAFile file) 
    {
        return new FileTransferResult(file, null, TYPE_REGULAR);
    }
    
    static FileTransferResult createError(IDAFile file, Exception cause) 
    {
        return new FileTransferResult(file, cause, TYPE_ERROR);
    }

    private FileTransferResult(IDAFile file, Exception cause, int type)
    {
        m_file = file;
        m_cause = cause;
        m_type = type;
    }
    
    public IDAFile getFile() 
    {
        return m_file;
    }
    
    public Exception getCause()
    {
        return m_cause;
    }
    
    public int getType()
    {
        return m_type;
    }
}
