package de.galrivio.sopas.datalogger.apiimpl.db.config;

import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.db.IDBFile;
import de.galrivio.sopas.datalogger.apiimpl.db.common.Recording;

import java.sql.SQLException;
import java.util.List;

/**
 * Configuration access of a connection. addLoggerConfiguration writes to the root database and
 * returns an already stored equal configuration instead of adding a duplicate. getRecording never
 * returns null, and getLoggerConfiguration takes an ID obtained from getConfigurationIds.
 */
public interface IDBConfig
{
    /**
     * Adds a configuration to the root database, if not already existing, else returns the existing one.
     * @param config The configuration to add.
     * @return The added configuration.
     */
    public DBLoggerConfiguration addLoggerConfiguration(LoggerConfiguration config) throws SQLException;

    /**
     * Gets all configurations available in this IDBConnection.
     * Obtaining the configuration itself can be done through {@link #getLoggerConfiguration(int)}.
     * @return All IDs of the configurations.
     * @throws SQLException If an error occured accessing the DB.
     */
    public List<Integer> getConfigurationIds() throws SQLException;

    /**
     * Gets the configuration for the specified id.
     * @param configId The ID of the configuration to search for.
     * @return The configuration.
     * @throws SQLException If an error occured accessing the DB.
     */
    public DBLoggerConfiguration getLoggerConfiguration(int configId) throws SQLException;

    /**
     * Gets the recording for the given configuration.
     * @param configuration The configuration object to get the recording with.
     * @param database The database to get the recording from.
     * @return The recording (not {@code null}).
     * @throws SQLException If an error occured accessing the DB.
     */
    public Recording getRecording(DBLoggerConfiguration configuration, IDBFile database) throws SQLException;
}
