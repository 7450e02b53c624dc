package de.galrivio.sopas.datalogger.apiimpl.db.data;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.apiimpl.common.IRecordOutput;
import de.galrivio.sopas.datalogger.apiimpl.db.common.Recording;

import java.sql.SQLException;

/**
 * Allows navigating through the recording data.
 */
public interface IDBDataIterator
{
    /**
     * Retrieves the recording this iterator operates on.
     * @return The recording.
     */
    public Recording getRecording();

    /**
     * Returns the current timestamp (milliseconds GMT).
     * @return The timestamp.
     */
    public long getReplayPosition();

    /**
     * Adjust the replay position to the nearest match.
     * @param newPosition The timestamp (milliseconds GMT) to set the position to.
     * @return The timestamp closest (but before or equal) to the requested one.
     * If no data is available before or equal to the new position then {@link Long#MIN_VALUE} is returned!
     * In that case no navigational action will be done.
     * @throws SQLException If an error occured accessing the DB.
     */
    public long setReplayPosition(long newPosition) throws SQLException;

    /**
     * Retrieves the previous value change.
     * @return {@code true} if there was a previous value change.
     * {@code false} if we reached the cancel threshold or there is no further record.
     * @throws SQLException If an error occured accessing the DB.
     */
    public boolean previous() throws SQLException;

    /**
     * Retrieves the next value change.
     * @return {@code true} if there was a next value change.
     * {@code false} if we reached the cancel threshold or there is no further record.
     * @throws SQLException If an error occured accessing the DB.
     */
    public boolean next() throws SQLException;

    /**
     * Writes the recording data as a sequence beginning at the current timestamp and ending with the last timestamp of the recording.
     * This method can be called at any point of iteration. However, writing starts from the current timestamp.
     * That timestamp however must have matching read values.
     * Usually it starts with the initial iterator (and that timestamp then).
     * @param output The record writer.
     * @throws SQLException If an error occured accessing the DB.
     * @throws DataloggerException If an error occured writing to the output.
     */
    public void writeTo(IRecordOutput output) throws SQLException, DataloggerException;
}
