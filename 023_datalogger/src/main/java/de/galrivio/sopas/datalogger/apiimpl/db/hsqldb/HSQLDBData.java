/*
 * Reads and writes timestamped rows of a recording table over one JDBC connection. addDataRecord
 * builds and caches an INSERT from its first call, stamps each row through TimestampHelper so that
 * repeated milliseconds get distinct nanoseconds, and commits after each insert.
 * getRecordIndexBeforeTimestamp caches its counting query in the same way. getRowCount and
 * getRecordingData build fresh queries over a TimeRange with inclusive bounds.
 */
package de.galrivio.sopas.datalogger.apiimpl.db.hsqldb;

import de.galrivio.sopas.datalogger.api.export.options.TimeRange;
import de.galrivio.sopas.datalogger.apiimpl.db.data.IDBData;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * HSQLDB implementation for retrieving data from database.
 */
public class HSQLDBData implements IDBData {

	/**
	 * The doubled quotes emit literal single quotes, so each formatted value is already a quoted
	 * SQL timestamp literal for getRowCount.
	 */
	private final SimpleDateFormat m_hsqlTimestampFormat = new SimpleDateFormat(
			"''yyyy-MM-dd HH:mm:ss.SSS''");
	private static final Logger LOG = Logger.getLogger(HSQLDBData.class
			.getName());

	private final Connection m_connection;

	/** Timestamp helper to create unique timestamps. */
	private final TimestampHelper m_tsh;

	private PreparedStatement m_getReplayPosition;

	private PreparedStatement m_addDataRecord;

	public HSQLDBData(final Connection connection) {
		super();
		m_connection = connection;
		m_tsh = new TimestampHelper();
	}

	@Override
	public int getRecordIndexBeforeTimestamp(final String tableName,
			final long timeStamp) throws SQLException {
		// The statement is prepared once with the first table name, so later calls must query that
		// same table.
		if (m_getReplayPosition == null) {
			m_getReplayPosition = m_connection.prepareStatement("SELECT COUNT(*) AS POSITION FROM " + tableName
			  + " where TIMESTAMP <= ?;");
		}
		m_getReplayPosition.setTimestamp(1, new Timestamp(timeStamp));

		final ResultSet rs = m_getReplayPosition.executeQuery();
		if (rs.next()) {
			// Counting rows with TIMESTAMP <= the argument gives the 1-based position of the last
			// such row in timestamp order, or 0 if every row is later.
			return rs.getInt("POSITION");
		}
		throw new SQLException("Query failed.");
	}

	@Override
	public int addDataRecord(final String tableName, final long timeStamp,
			final Map<String, byte[]> columnData) throws SQLException {
		// The INSERT is built only on the first call, so every later map must carry the same keys
		// in the same iteration order, because values are bound by position.
		if (m_addDataRecord == null) {
			if (columnData == null || columnData.isEmpty()) {
				throw new SQLException("No Data to be written.");
			}
			final StringBuilder l_sql = new StringBuilder();
			l_sql.append("INSERT INTO ");
			l_sql.append('\"').append(tableName).append('\"');
			l_sql.append(" (TIMESTAMP, ");
			final Iterator<String> columnNames = columnData.keySet().iterator();
			// The first column name is written without a leading comma and each following one gets
			// a comma prefix.
			l_sql.append(columnNames.next());
			while (columnNames.hasNext()) {
				l_sql.append(',').append(columnNames.next());
			}
			l_sql.append(") VALUES (");
			// There is one placeholder for the timestamp plus one per column, so two columns give
			// "(?,?,?)".
			l_sql.append('?');
			for (int j = 0; j < columnData.size(); j++) {
				l_sql.append(",?");
			}
			l_sql.append(");");

			m_addDataRecord = m_connection.prepareStatement(l_sql.toString(),
					Statement.RETURN_GENERATED_KEYS);
		}

		m_addDataRecord.setTimestamp(1, m_tsh.convertToUniqueTimestamp(timeStamp));

		int column = 0;
		for (final byte[] l_data : columnData.values()) {
			// Column values start at parameter 2 because parameter 1 holds the timestamp. values()
			// iterates in the same order as the keySet() used to build the SQL.
			HSQLDBUtils.setOptionalArg(m_addDataRecord, 2 + column, Types.LONGVARBINARY,
			  l_data, null);
			column++;
		}

		// Insert:
		if (1 == m_addDataRecord.executeUpdate()) {
			// Success: set id to return value
			final ResultSet l_generatedKeys = m_addDataRecord.getGeneratedKeys();
			if (l_generatedKeys.next()) {
				final int id = l_generatedKeys.getInt("ID");
				// Must commit to persist data to disk.
				m_connection.commit();
				return id;
			}
		}
		// Reached when the update count is not 1 or no generated ID row comes back, in which case
		// nothing is committed.
		throw new SQLException("Insert failed.");
	}

	/**
	 * Keeps collision state per HSQLDBData instance, comparing each time only with the immediately
	 * preceding call.
	 */
	private class TimestampHelper {

		/** Preset to try next nano: add 1 micro */
		private static final int NANO_INCREMENT = 1000;

		/** Largest nano: 1 milli - 1 nano (last source time digit) */
		private static final int MAX_NANO = 999999;

		/** State: most recent source time */
		private long m_lastRecordedTime = 0;

		/** State: nano counter */
		private int m_nanoCounter = 0;

		/**
		 * Constructor.
		 */
		public TimestampHelper() {
		}

		/**
		 * Takes a timestamp and returns a timestamp of unique millisecond and
		 * nanosecond.
		 * 
		 * @param time
		 *            Source time in milliseconds.
		 * @return Timestamp made unique by added nanoseconds on collision.
		 */
		public Timestamp convertToUniqueTimestamp(final long time) {
			final Timestamp l_timeStamp = new Timestamp(time);
			// Three calls with 5000 ms yield extra nanos of 0, 1000 and 2000. The first call with
			// time 0 also counts as a collision, because the initial last time is 0.
			if (time == m_lastRecordedTime) {
				// Timestamp collision
				m_nanoCounter += NANO_INCREMENT;
				// At most 999 repeats of one millisecond fit: a counter of 999000 passes, and the
				// next, 1000000, throws.
				if (m_nanoCounter > MAX_NANO) {
					LOG.log(Level.SEVERE, "Too many timestamp collisions!");
					throw new RuntimeException("Too many timestamp collisions!");
				}
				// The Timestamp already holds the millisecond fraction in its nanos, so 123 ms
				// gives 123000000, and adding at most 999000 stays inside that millisecond.
				l_timeStamp.setNanos(l_timeStamp.getNanos() + m_nanoCounter);
				LOG.log(Level.INFO, "Timestamp collision: added {0} nanos.",
						m_nanoCounter);
			} else {
				m_nanoCounter = 0;
			}
			m_lastRecordedTime = time;
			return l_timeStamp;
		}

	}

	@Override
	public int getRowCount(final String tableName, final TimeRange interval)
			throws SQLException {

		final StringBuilder l_sql = new StringBuilder();
		l_sql.append("SELECT COUNT(*) FROM ").append(tableName);
		// Both bounds are inclusive, and the query counts the whole table when the range is all.
		if (!interval.isRangeAll()) {
			l_sql.append(" WHERE TIMESTAMP >= ").append(
					formatTimeStamp(interval.getLowerBound()));
			l_sql.append(" AND TIMESTAMP <= ").append(
					formatTimeStamp(interval.getUpperBound()));
		}
		l_sql.append(';');
		final ResultSet l_result = m_connection.createStatement().executeQuery(
				l_sql.toString());
		if (l_result.next()) {
			return l_result.getInt(1);
		}
		LOG.log(
				Level.SEVERE,
				new StringBuilder("Error counting the log records in table ")
						.append(tableName).append(" between the timestamps ")
						.append(interval.getLowerBound()).append(" and ")
						.append(interval.getUpperBound()).append(".")
						.toString());
		throw new SQLException();
	}

	@Override
	public ResultSet getRecordingData(final String tableName,
			final Collection<String> columnNames, final TimeRange exportInterval)
			throws SQLException {
		final StringBuilder l_sql = new StringBuilder();
		l_sql.append("SELECT TIMESTAMP");
		for (final String s : columnNames) {
			l_sql.append(',').append(s);
		}
		l_sql.append(" FROM ").append(tableName);
		if (!exportInterval.isRangeAll()) {
			// The bounds are bound as parameters here, unlike getRowCount. The statement stays
			// open because closing it would close the returned result set.
			l_sql.append(" WHERE TIMESTAMP>=? AND TIMESTAMP<=?;");
			final PreparedStatement l_prepareStatement = m_connection
					.prepareStatement(l_sql.toString(),
							ResultSet.TYPE_FORWARD_ONLY,
							ResultSet.CONCUR_READ_ONLY);
			l_prepareStatement.setTimestamp(1, new Timestamp(exportInterval
					.getLowerBound()));
			l_prepareStatement.setTimestamp(2, new Timestamp(exportInterval
					.getUpperBound()));

			return l_prepareStatement.executeQuery();
		} else {

			final Statement l_statement = m_connection.createStatement(
					ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
			return l_statement.executeQuery(l_sql.toString());
		}
	}

	private String formatTimeStamp(final long timeStamp) {
		// java.sql.Date holds the full millisecond value, so the time and the .SSS part are
		// formatted too.
		return m_hsqlTimestampFormat.format(new Date(timeStamp));
	}

}
