/*
 * Reads and writes the configuration tables of a HSQLDB datalogger database through one shared
 * HSQLDBConnection. Writing walks a LoggerConfiguration from the top down. A CONFIG row comes
 * first, and its generated ID keys the DEVICE and LOGGER_JOB rows; GROUP_INFO and LOG_ITEM rows
 * are keyed by each job's generated ID; then a per-configuration data table is created and one
 * commit follows. Reading rebuilds the same tree from a config ID, following LOGGER_JOB, DEVICE,
 * GROUP_INFO and LOG_ITEM in their stored INDEX order. The five insert statements are prepared on
 * first use and kept in fields for reuse by later calls on the same instance.
 */
package de.galrivio.sopas.datalogger.apiimpl.db.hsqldb;

import de.galrivio.sopas.datalogger.api.config.DeviceInfo;
import de.galrivio.sopas.datalogger.api.config.GroupAttributes;
import de.galrivio.sopas.datalogger.api.config.RecordingMode;
import de.galrivio.sopas.datalogger.apiimpl.config.LogItem;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerJob;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerJobFactory;
import de.galrivio.sopas.datalogger.apiimpl.db.IDBFile;
import de.galrivio.sopas.datalogger.apiimpl.db.common.DBMapping;
import de.galrivio.sopas.datalogger.apiimpl.db.common.Recording;
import de.galrivio.sopas.datalogger.apiimpl.db.config.DBLoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.db.config.IDBConfig;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.typesystem.serialization.ConverterException;
import de.galrivio.sopas.typesystem.serialization.TypeElementConverter;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The {@link HSQLDBConfig} implements the {@link IDBConfig}.
 * <p>This class provides access to the Config tables within the HSQLDB Datalogger Database.</p>
 */
public class HSQLDBConfig implements IDBConfig {

  private static final Logger LOG = Logger.getLogger(HSQLDBConfig.class.getName());

  /**
   * Wrapper used for every query and insert here; it also supplies existsTable and the commit that
   * finishes addLoggerConfiguration.
   */
  private final HSQLDBConnection m_connection;

  /**
   * Insert statements created lazily on first use and then only rebound and re-executed, so each
   * keeps the SQL text it was prepared with for as long as this object lives.
   */
  private PreparedStatement m_addLoggerConfig;
  private PreparedStatement m_addDevice;
  private PreparedStatement m_addLoggerJob;
  private PreparedStatement m_addGroupInfo;
  private PreparedStatement m_addLogItem;

  public HSQLDBConfig(final HSQLDBConnection connection) {
    m_connection = connection;
  }

  /**
   * @see IDBConfig#getConfigurationIds()
   */
  @Override
  public List<Integer> getConfigurationIds() throws SQLException {
    // An empty list comes back when the CONFIG table does not exist yet, so a fresh database
    // yields no IDs rather than an error.
    List<Integer> l_ids = new ArrayList<Integer>();
    if(m_connection.existsTable("CONFIG")) {
      Statement s = m_connection.createStatement();
      try {
        ResultSet rs = s.executeQuery("SELECT ID FROM CONFIG;");
        while (rs.next()) {
          l_ids.add(rs.getInt("ID"));
        }
        return l_ids;
      } catch (SQLException e) {
        // A failing query is logged, not rethrown, and the IDs collected before the failure are
        // returned.
        LOG.log(Level.WARNING, "Exception while obtaining Configuration IDs.", e);
      }
    }
    return l_ids;
  }

  /**
   * @see IDBConfig#getRecording(DBLoggerConfiguration, IDBFile)
   */
  @Override
  public Recording getRecording(DBLoggerConfiguration configRecord, IDBFile dbFile) throws SQLException {
    DBMapping l_dbMapping = configRecord.getDbMapping();
    LoggerConfiguration l_configuration = configRecord.getConfiguration();
    int l_configId = configRecord.getConfigId();
    String l_dataTableName = l_dbMapping.getMainTableName();
    Statement s = m_connection.createStatement();
    // MIN and MAX over an empty table are NULL while COUNT is 0, so the null check below is what
    // detects a recording without samples.
    ResultSet rs = s.executeQuery(new StringBuilder()
      .append("SELECT MIN(TIMESTAMP) AS MIN_TIMESTAMP, MAX(TIMESTAMP) AS MAX_TIMESTAMP, COUNT(*) AS RECORDCOUNT FROM ")
      .append(l_dataTableName).append(";").toString());
    if (rs.next()) {
      Date l_minTime = rs.getTimestamp("MIN_TIMESTAMP");
      Date l_maxTime = rs.getTimestamp("MAX_TIMESTAMP");
      int l_recordCount = rs.getInt("RECORDCOUNT");
      if (l_minTime != null && l_maxTime != null) {
        // Duration is in milliseconds: a first sample at 10:00:00 and a last at 10:05:00 give
        // 300000.
        long l_duration = l_maxTime.getTime() - l_minTime.getTime();
        return new Recording(dbFile, l_configId, l_configuration, l_dbMapping, l_minTime, l_duration, l_recordCount);
      }
    }
    // Reached both when the table has no rows and when the aggregate query returns none; the
    // caller gets null.
    LOG.log(Level.SEVERE, new StringBuilder().append("No Recording with configId=").append(l_configId).append(" found.").toString());
    return null;
  }

  /**
   * @see IDBConfig#getLoggerConfiguration(int)
   */
  @Override
  public DBLoggerConfiguration getLoggerConfiguration(int configId) throws SQLException {
    Statement s = m_connection.createStatement();
    // Returns null when no CONFIG row has this ID.
    ResultSet rs = s.executeQuery(new StringBuilder().append("SELECT * FROM CONFIG WHERE ID = ").append(configId).append(";").toString());
    if (rs.next()) {
      String l_comment = rs.getString("COMMENT");
      RecordingMode l_recordingMode = RecordingMode.fromInt(rs.getInt("RECORDINGMODE"));
      int l_samplePeriod = rs.getInt("SAMPLEPERIOD");
      long l_maxRecordingTime = rs.getLong("MAXRECORDINGTIME");
      // The stored zone ID string is turned back into a TimeZone; an ID that TimeZone does not
      // recognise yields GMT.
      TimeZone l_timeZone = TimeZone.getTimeZone(rs.getString("TIMEZONE"));
      Collection<LoggerJob> l_jobs = readLoggerJobRecords(configId);
      LoggerConfiguration l_loggerConfiguration = new LoggerConfiguration(l_jobs, l_comment, l_recordingMode,
        l_samplePeriod, l_maxRecordingTime, l_timeZone);
      // The mapping is rebuilt from the configuration and ID, the same inputs
      // addLoggerConfiguration uses, so it names the data table created there.
      DBMapping l_dbMapping = new DBMapping(l_loggerConfiguration, configId);
      return new DBLoggerConfiguration(l_loggerConfiguration, configId, l_dbMapping);
    }
    return null;
  }

  /**
   * Rebuilds the jobs of one configuration in stored INDEX order. Jobs whose device row is
   * missing, or that have no log items, are logged and left out, so the result can be shorter than
   * the number of LOGGER_JOB rows.
   */
  private Collection<LoggerJob> readLoggerJobRecords(int configId) throws SQLException {
    Collection<LoggerJob> l_results = new ArrayList<LoggerJob>();
    // Caches device records per DEVICE_ID for this call only, because several jobs can share one
    // device row; a null result is cached too, so a missing device is looked up and logged once.
    Map<Long, DeviceInfo> l_deviceInfos = new HashMap<Long, DeviceInfo>();
    Statement s = m_connection.createStatement();
    ResultSet rs = s.executeQuery(new StringBuilder().append("SELECT * FROM LOGGER_JOB WHERE CONFIG_ID=").append(configId).append(" ORDER BY INDEX;").toString());
    while (rs.next()) {
      int l_jobId = rs.getInt("ID");
      long l_deviceId = rs.getLong("DEVICE_ID");
      DeviceInfo l_deviceInfo;
      if (l_deviceInfos.containsKey(l_deviceId)) {
        l_deviceInfo = l_deviceInfos.get(l_deviceId);
      } else {
        l_deviceInfo = readDeviceInfoRecord(l_deviceId);
        l_deviceInfos.put(l_deviceId, l_deviceInfo);
      }
      // Null when the job has no GROUP_INFO row.
      GroupAttributes l_groupAttributes = readGroupAttributesRecord(l_jobId);
      Collection<LogItem> l_logItems = readLogItemRecords(l_jobId);
      if (l_deviceInfo != null && l_logItems.size() != 0) {
        LoggerJob l_job = LoggerJobFactory.createLoggerJob(l_deviceInfo, l_logItems, l_groupAttributes, null);
        l_results.add(l_job);
      } else {
        LOG.log(Level.SEVERE, "Read an invalid LoggerJob from the database.");
      }
    }
    return l_results;
  }

  /**
   * Log items come back in INDEX order, matching the order addLogItems wrote them. A type string
   * that cannot be deserialized aborts the whole read with an SQLException naming the variable,
   * while an empty result is only logged.
   */
  private Collection<LogItem> readLogItemRecords(int jobId) throws SQLException {
    Collection<LogItem> l_result = new ArrayList<LogItem>();
    Statement s = m_connection.createStatement();
    ResultSet rs = s.executeQuery(new StringBuilder().append("SELECT * FROM LOG_ITEM WHERE JOB_ID=").append(jobId).append(" ORDER BY INDEX;").toString());
    while (rs.next()) {
      String l_variableName = rs.getString("NAME");
      String l_itemType = rs.getString("ITEMTYPE");
      ITypeElement l_typeElement = null;
      try {
        l_typeElement = TypeElementConverter.convertToTypeElement(l_itemType);
      } catch (ConverterException e) {
        String l_msg = MessageFormat.format("Error deserializing the TypeElement for Variable {0}.", l_variableName);
        LOG.log(Level.SEVERE, l_msg);
        throw new SQLException(l_msg, e);
      }
      LogItem l_logItem = new LogItem(l_variableName, l_typeElement);
      l_result.add(l_logItem);
    }
    if (l_result.isEmpty()) {
      LOG.log(Level.SEVERE, new StringBuilder().append("No LogItems for LoggerJob-ID=").append(jobId).append(" found.").toString());
    }
    return l_result;
  }

  /**
   * Reads at most one GROUP_INFO row for the job and returns null when there is none.
   */
  private GroupAttributes readGroupAttributesRecord(int jobId) throws SQLException {
    Statement s = m_connection.createStatement();
    ResultSet rs = s.executeQuery(new StringBuilder().append("SELECT * FROM GROUP_INFO WHERE JOB_ID = ").append(jobId).append(";").toString());
    if (rs.next()) {
      String l_name = rs.getString("NAME");
      String l_label = rs.getString("LABEL");
      return new GroupAttributes(l_name, l_label);
    }
    return null;
  }

  /**
   * Logs and returns null when no DEVICE row has this ID; readLoggerJobRecords then drops every
   * job that uses it.
   */
  private DeviceInfo readDeviceInfoRecord(long deviceId) throws SQLException {
    Statement s = m_connection.createStatement();
    ResultSet rs = s.executeQuery(new StringBuilder().append("SELECT * FROM DEVICE WHERE ID = ").append(deviceId).append(";").toString());
    if (rs.next()) {
      long l_deviceUid = rs.getLong("UID");
      String l_name = rs.getString("NAME");
      String l_version = rs.getString("VERSION");
      String l_label = rs.getString("LOCATIONNAME");
      String l_serialnumber = rs.getString("SERIALNUMBER");
      return new DeviceInfo(l_deviceUid, l_name, l_version, l_label, l_serialnumber);
    }
    LOG.log(Level.SEVERE, new StringBuilder().append("No DeviceInfo with ID=").append(deviceId).append(" found.").toString());
    return null;
  }

  /**
   * @see IDBConfig#addLoggerConfiguration(de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration)
   */
  @Override
  public DBLoggerConfiguration addLoggerConfiguration(LoggerConfiguration configuration) throws SQLException {
    //Write Config to DB.
    int l_configId = createConfigRecord(configuration);

    //Write LoggerJobs to DB.
    addLoggerJobs(l_configId, configuration.getInternalLoggerJobs());

    //Create MainTable
    DBMapping l_mapping = new DBMapping(configuration, l_configId); 
    // This step needs the generated config ID, so it runs after createConfigRecord. The commit
    // follows only once the table exists, so an exception in any earlier step skips it.
    createMainTable(l_mapping.getMainTableName(), l_mapping.getColumnNames());

    //Commit all Changes
    m_connection.commit();

    //Build the DBLoggerConfiguration.
    return new DBLoggerConfiguration(configuration, l_configId, l_mapping);
  }

  /**
   * Writes the jobs in iteration order with indexes 0, 1, 2 and so on; readLoggerJobRecords sorts
   * on these to restore that order.
   */
  private void addLoggerJobs(int configId, Collection<LoggerJob> loggerJobs) throws SQLException {
    // Deduplicates devices by DeviceInfo equality within one configuration: two jobs on an equal
    // device share a single DEVICE row and its generated ID.
    Map<DeviceInfo, Integer> l_deviceIdByDeviceInfo = new HashMap<DeviceInfo, Integer>();
    int l_jobIndex = 0;
    for (LoggerJob l_job : loggerJobs) {
      int l_deviceRecordId;
      DeviceInfo l_deviceInfo = l_job.getDeviceInfo();
      if (l_deviceIdByDeviceInfo.containsKey(l_deviceInfo)) {
        l_deviceRecordId = l_deviceIdByDeviceInfo.get(l_deviceInfo);
      } else {
        l_deviceRecordId = createDeviceInfoRecord(configId, l_deviceInfo);
        l_deviceIdByDeviceInfo.put(l_deviceInfo, l_deviceRecordId);
      }
      int l_jobId = createLoggerJobRecord(l_job, l_jobIndex++, configId, l_deviceRecordId);
      addLogItems(l_jobId, l_job.getInternalLogItems(), l_deviceRecordId);
    }
  }

  /**
   * Items get per-job indexes starting at 0. A TypeElement that cannot be serialized stops the
   * loop with an SQLException naming the variable, and the items before it have already been
   * inserted by then.
   */
  private void addLogItems(int jobId, Collection<LogItem> logItems, int deviceRecordId) throws SQLException {
    int l_itemIndex = 0;
    for (LogItem l_item : logItems) {
      try {
        String l_variableName = l_item.getVariableName();
        String l_typeData = TypeElementConverter.convertToString(l_item.getTypeElement());
        createLogItemRecord(l_variableName, jobId, l_itemIndex++, l_typeData);
      } catch (ConverterException e) {
        String l_msg = MessageFormat.format("Error serializing the TypeElement for Variable {0}.", l_item.getVariableName());
        LOG.log(Level.SEVERE, l_msg);
        throw new SQLException(l_msg, e);
      }
    }
  }
  
  /**
   * Inserts the CONFIG row and returns its generated ID, which keys every other row of this
   * configuration. Throws when the insert does not affect exactly one row or yields no key.
   */
  private int createConfigRecord(LoggerConfiguration configuration) throws SQLException {
    if (m_addLoggerConfig == null) {
      m_addLoggerConfig = m_connection.prepareStatement("INSERT INTO CONFIG(COMMENT, RECORDINGMODE, SAMPLEPERIOD, MAXRECORDINGTIME, TIMEZONE) VALUES(?, ?, ?, ?, ?);", Statement.RETURN_GENERATED_KEYS);
    }
    HSQLDBUtils.setRequiredArg(m_addLoggerConfig, 1, Types.LONGVARCHAR, configuration.getComment());
    HSQLDBUtils.setRequiredArg(m_addLoggerConfig, 2, Types.INTEGER, RecordingMode.toInt(configuration.getRecordingMode()));
    HSQLDBUtils.setOptionalArg(m_addLoggerConfig, 3, Types.INTEGER, configuration.getSamplePeriod(), 0);
    HSQLDBUtils.setOptionalArg(m_addLoggerConfig, 4, Types.BIGINT, configuration.getMaxRecordingTime(), 0L);
    // The zone is stored by its ID string so getLoggerConfiguration can restore it with
    // TimeZone.getTimeZone.
    HSQLDBUtils.setRequiredArg(m_addLoggerConfig, 5, Types.LONGVARCHAR, configuration.getTimeZone().getID());
    if (1 == m_addLoggerConfig.executeUpdate()) {
      ResultSet l_generatedKeys = m_addLoggerConfig.getGeneratedKeys();
      if (l_generatedKeys.next()) {
        int l_configId = l_generatedKeys.getInt("ID");
        return l_configId;
      }
    }
    throw new SQLException("Insert failed.");
  }

  /**
   * Each DEVICE row is tied to one configuration through CONFIG_ID, so equal devices in different
   * configurations get separate rows.
   */
  private int createDeviceInfoRecord(int configId, DeviceInfo deviceInfo) throws SQLException {
    if (m_addDevice == null) {
      m_addDevice = m_connection.prepareStatement("INSERT INTO DEVICE(UID, NAME, VERSION, LOCATIONNAME, SERIALNUMBER, CONFIG_ID) VALUES(?, ?, ?, ?, ?, ?)", Statement.RETURN_GENERATED_KEYS);
    }
    HSQLDBUtils.setRequiredArg(m_addDevice, 1, Types.BIGINT, deviceInfo.getUid());
    HSQLDBUtils.setRequiredArg(m_addDevice, 2, Types.LONGVARCHAR, deviceInfo.getDeviceName());
    HSQLDBUtils.setOptionalArg(m_addDevice, 3, Types.LONGVARCHAR, deviceInfo.getDeviceVersion(), "");
    HSQLDBUtils.setOptionalArg(m_addDevice, 4, Types.LONGVARCHAR, deviceInfo.getLocationName(), "");
    HSQLDBUtils.setOptionalArg(m_addDevice, 5, Types.LONGVARCHAR, deviceInfo.getSerialNumber(), "");
    HSQLDBUtils.setRequiredArg(m_addDevice, 6, Types.INTEGER, configId);
    if (1 == m_addDevice.executeUpdate()) {
      ResultSet l_generatedKeys = m_addDevice.getGeneratedKeys();
      if (l_generatedKeys.next()) {
        return l_generatedKeys.getInt("ID");
      }
    }
    throw new SQLException("Insert failed.");
  }

  /**
   * Called only for group jobs. Fails unless exactly one row is inserted, and its generated key is
   * not read.
   */
  private void createGroupInfoRecord(int jobId, GroupAttributes groupAttributes) throws SQLException {
    if (m_addGroupInfo == null) {
      m_addGroupInfo = m_connection.prepareStatement("INSERT INTO GROUP_INFO(JOB_ID, NAME, LABEL) VALUES(?, ?, ?);", Statement.RETURN_GENERATED_KEYS);
    }
    m_addGroupInfo.setInt(1, jobId);
    m_addGroupInfo.setString(2, groupAttributes.getId());
    m_addGroupInfo.setString(3, groupAttributes.getName());
    if (1 != m_addGroupInfo.executeUpdate()) {
      throw new SQLException("Insert failed.");
    }
  }

  /**
   * The group row is written right after the job row because it needs the job's generated ID.
   */
  private int createLoggerJobRecord(LoggerJob job, int jobIndex, int configId, int deviceId) throws SQLException {
    if (m_addLoggerJob == null) {
      m_addLoggerJob = m_connection.prepareStatement("INSERT INTO LOGGER_JOB(CONFIG_ID, INDEX, DEVICE_ID) VALUES(?, ?, ?);", Statement.RETURN_GENERATED_KEYS);
    }
    HSQLDBUtils.setRequiredArg(m_addLoggerJob, 1, Types.INTEGER, configId);
    HSQLDBUtils.setRequiredArg(m_addLoggerJob, 2, Types.INTEGER, jobIndex);
    HSQLDBUtils.setRequiredArg(m_addLoggerJob, 3, Types.INTEGER, deviceId);
    if (1 == m_addLoggerJob.executeUpdate()) {
      ResultSet l_generatedKeys = m_addLoggerJob.getGeneratedKeys();
      if (l_generatedKeys.next()) {
        int l_jobId = l_generatedKeys.getInt("ID");
        if (job.isGroup()) {
          GroupAttributes l_groupAttributes = job.getGroupAttributes();
          createGroupInfoRecord(l_jobId, l_groupAttributes);
        }
        return l_jobId;
      }
    }
    throw new SQLException("Insert failed.");
  }

  /**
   * Prepared without generated keys, since no caller needs an ID back for a log item.
   */
  private void createLogItemRecord(String variableName, int jobId, int itemIndex, String itemType) throws SQLException {
    if (m_addLogItem == null) {
      m_addLogItem = m_connection.prepareStatement("INSERT INTO LOG_ITEM(NAME, JOB_ID, INDEX, ITEMTYPE) VALUES(?, ?, ?, ?)");
    }
    HSQLDBUtils.setRequiredArg(m_addLogItem, 1, Types.LONGVARCHAR, variableName);
    HSQLDBUtils.setRequiredArg(m_addLogItem, 2, Types.INTEGER, jobId);
    HSQLDBUtils.setRequiredArg(m_addLogItem, 3, Types.INTEGER, itemIndex);
    HSQLDBUtils.setRequiredArg(m_addLogItem, 4, Types.LONGVARBINARY, itemType);
    if (1 != m_addLogItem.executeUpdate()) {
      throw new SQLException("Insert failed.");
    }
  }
  
  /**
   * Builds the DDL for the data table: an identity ID, a unique TIMESTAMP that allows at most one
   * row per instant, then one LONGVARBINARY column per mapped name. For table T with columns c1
   * and c2 it yields CREATE CACHED TABLE "T" (ID INTEGER GENERATED BY DEFAULT AS IDENTITY PRIMARY
   * KEY, TIMESTAMP TIMESTAMP, UNIQUE(TIMESTAMP), c1 LONGVARBINARY, c2 LONGVARBINARY);
   */
  private void createMainTable(String tableName, Collection<String> columnNames) throws SQLException {
    StringBuilder l_sql = new StringBuilder();
    //Create the table as CACHED table
    l_sql.append("CREATE CACHED TABLE \"").append(tableName).append("\" (");
    l_sql.append("ID INTEGER GENERATED BY DEFAULT AS IDENTITY PRIMARY KEY, ");
    l_sql.append("TIMESTAMP TIMESTAMP, UNIQUE(TIMESTAMP)");
    // The table name is quoted, which keeps its exact case, while column names are inserted as
    // given.
    for (String l_colName : columnNames) {
      l_sql.append(", ").append(l_colName).append(" LONGVARBINARY");
    }
    l_sql.append(");");
    if (LOG.isLoggable(Level.INFO))
      LOG.log(Level.INFO, l_sql.toString());
    Statement l_s = m_connection.createStatement();
    l_s.execute(l_sql.toString());
  }
  
}
