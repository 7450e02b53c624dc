/*
 * Writes each log record as one database row and tracks the resulting recording's span.
 * prepareForWriting opens a connection, registers the logger configuration to obtain a column
 * mapping, and builds the list of work items; it must run before writeLogRecord. Each record's
 * values are serialized with the CoLa-B transformer into bytes per column and stored under the
 * record's timestamp, while RecordingBuilder counts records and remembers the first and last
 * timestamps. finishWriting closes the connection but keeps the builder, so getRecording can still
 * describe what was written.
 */
package de.galrivio.sopas.datalogger.apiimpl.recorder;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.ErrorReason;
import de.galrivio.sopas.datalogger.api.common.IRecording;
import de.galrivio.sopas.datalogger.apiimpl.common.ILogRecord;
import de.galrivio.sopas.datalogger.apiimpl.common.IRecordOutput;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.config.WorkItem;
import de.galrivio.sopas.datalogger.apiimpl.db.IDBConnection;
import de.galrivio.sopas.datalogger.apiimpl.db.IDBFile;
import de.galrivio.sopas.datalogger.apiimpl.db.common.DBMapping;
import de.galrivio.sopas.datalogger.apiimpl.db.common.Recording;
import de.galrivio.sopas.datalogger.apiimpl.db.config.DBLoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.db.data.IDBData;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.utils.ByteBuffer;

import java.sql.SQLException;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * DB-Backed implementation of IRecordOutput.
 * Records log record info to database
 *
 */
public class HSQLDBRecordWriter implements IRecordOutput {

    private final IDBFile m_dbFile;
    private final Serializer m_colaBSerializer;

    private IDBConnection m_connection;

    private DBMapping m_dbMapping;

    private RecordingBuilder m_recordingBuilder;

    private List<WorkItem> m_workItems;

    public HSQLDBRecordWriter(IDBFile dbFile) {
        m_dbFile = dbFile;
        m_colaBSerializer = new Serializer(new TransformerFactory().createColaBTransformer());
    }

    @Override
    public void prepareForWriting(LoggerConfiguration config) throws DataloggerException {
        try {
            m_connection = m_dbFile.getDBConnection(true);
            // Adding the configuration yields the stored configuration whose mapping gives the
            // main table and column names used for every row.
            DBLoggerConfiguration l_dbConfig = m_connection.getConfigAccess().addLoggerConfiguration(config);
            m_dbMapping = l_dbConfig.getDbMapping();
            m_recordingBuilder = new RecordingBuilder(m_connection.getDBFile(), l_dbConfig);
            m_workItems = WorkItem.createAllWorkItemsFor(config);
        }
        catch (SQLException e) {
            throw new DataloggerException(ErrorReason.RECORD_ERROR_WRITING_TO_DATABASE, e);
        }
    }

    @Override
    public void writeLogRecord(ILogRecord logRecord) throws DataloggerException {
        // A LinkedHashMap keeps the columns in work-item order.
        Map<String, byte[]> l_columnData = new LinkedHashMap<String, byte[]>(m_workItems.size());
        for (WorkItem l_workItem : m_workItems) {
            IDANode l_value = logRecord.getValue(l_workItem);
            String l_columnName = m_dbMapping.getColumnName(l_workItem);

            byte[] l_data = null;
            try {
                ByteBuffer l_buf = new ByteBuffer();
                // Each value is serialized against its log item's type element, so the stored
                // bytes depend on the configured type and not only on the node.
                m_colaBSerializer.serialize(l_value, l_buf, l_workItem.getInternalLogItem().getTypeElement());
                l_data = new byte[l_buf.getSize()];
                // Copies exactly getSize() bytes, so the array holds only the serialized data.
                l_buf.copyInto(l_data, 0, 0, l_buf.getSize());
            }
            catch (SerializerException e) {
                // A failure on any column aborts the whole record before anything is written to
                // the database.
                throw new DataloggerException(ErrorReason.RECORD_ERROR_WRITING_TO_DATABASE, e);
            }

            l_columnData.put(l_columnName, l_data);
        }

        try {
            IDBData l_dataAccess = m_connection.getDataAccess();
            l_dataAccess.addDataRecord(m_dbMapping.getMainTableName(), logRecord.getTimeStamp(), l_columnData);
            // The builder is updated only after the row insert succeeds, keeping its count in step
            // with the stored rows.
            m_recordingBuilder.recordAdded(logRecord.getTimeStamp());
        }
        catch (SQLException e) {
            throw new DataloggerException(ErrorReason.RECORD_ERROR_WRITING_TO_DATABASE, e);
        }

        // The fullness check runs after the insert, so the record that fills the store is kept and
        // the exception reports the condition for the next write.
        if (m_connection.isFull()) {
            throw new DataloggerException(ErrorReason.RECORD_ERROR_DISK_FULL);
        }
    }

    @Override
    public void finishWriting() throws DataloggerException {
        try {
            if (m_connection != null) {
                m_connection.close();
                m_connection = null;
            }
        }
        catch (SQLException e) {
            throw new DataloggerException(ErrorReason.RECORD_ERROR_WRITING_TO_DATABASE, e);
        }
        finally {
            // Cleared even when closing fails; the builder is left intact so getRecording still
            // works after finishing.
            m_workItems = null;
        }
    }

    @Override
    public IRecording getRecording() {
        if (m_recordingBuilder != null) {
            return m_recordingBuilder.buildRecording();
        }
        // Null when prepareForWriting never completed far enough to create a builder.
        return null;
    }

    @Override
    public void abortWriting() {
    }

    private static final class RecordingBuilder {
        private final IDBFile m_database;
        private final DBLoggerConfiguration m_dbConfig;
        private long m_firstRecord;
        private long m_lastRecord;
        private int m_recordCount;

        public RecordingBuilder(IDBFile database, DBLoggerConfiguration dbConfig) {
            m_database = database;
            m_dbConfig = dbConfig;
            // -1 marks that no record has been added yet; the first recordAdded replaces it.
            m_firstRecord = -1;
            m_lastRecord = -1;
            m_recordCount = 0;
        }

        public void recordAdded(long timestamp) {
            if (m_firstRecord == -1) {
                m_firstRecord = timestamp;
            }
            m_lastRecord = timestamp;
            ++m_recordCount;
        }

        public Recording buildRecording() {
            if (m_recordCount == 0) {
                // No recording is reported when no row was written.
                return null;
            }
            // Duration spans first to last timestamp, e.g. records at 1000, 2500 and 4000 give a
            // duration of 3000 with a count of 3; a single record gives 0.
            long l_duration = m_lastRecord - m_firstRecord;
            int l_configId = m_dbConfig.getConfigId();
            LoggerConfiguration l_configuration = m_dbConfig.getConfiguration();
            DBMapping l_dbMapping = m_dbConfig.getDbMapping();
            return new Recording(m_database, l_configId, l_configuration, l_dbMapping, new Date(m_firstRecord), l_duration, m_recordCount);
        }
    }

}
