/*
 * Wraps one JDBC connection to a datalogger database file and hands out the helpers built on it.
 * The config and data accessors are created on first request and cached, so callers share one
 * instance of each, while iterators are created anew per call. The statement and metadata methods
 * pass straight through to the JDBC connection for HSQLDBConfig and other users. Closing issues an
 * HSQLDB SHUTDOWN before closing the connection itself.
 */
package de.galrivio.sopas.datalogger.apiimpl.db.hsqldb;

import de.galrivio.sopas.datalogger.apiimpl.db.IDBConnection;
import de.galrivio.sopas.datalogger.apiimpl.db.IDBFile;
import de.galrivio.sopas.datalogger.apiimpl.db.common.Recording;
import de.galrivio.sopas.datalogger.apiimpl.db.config.IDBConfig;
import de.galrivio.sopas.datalogger.apiimpl.db.data.IDBData;
import de.galrivio.sopas.datalogger.apiimpl.db.data.IDBDataIterator;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The {@link HSQLDBConnection} implements the {@link IDBConnection} and encapsulates a connection to a HSQLDB Datalogger Database.
 */
public class HSQLDBConnection implements IDBConnection {

  private static final Logger LOG = Logger.getLogger(HSQLDBConnection.class.getName());

  /**
   * Makes the no-argument close compact the database file on shutdown.
   */
  private static final boolean USING_SHUTDOWN_COMPACT = true;

  private final IDBFile m_recorderFile;
  private final Connection m_connection;
  private IDBData m_dbData;
  /**
   * Not final, because resetDatabase replaces it with CURRENT.
   */
  private HSQLDBVersion m_dbVersion;
  private HSQLDBConfig m_dbConfig;

  public HSQLDBConnection(final IDBFile file, final Connection connection, final HSQLDBVersion dbVersion) {
    m_recorderFile = file;
    m_connection = connection;
    m_dbVersion = dbVersion;
  }

  /**
   * @see IDBConnection#getDBFile()
   */
  @Override
  public IDBFile getDBFile() {
    return m_recorderFile;
  }

  /**
   * Gets the DB version of this connection.
   */
  public HSQLDBVersion getDBVersion() {
    return m_dbVersion;
  }

  /**
   * @see IDBConnection#resetDatabase()
   */
  @Override
  public void resetDatabase() throws SQLException {
    HSQLDBSetup.resetDatabase(m_connection);
    // Set only after the reset returns; if the reset throws, the old version stays.
    m_dbVersion = HSQLDBVersion.CURRENT;
  }

  /**
   * @see IDBConnection#getConfigAccess()
   */
  @Override
  public IDBConfig getConfigAccess() {
    if (m_dbConfig == null) {
      // Passes this wrapper rather than the raw connection, so HSQLDBConfig reaches the database
      // through existsTable and the delegating statement methods here.
      m_dbConfig = new HSQLDBConfig(this);
    }
    return m_dbConfig;
  }

  /**
   * @see IDBConnection#getDataAccess()
   */
  @Override
  public IDBData getDataAccess() {
    if (m_dbData == null) {
      m_dbData = new HSQLDBData(m_connection);
    }
    return m_dbData;
  }

  /**
   * @see IDBConnection#getDataIterator(Recording)
   */
  @Override
  public IDBDataIterator getDataIterator(Recording recording) throws SQLException {
    // A new iterator per call, each bound to this connection and the given recording.
    return new HSQLDBRandomIterator(this, recording);
  }

  /**
   * @see IDBConnection#flush()
   */
  @Override
  public void flush() throws SQLException {
    // CHECKPOINT makes HSQLDB write its pending state out to the database files.
    m_connection.createStatement().execute("CHECKPOINT;");
  }

  /**
   * @see IDBConnection#commit()
   */
  @Override
  public void commit() throws SQLException {
    m_connection.commit();
  }

  /**
   * @see IDBConnection#rollback()
   */
  @Override
  public void rollback() throws SQLException {
    m_connection.rollback();
  }

  /**
   * @see IDBConnection#close()
   */
  @Override
  public void close() throws SQLException {
    close(USING_SHUTDOWN_COMPACT);
  }
  
  /**
   * @see IDBConnection#close(boolean)
   */
  @Override
  public void close(boolean compact) throws SQLException {
    LOG.log(Level.INFO, new StringBuilder().append("Closing and compacting database '").append(m_recorderFile).append("' and compact '").append(compact).append("'.").toString());
    try {
      if (compact) {
        // SHUTDOWN COMPACT rewrites the files to reclaim space, which takes longer than a plain
        // SHUTDOWN.
        m_connection.createStatement().execute("SHUTDOWN COMPACT;");
      } else {
        m_connection.createStatement().execute("SHUTDOWN;");
      }
    } finally {
      // The JDBC connection is closed even when the shutdown statement throws; that exception
      // still propagates to the caller.
      m_connection.close();
    }
    LOG.log(Level.INFO, new StringBuilder().append("Database '").append(m_recorderFile).append("' closed with compact '").append(compact).append("'.").toString());
  }

  /**
   * Looks up a base table in the PUBLIC schema by metadata pattern, so the name must match the
   * stored case, such as CONFIG for an unquoted creation, and any _ or % in it acts as a wildcard.
   */
  public boolean existsTable(String tableName) throws SQLException {
    ResultSet l_rs = m_connection.getMetaData().getTables("PUBLIC", "PUBLIC", tableName, new String[]{"TABLE"});
    try {
      return (l_rs.next());
    } finally {
      l_rs.close();
    }
  }

  public Statement createStatement() throws SQLException {
    return m_connection.createStatement();
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
    return m_connection.createStatement(resultSetType, resultSetConcurrency);
  }

  public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return m_connection.createStatement(resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
    return m_connection.prepareStatement(sql, resultSetType, resultSetConcurrency, resultSetHoldability);
  }

  public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
    return m_connection.prepareStatement(sql, resultSetType, resultSetConcurrency);
  }

  public DatabaseMetaData getMetaData() throws SQLException {
    return m_connection.getMetaData();
  }

  public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
    return m_connection.prepareStatement(sql, autoGeneratedKeys);
  }

  public PreparedStatement prepareStatement(String sql) throws SQLException {
    return m_connection.prepareStatement(sql);
  }

  /**
   * @see IDBConnection#isFull()
   */
  @Override
  public boolean isFull() {
    // Reports full when free disk space is at most twice the current file size: a 400 MB file with
    // 800 MB free counts as full, while the same file with 801 MB free does not.
    long l_fileSize = m_recorderFile.getDBSize();  //Size of existing DB File
    long l_freeSpace = m_recorderFile.getDBAvailable();  //Bytes available on disk.
    if (l_freeSpace <= 2 * l_fileSize) {
      return true;
    }
    return false;
  }
  
}
