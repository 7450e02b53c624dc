package de.galrivio.sopas.datalogger.apiimpl.db.common;

import de.galrivio.sopas.datalogger.api.config.IWorkItem;
import de.galrivio.sopas.datalogger.apiimpl.common.ILogRecord;
import de.galrivio.sopas.device.api.IDANode;

import java.util.HashMap;
import java.util.Map;

/**
 * A factory class for creating log records that encapsulate all read values for a certain timestamp.
 *
 */
public class LogRecordFactory
{
    /**
     * One record instance is reused for every log record. beginLogRecord and clear wipe it, so a
     * record taken from createLogRecord changes once the next record is begun.
     */
    private MyLogRecord m_logRecord;

    public LogRecordFactory()
    {
        m_logRecord = new MyLogRecord();
    }

    /**
     * Initializes a new blank log record.
     * @param timeStamp The collection end timestamp (milliseconds GMT) for the individual values collected in that log record.
     */
    public void beginLogRecord(long timeStamp)
    {
        clear();

        m_logRecord.setTimeStamp(timeStamp);
    }
    
    /**
     * Resets the factory and clears all pending state.
     */
    public void clear()
    {
        m_logRecord.clearValues();
        // The timestamp stays -1 until beginLogRecord sets the real one.
        m_logRecord.setTimeStamp(-1);
    }

    /**
     * Sets the read value for the given item.
     * Note that this can also be called for a work items whose sequence is not executed (yet) in which case the value is {@code null}.
     * @param workItem The reading item.
     * @param value The value for that item.
     */
    public void addValue(IWorkItem workItem, IDANode value)
    {
        // A later call for the same work item replaces the earlier value, and a null value is
        // stored as given.
        m_logRecord.addValue(workItem, value);
    }

    /**
     * Finishes the log record.
     * @return The created log record.
     */
    public ILogRecord createLogRecord()
    {
        // This is the shared instance, not a copy.
        return m_logRecord;
    }

    /**
     * Encapsulated log record structure for specified values.
     */
    private class MyLogRecord implements ILogRecord
    {
        private final Map<IWorkItem, IDANode> m_sampledValues;
        private long m_timeStamp;

        public MyLogRecord()
        {
            m_sampledValues = new HashMap<IWorkItem, IDANode>();
        }

        @Override
        public long getTimeStamp()
        {
            return m_timeStamp;
        }

        public void setTimeStamp(long timeStamp)
        {
            m_timeStamp = timeStamp;
        }

        public void clearValues()
        {
            m_sampledValues.clear();
        }

        public void addValue(IWorkItem workItem, IDANode value)
        {
            m_sampledValues.put(workItem, value);
        }

        /*
         * Retrieves the value for the specified item.
         */
        @Override
        public IDANode getValue(IWorkItem item)
        {
            // Null both for items never added and for items added with a null value.
            return m_sampledValues.get(item);
        }
    }
}
