package de.galrivio.sopas.datalogger.apiimpl.db.hsqldb;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class to manage basic database setup.
 */
class HSQLDBSetup {

	private static final Logger LOG = Logger.getLogger(HSQLDBSetup.class
			.getName());

	/**
	 * Get database version information.
	 * 
	 * @param connection
	 *            Current connection.
	 * @param createIfEmpty
	 *            Initialize the database if it has no version information.
	 * @return Database version or NO_DB.
	 * @throws SQLException
	 */
	public static HSQLDBVersion checkSetup(final Connection connection,
			final boolean createIfEmpty) throws SQLException {

		// NO_DB also covers an empty VERSION table or an unknown value, so initialization can run
		// on a database that already has tables. An existing unsupported version is returned
		// unchanged.
		HSQLDBVersion l_dbVersion = getDBVersion(connection);
		if (l_dbVersion == HSQLDBVersion.NO_DB && createIfEmpty) {
			initializeDatabase(connection);
			// also: create version table and fill version number
			l_dbVersion = HSQLDBVersion.CURRENT;
		}
		return l_dbVersion;

	}

	/**
	 * Checks if a table with given name exists.
	 * 
	 * @param connection
	 * @param tableName
	 * @return True if table exists.
	 * @throws SQLException
	 */
	private static boolean existsTable(final Connection connection,
			final String tableName) throws SQLException {
		// The name is a metadata pattern, so "_" and "%" would act as wildcards. Unquoted HSQLDB
		// names are stored in upper case, hence "VERSION".
		final ResultSet rs = connection.getMetaData().getTables(null, null,
				tableName, null);
		return rs.next();
	}

	/**
	 * Get database version information.
	 * 
	 * @param connection
	 *            Current connection.
	 * @return Database version or {@link HSQLDBVersion#NO_DB}.
	 * @throws SQLException
	 */
	public static HSQLDBVersion getDBVersion(final Connection connection)
			throws SQLException {
		LOG.log(Level.INFO, "Getting database version.");
		if (!existsTable(connection, "VERSION")) {
			LOG.log(Level.INFO, "No version table found.");
			return HSQLDBVersion.NO_DB;
		}

		// try to get version data
		final Statement s = connection.createStatement();
		try {
			final ResultSet l_result = s.executeQuery("SELECT * FROM VERSION;");
			if (l_result.next()) {
				// Only the first column of the first row is read.
				final int l_intVal = l_result.getInt(1);
				HSQLDBVersion l_version = HSQLDBVersion.fromInt(l_intVal);
				if (l_version == null) {
					LOG.log(Level.WARNING,
							new StringBuilder("Invalid database version: Expected ")
							.append(HSQLDBVersion.CURRENT.ordinal())
							.append(" but found ").append(l_intVal)
									.append(".").toString());
					l_version = HSQLDBVersion.NO_DB;
				}
				return l_version;
			}
		} finally {
			s.close();
		}
		LOG.log(Level.WARNING, "There is no data in the version table.");
		return HSQLDBVersion.NO_DB;
	}

	/**
	 * Loads a resource from a given resource name.
	 * 
	 * @param resourceName
	 *            Name of the resource.
	 * @return Content of the resource as String.
	 */
	private static String loadResource(final String resourceName) {
		// A relative name resolves against this class's package; a missing resource yields null.
		final InputStream in = HSQLDBSetup.class
				.getResourceAsStream(resourceName);
		if (in != null) {
			try {
				try {
					final StringBuilder l_resource = new StringBuilder();
					// ISO-8859-1 maps each byte to exactly one char.
					final Reader r = new InputStreamReader(in,
							Charset.forName("ISO-8859-1"));
					int l_bytes = r.read();
					while (l_bytes != -1) {
						l_resource.append((char) l_bytes);
						l_bytes = r.read();
					}
					return l_resource.toString();
				} finally {
					in.close();
				}
			} catch (final IOException e) {
				// Should not occur
				final String l_message = new StringBuilder(
						"Program Error: Could not load required resource ")
						.append(resourceName).append(".").toString();
				LOG.log(Level.SEVERE, l_message);
				throw new RuntimeException(l_message);
			}
		} else {
			return null;
		}
	}

	/**
	 * Reset the database and start from scratch.
	 * 
	 * @param connection
	 *            Current connection.
	 * @throws SQLException
	 */
	public static void resetDatabase(final Connection connection)
			throws SQLException {
		// Drops every object in the PUBLIC schema and commits before the tables are recreated.
		connection.createStatement().execute("DROP SCHEMA PUBLIC CASCADE;");
		connection.commit();
		initializeDatabase(connection);
	}

	/**
	 * Initializes a new database.
	 * 
	 * @param connection
	 *            Connection to database to be initialized. Must be new and
	 *            empty.
	 * @throws SQLException
	 */
	public static void initializeDatabase(final Connection connection)
			throws SQLException {
		LOG.log(Level.INFO, "Initializing new database.");
		final String l_createDBStatement = loadResource("Tables.sql");
		final Statement s = connection.createStatement();
		try {
			// The whole script is passed in one execute call.
			s.execute(l_createDBStatement);
			// Now fill VERSION table
			final int l_currentVersion = HSQLDBVersion
					.toInt(HSQLDBVersion.CURRENT);
			// Exactly one version row must be written, else initialization fails with a
			// RuntimeException.
			if (1 != s.executeUpdate(new StringBuilder(
					"INSERT INTO VERSION VALUES(").append(l_currentVersion)
					.append(");").toString())) {
				LOG.log(Level.SEVERE,
						"Error adding database version information.");
				throw new RuntimeException(
						"Program error: Could not write database version to database.");
			}
			// Needed because connections from HSQLDBFile have auto-commit off.
			connection.commit();
		} finally {
			s.close();
		}
	}

}
