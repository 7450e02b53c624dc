package de.galrivio.sopas.datalogger.apiimpl.db.data;

import de.galrivio.sopas.datalogger.api.export.options.TimeRange;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Map;

/**
 * Row access to recording tables, such as the one named by DBMapping.getMainTableName. Timestamps
 * are milliseconds GMT. getRecordIndexBeforeTimestamp returns -1 when no row lies at or before the
 * timestamp. The ResultSet from getRecordingData comes ordered by timestamp and must not be
 * modified.
 */
public interface IDBData
{
    /**
     * Appends a single record to this database file.
     * @param tableName The table to write to.
     * @param timeStamp The recording time stamp (milliseconds GMT) to create that record for.
     * @param dataValues The column values.
     * @return The ID/index of the newly inserted record.
     */
    public int addDataRecord(String tableName, long timeStamp, Map<String, byte[]> dataValues) throws SQLException;

    /**
     * Gets the index of the record most immediately before or at the given timestamp.
     * @param tableName The table to get the information from.
     * @param timeStamp The timestamp.
     * @return The index/ID of the latest record before/at the timestamp or -1 if none exists.
     */
    public int getRecordIndexBeforeTimestamp(String tableName, long timeStamp) throws SQLException;

    /**
     * Gets the number of rows of the given table within the given time range.
     * @param tableName The table to count the rows of.
     * @param timeRange The time range to count within.
     * @return The row count.
     * @throws SQLException If an error occured accessing the DB.
     */
    public int getRowCount(String tableName, TimeRange timeRange) throws SQLException;

    /**
     * Gets the recording rows for the given request.
     * The resultset is ordered by timestamp.
     * The resultset must not be modified.
     * @param tableName The table to get the data from.
     * @param columnNames The column(s) to get the data for.
     * @param filterTimeRange The time range to filter the rows with.
     * @return The resultset.
     * @throws SQLException If an error occured accessing the DB.
     */
    public ResultSet getRecordingData(String tableName, Collection<String> columnNames, TimeRange filterTimeRange) throws SQLException;
}
