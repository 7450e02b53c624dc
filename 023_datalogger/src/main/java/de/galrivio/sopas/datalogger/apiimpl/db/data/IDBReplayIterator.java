package de.galrivio.sopas.datalogger.apiimpl.db.data;

import java.sql.SQLException;

/**
 * Allows navigating through the data like {@link IDBDataIterator},
 * but also reports the index position of the iteration.
 */
public interface IDBReplayIterator extends IDBDataIterator
{
    /**
     * Returns the current index.
     * @return The index.
     */
    public int getIndex();

    /**
     * Returns the number of all records that are available within the iterator range.
     * There are duplicated records (same timestamps) omitted. Also logged records are omitted if they contain nothing new.
     * @return The length.
     */
    public int getRecordCount();

    /**
     * Sets the new index and adjusts the timestamps accordingly.
     * The index must be between 0 and {@link #getRecordCount()} exclusively.
     * @param newIndex The index to set.
     * @return {@code true} if the position has changed.
     * {@code false} if the position has not changed due to some problem.
     * @throws SQLException If an error occured accessing the DB.
     */
    public boolean setIndex(int newIndex) throws SQLException;

    /**
     * Returns whether data can be written using the {@link #writeTo(IRecordOutput)} method.
     * @return {@code true} if the iterator may be used for writing iteration data. {@code false} otherwise.
     */
    public boolean canWrite();
}
