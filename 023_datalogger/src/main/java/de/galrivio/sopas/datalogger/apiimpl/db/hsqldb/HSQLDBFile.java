package de.galrivio.sopas.datalogger.apiimpl.db.hsqldb;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.ErrorReason;
import de.galrivio.sopas.datalogger.apiimpl.db.IDBConnection;
import de.galrivio.sopas.datalogger.apiimpl.db.IDBFile;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * HSQLDB implementation for handling database files.
 */
public class HSQLDBFile implements IDBFile {

	private static final Logger LOG = Logger.getLogger(HSQLDBFile.class
			.getName());

	/**
	 * .log is tracked separately; .tmp is stripped from names but not listed here.
	 */
	private static final String DATAFILE_EXTENSIONS[] = {
			".data", ".script", ".properties" };

	/**
	 * Connection URL.
	 */
	private String m_url;

	/**
	 * Main data file. Does not include spurious files.
	 */
	private final File m_file;

	/**
	 * Extra data files that belong to this db file (in same folder).
	 */
	private Collection<File> m_dataFiles;

	/**
	 * Database log file; its length is reported as database size.
	 */
	private File m_logFile;

	/**
	 * Root path of recording file.
	 */
	private File m_recordingRoot;

	static {
		try {
			LOG.log(Level.INFO, "Loading database driver.");
			// A missing driver fails class initialization, so no HSQLDBFile can be created.
			Class.forName("org.hsqldb.jdbcDriver"); // load the db driver
		} catch (final ClassNotFoundException e) {
			LOG.log(Level.SEVERE, "Error Loading database driver.", e);
			throw new RuntimeException("Error loading Database Driver.");
		}
	}

	/**
	 * Create new empty in memory database.
	 */
	public HSQLDBFile() {
		m_file = new File("In-Memory");
		// In-process memory database. No log file or recording root is set, so getDBSize reports 0
		// and getDBAvailable reports Long.MAX_VALUE.
		m_url = "jdbc:hsqldb:.";
		m_dataFiles = Collections.emptySet();
	}

	/**
	 * Create database with data files if necessary.
	 * 
	 * @param file
	 */
	public HSQLDBFile(final File file) {
		// The given file may carry one of the known HSQLDB extensions; the
		// other database files sit next to it under the same base name.
		m_file = file;

		final String l_fileName = file.getName();
		// E.g. "rec.data" becomes "rec", giving rec.log, rec.data, rec.script and rec.properties.
		// "rec.log" is kept whole and yields "rec.log.log".
		final String l_databaseName = removeKnownHSQLExtensions(l_fileName);
		final File l_path = file.getParentFile();
		// add *.log file
		m_logFile = new File(l_path, l_databaseName + ".log");
		m_recordingRoot = getFileRoot(m_logFile);

		// add additional files if necessary
		m_dataFiles = createDataFiles(l_path, l_databaseName);

		// The connection URL uses the database base name without extension.
		final StringBuilder l_connectionString = new StringBuilder(
				"jdbc:hsqldb:");
		final File l_baseFile = new File(l_path, l_databaseName);
		l_connectionString.append(l_baseFile.getPath());
		l_connectionString.append(";hsqldb.nio_data_file=false");
		// shutdown=true closes the database when its last connection closes; nio_data_file=false
		// turns off memory-mapped access to the .data file.
		l_connectionString.append(";shutdown=true");

		m_url = l_connectionString.toString();
	}

	/**
	 * Create collection of data files for given path/database name.
	 * 
	 * @param path
	 *            Parent path for files to be created.
	 * @param databaseName
	 *            Name of database file to be created.
	 * @return Collection of database data files that should exist.
	 */
	private Collection<File> createDataFiles(final File path,
			final String databaseName) {
		final Collection<File> l_result = new ArrayList<File>(
				DATAFILE_EXTENSIONS.length);
		for (final String l_extension : DATAFILE_EXTENSIONS) {
			final File f = new File(path, databaseName + l_extension);
			l_result.add(f);
		}
		return l_result;
	}

	/**
	 * Removes a known extension of the database file name if any are present.
	 * Only removes the last extension, and only if it is known.
	 * 
	 * @param fileName
	 * @return File name without a known extension.
	 */
	private String removeKnownHSQLExtensions(final String fileName) {
		int l_dotInd = -1;
		if (fileName.endsWith(".tmp")
				|| fileName.endsWith(".data")
				|| fileName.endsWith(".properties")
				|| fileName.endsWith(".script")) {
			l_dotInd = fileName.lastIndexOf('.');
		}
		// A dot at index 0 is not stripped, so ".data" stays ".data". Only the last extension
		// goes, e.g. "a.b.data" becomes "a.b".
		return l_dotInd > 0 ? fileName.substring(0, l_dotInd) : fileName;
	}

	@Override
	public String getName() {
		return m_file.getName();
	}

	/**
	 * Get connection according to file name.
	 */
	@Override
	public IDBConnection getDBConnection(final boolean initNew)
			throws SQLException, DataloggerException {
		final String USER = "SA";
		final String PASS = "";
		final Connection l_connection = DriverManager.getConnection(m_url, USER,
				PASS);
		try {
			// Auto-commit is off, so writers must commit explicitly.
			l_connection.setAutoCommit(false);
			// New tables are CACHED, i.e. disk-backed, unless created otherwise.
			l_connection.createStatement().execute(
					"SET DATABASE DEFAULT TABLE TYPE CACHED;");

			// Drops all existing data before the version check runs.
			if (initNew) {
				HSQLDBSetup.resetDatabase(l_connection);
			}
			final HSQLDBVersion l_version = HSQLDBSetup
					.getDBVersion(l_connection);
			if (l_version == HSQLDBVersion.NO_DB) {
				// invalid database file
				throw new DataloggerException(
						ErrorReason.LOGGER_ERROR_NOT_A_DATABASE_FILE_1,
						m_file.toString());
			}
			// The range follows enum declaration order and is inclusive at both ends.
			if (!EnumSet.range(HSQLDBVersion.VER_3, HSQLDBVersion.CURRENT)
					.contains(l_version)) {
				throw new DataloggerException(
						ErrorReason.LOGGER_ERROR_UNSUPPORTED_DB_VERSION_2,
						m_file.toString(), l_version.name());
			}

			return new HSQLDBConnection(this, l_connection, l_version);
		} catch (final SQLException e) {
			l_connection.close();
			throw e;
		} catch (final DataloggerException e) {
			l_connection.close();
			throw e;
		}
	}

	@Override
	public String toString() {
		return m_url;
	}

	@Override
	public Collection<File> getDataFiles() {
		return Collections.unmodifiableCollection(m_dataFiles);
	}

	@Override
	public long getDBSize() {
		if (m_logFile == null) {
			return 0;
		} else {
			// File.length gives 0 when the log file does not exist.
			return m_logFile.length();
		}

	}

	@Override
	/**
	 * Returns maximum usable space for the logger in bytes.
	 */
	public long getDBAvailable() {
		if (m_recordingRoot == null) {
			return Long.MAX_VALUE;
		} else {
			return m_recordingRoot.getUsableSpace();
		}
	}

	/**
	 * Returns the root of the folder containing the given file and its parents.
	 * 
	 * @param file
	 *            file
	 * @return parent of parent of parent ... with getParentFile()==null
	 */
	private File getFileRoot(final File file) {
		// Free space is measured on the filesystem root. For a path with no parent, the file
		// itself is used.
		final File l_parent = file.getParentFile();
		if (l_parent == null) {
			return file;
		} else {
			return getFileRoot(l_parent);
		}
	}

}
