/*
 * Reads the rows of one recording's database that fall inside an export filter. Callers must call
 * open first, which stores a connection in a field, then getRowCount and createDataWriter as
 * needed, and finally close. createDataWriter narrows the recording's configuration to the chosen
 * export items and maps them to column names. It then queries the main table over the filter's
 * absolute time range and hands the result set to a DataWriter. Every SQLException is rethrown as
 * a DataloggerException with the export read-error reason.
 */
package de.galrivio.sopas.datalogger.apiimpl.export;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.ErrorReason;
import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.datalogger.api.config.RecordingMode;
import de.galrivio.sopas.datalogger.api.export.options.ExportFilterOptions;
import de.galrivio.sopas.datalogger.api.export.options.ExportItem;
import de.galrivio.sopas.datalogger.api.export.options.TimeRange;
import de.galrivio.sopas.datalogger.apiimpl.config.LogItem;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerJob;
import de.galrivio.sopas.datalogger.apiimpl.config.WorkItem;
import de.galrivio.sopas.datalogger.apiimpl.db.IDBConnection;
import de.galrivio.sopas.datalogger.apiimpl.db.IDBFile;
import de.galrivio.sopas.datalogger.apiimpl.db.common.DBMapping;
import de.galrivio.sopas.datalogger.apiimpl.db.common.Recording;
import de.galrivio.sopas.datalogger.apiimpl.db.data.IDBData;
import de.galrivio.sopas.datalogger.apiimpl.export.common.DataWriter;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

public class DataProvider {

    private final Recording m_recording;
    /**
     * Set only by open, so calling close, getRowCount or createDataWriter before open dereferences
     * null.
     */
    private IDBConnection m_dbConnection;
    private final ExportFilterOptions m_exportFilter;


    public DataProvider(Recording recording, ExportFilterOptions exportFilter) {
        m_recording = recording;
        m_exportFilter = exportFilter;
    }

    public void open() throws DataloggerException {
        // open db connection
        try {
            IDBFile l_dbFile = m_recording.getDBFile();
            m_dbConnection = l_dbFile.getDBConnection(false);
        } catch (SQLException e) {
            throw new DataloggerException(ErrorReason.EXPORT_ERROR_READING_FROM_DATABASE, e);
        }
    }

    public void close() throws DataloggerException {
        try {
            m_dbConnection.close();
        } catch (SQLException e) {
            throw new DataloggerException(ErrorReason.EXPORT_ERROR_READING_FROM_DATABASE, e);
        }
    }

    public int getRowCount() throws DataloggerException {
        try {
            // The filter's range is resolved against the recording into absolute time before
            // counting, so the count covers the same rows that createDataWriter queries with the
            // same call.
            TimeRange l_absoluteExportRange = m_exportFilter.getAbsoluteExportedTimeRange(m_recording);
            return m_dbConnection.getDataAccess().getRowCount(m_recording.getDbMapping().getMainTableName(), l_absoluteExportRange);
        } catch (SQLException e) {
            throw new DataloggerException(ErrorReason.EXPORT_ERROR_READING_FROM_DATABASE, e);
        }
    }


    /**
     * The returned DataWriter wraps a ResultSet read over this provider's connection, so its data
     * must be written before close is called.
     */
    public DataWriter createDataWriter(Collection<ExportItem> itemsToBeWritten) throws DataloggerException {
        // create a the export configuration, containing only the selected items
        LoggerConfiguration l_dbConfig = m_recording.getInternalConfiguration();
        LoggerConfiguration l_exportConfig = createExportConfig(l_dbConfig, itemsToBeWritten);

        // get the db mapping of the recording
        DBMapping l_dbMapping = m_recording.getDbMapping();

        // and use the computed values to get the data.
        ResultSet l_data;
        try {
            IDBData l_dataAccess = m_dbConnection.getDataAccess();
            final String l_mainTableName = l_dbMapping.getMainTableName();
            // Only the columns of the narrowed export configuration are selected, not every column
            // of the main table.
            final Collection<String> l_columnNames = getColumnNames(l_exportConfig, l_dbMapping);
            final TimeRange l_absoluteExportRange = m_exportFilter.getAbsoluteExportedTimeRange(m_recording);
            l_data = l_dataAccess.getRecordingData(l_mainTableName, l_columnNames, l_absoluteExportRange);

            return new DataWriter(l_data, l_exportConfig, l_dbMapping);
        } catch (SQLException e) {
            throw new DataloggerException(ErrorReason.EXPORT_ERROR_READING_FROM_DATABASE, e);
        }
    }


    /**
     * Builds a configuration with one LoggerJob per distinct work item whose device and variable
     * are in selectedItems, each holding a single new LogItem with the same variable name and type
     * element. Comment, recording mode, sample period, maximum recording time and time zone are
     * copied unchanged. For example, a configuration logging variables A and B on one device, with
     * only A selected, yields a single job containing only A.
     */
    private LoggerConfiguration createExportConfig(LoggerConfiguration dbConfig, Collection<ExportItem> selectedItems) {
        List<LoggerJob> l_exportLoggerJobs = new ArrayList<>();

        Set<WorkItem> l_workItems = WorkItem.createDistinctWorkItemsFor(dbConfig);
        for (WorkItem w : l_workItems) {
            LogItem l_dbLogItem = w.getInternalLogItem();
            String l_variableName = l_dbLogItem.getVariableName();
            DeviceInfo l_deviceInfo = w.getLoggerJob().getDeviceInfo();

            ExportItem l_exportItem = new ExportItem(l_deviceInfo, l_variableName);
            // contains relies on ExportItem.equals, so a selection matches only if it equals an
            // item built from this device info and variable name.
            if (selectedItems.contains(l_exportItem)) {
                LogItem l_exportlogItem = new LogItem(l_variableName, l_dbLogItem.getTypeElement());
                l_exportLoggerJobs.add(new LoggerJob(l_deviceInfo, Collections.singletonList(l_exportlogItem), null));
            }
        }

        String l_comment = dbConfig.getComment();
        RecordingMode l_recordingMode = dbConfig.getRecordingMode();
        int l_samplePeriod = dbConfig.getSamplePeriod();
        long l_maxRecordingTime = dbConfig.getMaxRecordingTime();
        TimeZone l_timeZone = dbConfig.getTimeZone();

        return new LoggerConfiguration(l_exportLoggerJobs, l_comment, l_recordingMode, l_samplePeriod, l_maxRecordingTime, l_timeZone);
    }


    /**
     * Produces one column name per distinct work item of the export configuration, in the set's
     * iteration order.
     */
    private Collection<String> getColumnNames(LoggerConfiguration exportConfig, DBMapping dbMapping) {
        Set<WorkItem> l_workItems = WorkItem.createDistinctWorkItemsFor(exportConfig);
        ArrayList<String> l_columnNames = new ArrayList<>(l_workItems.size());
        for (WorkItem i : l_workItems) {
            l_columnNames.add(dbMapping.getColumnName(i));
        }
        return l_columnNames;
    }


}
