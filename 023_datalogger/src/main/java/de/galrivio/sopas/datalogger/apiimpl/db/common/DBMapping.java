package de.galrivio.sopas.datalogger.apiimpl.db.common;

import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.config.WorkItem;
import de.galrivio.sopas.datalogger.apiimpl.db.config.DBLoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.db.hsqldb.HSQLDBUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Provides all mapping information from workitems to DB columns for a specified configuration.
 * Note that this information is unique for each recorded query.
 * But it is only used for database specific activity.
 *
 */
public class DBMapping
{
    private final String m_mainTableName;
    private final Map<WorkItem, String> m_columnNamesByWorkItem;
    /**
     * Built on the first call to getColumnNames and then reused. The map is filled only in the
     * constructor, so the cached list cannot drift from it.
     */
    private Collection<String> m_allColumnNames;

    /**
     * Create the mapping for the main recording data.
     * @param dbConfig The database configuration that will hold all naming details.
     * The mapping will be unique for this configuration and only the recordings of the same configuration.
     */
    public DBMapping(DBLoggerConfiguration dbConfig)
    {
        this(dbConfig.getConfiguration(), dbConfig.getConfigId());
    }

    /**
     * Create the mapping for the main recording data.
     * @param config The configuration whose mapping shall be defined.
     * @param configId The ID of the configuration.
     */
    public DBMapping(LoggerConfiguration config, int configId)
    {
        // Example: configId 7 gives the table MAIN_DATA_7, so each configuration writes to its own
        // main table.
        m_mainTableName = new StringBuilder("MAIN_DATA_").append(String.valueOf(configId)).toString();
        // LinkedHashMap keeps the work items in creation order, so getColumnNames lists the
        // columns in that same order.
        m_columnNamesByWorkItem = new LinkedHashMap<WorkItem, String>();

        for (WorkItem l_workItem : WorkItem.createDistinctWorkItemsFor(config))
        {
            // The device UID enters the column name as hex; for example, 255 becomes "ff".
            String l_hexDeviceId = Long.toHexString(l_workItem.getLoggerJob().getDeviceInfo().getUid());
            String l_variableName = l_workItem.getLogItem().getVariableName();
            String l_columnName = new StringBuilder("VAR_").append(HSQLDBUtils.buildName(l_hexDeviceId, l_variableName)).toString();
            m_columnNamesByWorkItem.put(l_workItem, l_columnName);
        }
    }

    public String getMainTableName()
    {
        return m_mainTableName;
    }

    public String getColumnName(WorkItem workItem)
    {
        // Returns null for a work item that is not part of this configuration's mapping.
        return m_columnNamesByWorkItem.get(workItem);
    }

    public Collection<String> getColumnNames()
    {
        if (m_allColumnNames == null)
        {
            m_allColumnNames = new ArrayList<String>(m_columnNamesByWorkItem.size());
            for (String l_columnName : m_columnNamesByWorkItem.values())
            {
                m_allColumnNames.add(l_columnName);
            }
        }
        // Callers all receive this same cached list instance.
        return m_allColumnNames;
    }
}
