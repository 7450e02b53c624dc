package de.galrivio.sopas.datalogger.apiimpl.db.common;

import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.api.config.ILoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.db.IDBFile;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Contains the meta information for a particular recording.
 *
 */
public class Recording implements IRecording
{
    /**
     * The configuration ID doubles as the recording ID returned by getId.
     */
    private final int m_configId;
    private final IDBFile m_database;
    private final LoggerConfiguration m_configuration;
    private final DBMapping m_dbMapping;
    private final Date m_firstDate;
    private final long m_duration;
    private final int m_recordCount;

    /**
     * Creates a recording from the given data.
     * Recordings have to be obtained through configuration objects and building a recording data set.
     * @param database The database file holding the recording.
     * @param configId The ID.
     * @param configuration The configuration that was used for this recording.
     * @param dbMapping The database mapping that details table and column names.
     * @param startDate The start date of the recording.
     * @param duration The recording length (milliseconds).
     * @param recordCount The count of records in the database.
     */
    public Recording(IDBFile database, int configId, LoggerConfiguration configuration, DBMapping dbMapping, Date startDate, long duration, int recordCount)
    {
        // Values are stored as given without checks. toString formats the start date, so it needs
        // a non-null startDate.
        m_database = database;
        m_configId = configId;
        m_configuration = configuration;
        m_dbMapping = dbMapping;
        m_firstDate = startDate;
        m_duration = duration;
        m_recordCount = recordCount;
    }

    public IDBFile getDBFile()
    {
        return m_database;
    }

    @Override
    public int getId()
    {
        return m_configId;
    }

    @Override
    public Date getStartDate()
    {
        return m_firstDate;
    }

    @Override
    public long getDuration()
    {
        return m_duration;
    }

    @Override
    public int getRecordCount()
    {
        return m_recordCount;
    }

    @Override
    public ILoggerConfiguration getConfiguration()
    {
        // This is the same object that getInternalConfiguration returns, exposed here only as the
        // public interface type.
        return m_configuration;
    }

    /**
     * Retrieves the configuration but only available through an internal interface.
     */
    public LoggerConfiguration getInternalConfiguration()
    {
        return m_configuration;
    }

    /**
     * Retrieves the DB mapping information for this recording.
     * @return The mapping.
     */
    public DBMapping getDbMapping()
    {
        return m_dbMapping;
    }

    @Override
    public String toString()
    {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe. The
        // trailing Z appends the numeric zone offset, such as +0100.
        SimpleDateFormat l_dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        StringBuffer l_str = new StringBuffer();

        l_str.append("[Recording");

        l_str.append(" Id=").append(m_configId);
        l_str.append(" FirstRecordedDate=").append(l_dateFormat.format(m_firstDate));
        l_str.append(" RecordingLength=").append(m_duration).append("ms");
        l_str.append(" RecordCount=").append(m_recordCount);

        l_str.append(']');

        return l_str.toString();
    }
}
