package de.galrivio.sopas.datalogger.apiimpl.db;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;

import java.io.File;
import java.sql.SQLException;
import java.util.Collection;

/**
 * A database file meta information with access to several DBs.
 */
public interface IDBFile
{
    /**
     * Name of this database file. The size reported by getDBSize covers this file and all
     * ancillary files, and getDBAvailable is the limit that total is held against when a root
     * connection decides it is full.
     */
    public String getName();

    /**
     * Gets the access to this file.
     * @param readOnly Determines the access mode for this file: {@code true} for read-only, {@code false} for read-write access.
     * An error is thrown when already a connection is active (using root-access to access the same file).
     * @return Database access.
     * @throws SQLException
     * If an error occured with the database access.
     * @throws DataloggerException
     * If access is not possible for logging purpose. This includes:
     * Root access is requested but a connection with opposite access mode is already opened.
     */
    public IDBConnection getDBConnection(boolean readOnly) throws SQLException, DataloggerException;

    /**
     * Returns the set of this file and all files that adhere to the partitioning scheme.
     * @return The set of files.
     */
    public Collection<File> getDataFiles();

    /**
     * Returns the DB file total size including all ancillary files.
     * @return The size.
     */
    public long getDBSize();

    /**
     * Returns the limit of the total file size.
     * @return The limit.
     */
    public long getDBAvailable();
}
