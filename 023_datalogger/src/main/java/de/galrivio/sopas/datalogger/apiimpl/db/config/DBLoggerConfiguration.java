package de.galrivio.sopas.datalogger.apiimpl.db.config;

import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.db.common.DBMapping;

/**
 * The internal meta information of a logger configuration.
 * Contains DB mapping data in addition to the plain configuration meta and ID details.
 *
 */
public class DBLoggerConfiguration
{
    private final LoggerConfiguration m_configuration;
    private final int m_configId;
    private final DBMapping m_dbMapping;

    /**
     * Nothing here checks that the mapping was built for this configuration and ID. The caller
     * must keep the three consistent.
     */
    public DBLoggerConfiguration (LoggerConfiguration configuration, int configId, DBMapping dbMapping)
    {
        m_configuration = configuration;
        m_configId = configId;
        m_dbMapping = dbMapping;
    }

    public LoggerConfiguration getConfiguration()
    {
        return m_configuration;
    }

    public int getConfigId()
    {
        return m_configId;
    }

    public DBMapping getDbMapping()
    {
        return m_dbMapping;
    }
}
