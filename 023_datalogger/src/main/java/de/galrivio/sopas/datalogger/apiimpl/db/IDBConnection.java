package de.galrivio.sopas.datalogger.apiimpl.db;

import de.galrivio.sopas.datalogger.apiimpl.db.common.Recording;
import de.galrivio.sopas.datalogger.apiimpl.db.config.IDBConfig;
import de.galrivio.sopas.datalogger.apiimpl.db.data.IDBData;
import de.galrivio.sopas.datalogger.apiimpl.db.data.IDBDataIterator;

import java.sql.SQLException;

/**
 * Denotes a connection to a recording database (logger configurations and recorded data).
 * Only a single thread must access this connection at the same time.
 * A connection may be root access (write) or read only access. Only one root connection
 * may be active at a specific time.
 *
 */
public interface IDBConnection
{
    /**
     * The file of the connection (the database file).
     * @return The database file.
     */
    public IDBFile getDBFile();

    /**
     * Drops any old dynamic data and removes any complex low level columns.
     * A root connection required.
     * @throws SQLException If an error accessed the DB.
     */
    public void resetDatabase() throws SQLException;

    /**
     * Provides access to the stored recording data like recording lists or writing new data.
     * @return The access interface.
     */
    public IDBData getDataAccess();

    /**
     * Provides access to the recording configurations.
     * @return The access interface.
     */
    public IDBConfig getConfigAccess();

    /**
     * Returns the data iterator interface for the given recording.
     * @param recording The recording to get the data for.
     * @return The recording data iterator (not null).
     * @throws SQLException If an error occured accessing the DB.
     */
    public IDBDataIterator getDataIterator(Recording recording) throws SQLException;

    /**
     * Commits the changes made to the db.
     * If the connection is a read-only connection then nothing is done.
     * @throws SQLException If an error occured accessing the DB.
     */
    public void commit() throws SQLException;

    /**
     * Rolls back the latest changes made since last commit.
     * If the connection is a read-only connection then nothing is done.
     * @throws SQLException If an error occured accessing the DB.
     */
    public void rollback() throws SQLException;

    /**
     * Flushes all pending changes to the DB and writes any cached data.
     * Note that this should be explicitly called only if the file size needs to be determined and
     * the limit needs to be checked. The other functions implicitly trigger flushing.
     * @throws SQLException If an error occured accessing the DB.
     */
    public void flush() throws SQLException;

    /**
     * Closes the connection.
     * If the connection is a root connection then the database will shutdown.
     * If the connection is a read-only connection then the connection will be closed.
     * A check will be made if there are still unflushed data. If set then data will be flushed.
     */
    public void close() throws SQLException;

    /**
     * Closes the connection and disable flush of unflushed data depending on the given parameter.
     * @param flush A check will be made if there are still unflushed data. If set then data will be flushed.
     */
    public void close(boolean flush) throws SQLException;

    /**
     * Checks if this database file is full.
     * Note that periodic call of {@link #flush()} should be done.
     * @return {@code true} if this concerns a root connection and there is not enough space for writing any more data. {@code false} otherwise.
     */
    public boolean isFull();
}
