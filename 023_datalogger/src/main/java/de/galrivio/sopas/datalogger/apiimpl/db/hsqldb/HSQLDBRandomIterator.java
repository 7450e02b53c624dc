package de.galrivio.sopas.datalogger.apiimpl.db.hsqldb;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.apiimpl.common.IRecordOutput;
import de.galrivio.sopas.datalogger.apiimpl.config.LogItem;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.config.WorkItem;
import de.galrivio.sopas.datalogger.apiimpl.db.common.DBMapping;
import de.galrivio.sopas.datalogger.apiimpl.db.common.LogRecordFactory;
import de.galrivio.sopas.datalogger.apiimpl.db.common.Recording;
import de.galrivio.sopas.datalogger.apiimpl.db.data.IDBReplayIterator;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.ByteBuffer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * HSQLDB implementation for replay iteration.
 * 
 * Implementation: traverses over the main database table row by row and
 * converts the CoLa data back to a log record.
 */
public class HSQLDBRandomIterator implements IDBReplayIterator {

	private static final Logger LOG = Logger
			.getLogger(HSQLDBRandomIterator.class.getName());

	/**
	 * Current database connection for the iterator.
	 */
	private final HSQLDBConnection m_connection;

	private final Recording m_recording;
	private final DBMapping m_dbMapping;
	private final LoggerConfiguration m_config;
	private final int m_recordCount;

	/** Timestamp at the start of recording. */
	private final long m_recordingStartTimestamp;

	private final Map<String, IDANode> m_nodeCache;

	private ResultSet m_mainTableData;

	/** Since database index starts by 1. */
	private int m_index;

	private long m_currentDBTimeStamp;

	private PreparedStatement m_getReplayPosition;

	private LogRecordFactory m_logRecordFactory;

	/**
	 * All table and column names that contain data belonging to one log record.
	 * Lazy loaded and cached.
	 */
	private Set<WorkItem> m_workItems;

	/**
	 * The same CoLa B serializer instance.
	 */
	private Serializer m_colaBSerializer;

	/**
	 * Constructs new iterator at timeStamp 0 (= timestamp of start recording).
	 * 
	 * @param connection
	 * @param recording
	 */
	public HSQLDBRandomIterator(final HSQLDBConnection connection,
			final Recording recording) {
		m_connection = connection;
		m_recording = recording;
		m_dbMapping = recording.getDbMapping();
		m_config = recording.getInternalConfiguration();
		m_recordCount = recording.getRecordCount();
		// Replay positions are millisecond offsets from this start time.
		m_recordingStartTimestamp = recording.getStartDate().getTime();

		m_nodeCache = new HashMap<String, IDANode>();

		m_currentDBTimeStamp = m_recordingStartTimestamp;
		m_index = 0;
	}

	private LogRecordFactory getLogRecordFactory() {
		if (m_logRecordFactory == null) {
			m_logRecordFactory = new LogRecordFactory();
		}
		return m_logRecordFactory;
	}

	private Set<WorkItem> getWorkItems() {
		if (m_workItems == null) {
			m_workItems = WorkItem.createDistinctWorkItemsFor(m_config);
		}
		return m_workItems;
	}

	private Serializer getSerializer() {
		if (m_colaBSerializer == null) {
			m_colaBSerializer = new Serializer(new TransformerFactory()
					.createColaBTransformer());
		}
		return m_colaBSerializer;
	}

	@Override
	public Recording getRecording() {
		return m_recording;
	}

	@Override
	public long getReplayPosition() {
		return m_currentDBTimeStamp - m_recordingStartTimestamp;
	}

	@Override
	public boolean next() throws SQLException {
		// Stops at the last row; next never moves to after-last.
		if (m_index < m_recordCount) {
			return setIndex(m_index + 1);
		} else {
			return false;
		}
	}

	@Override
	public boolean previous() throws SQLException {
		// Stops at the first row; previous never moves to before-first.
		if (m_index > 1) {
			return setIndex(m_index - 1);
		} else {
			return false;
		}
	}

	@Override
	public long setReplayPosition(final long newReplayPosition)
			throws SQLException {
		// The count query is skipped only when the position is unchanged and a row is current.
		// Example: rows at +0, +10 and +20 ms with position 15 give count 2, so index 2, and
		// position 10 is returned. A position past the end lands on the last row; one before the
		// first row lands on before-first.
		if (newReplayPosition != getReplayPosition() || !canWrite()) {
			// Timestamp to approximate
			final long l_desiredDBTimeStamp = m_recordingStartTimestamp
					+ newReplayPosition;
			// Number of rows with a timestamp <= the desired timestamp
			final int l_pos = getRecordIndexBeforeTimestamp(l_desiredDBTimeStamp);
			setIndex(l_pos);
		}
		return getReplayPosition();
	}

	@Override
	public void writeTo(final IRecordOutput out) throws SQLException,
			DataloggerException {

		// Prepare new log record for replay
		getLogRecordFactory().beginLogRecord(m_currentDBTimeStamp);
		// iterate over all column/log items for current log record
		for (final WorkItem l_workItem : getWorkItems()) {
			// We have the log and type element in one workItem:
			final LogItem l_logItem = ((LogItem) l_workItem.getLogItem());
			final ITypeElement l_typeElement = l_logItem.getTypeElement();

			// get CoLa Buffer from database
			final String l_columnName = m_dbMapping.getColumnName(l_workItem);

			// Requires the cursor on a row, i.e. canWrite() returning true.
			final byte[] l_bytes = m_mainTableData.getBytes(l_columnName);
			final ByteBuffer l_buf = new ByteBuffer(l_bytes.length);
			l_buf.append(l_bytes);

			// A fresh node is created for each value and kept in the cache
			IDANode l_cacheNode = m_nodeCache.get(l_columnName);
			try {
				l_cacheNode = new NodeFactory().createNode(l_typeElement);
				m_nodeCache.put(l_columnName, l_cacheNode);
			} catch (final DAException e) {
				LOG.log(Level.SEVERE,
						"Error creating cache node for replay.", e);
			}
			if (l_cacheNode != null) {
				try {
					getSerializer().deserialize(l_buf, l_cacheNode,
							l_typeElement);
					// Add to current logRecord
					getLogRecordFactory().addValue(l_workItem, l_cacheNode);
				} catch (final SerializerException e) {
					LOG.log(Level.SEVERE, "Error deserializing logged value.",
							e);
				}
			}
		}
		// start write
		out.writeLogRecord(getLogRecordFactory().createLogRecord());
	}

	@Override
	public int getIndex() {
		return m_index;
	}

	@Override
	public int getRecordCount() {
		return m_recordCount;
	}

	@Override
	public boolean setIndex(int index) throws SQLException {
		// Clamp to before-first (0) and after-last (recordCount + 1)
		if (index < 1) {
			index = 0;
		} else if (index > m_recordCount) {
			index = m_recordCount + 1;
		}

		// E.g. setIndex(-5) while before-first clamps to 0 and returns false.
		if (index == m_index) {
			// No real movement:
			return false;
		}
		final ResultSet l_data = getMainTableData();
		if (index < 1) {
			l_data.beforeFirst();
			m_index = 0;
			m_currentDBTimeStamp = m_recordingStartTimestamp;
		} else if (index > m_recordCount) {
			l_data.afterLast();
			m_index = m_recordCount + 1;
			// After-last reports the end of the recording as its position.
			m_currentDBTimeStamp = m_recordingStartTimestamp
					+ m_recording.getDuration();
		} else {
			// between, first,last:
			l_data.absolute(index);
			m_index = index;
			// getTime drops nanos beyond the millisecond, so collision nanos added on insert do
			// not shift the position.
			m_currentDBTimeStamp = l_data.getTimestamp("TIMESTAMP").getTime();
		}

		return true;
	}

	@Override
	public boolean canWrite() {
		// index> 0 for allowed indizes (index=0 => before)
		if (getIndex() > 0 && getIndex() <= m_recordCount) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Gets all the data that is involved in replay. The data is always queried
	 * only once and is cached afterwards.
	 * 
	 * @return Result Set containing all data to be replayed, sorted by
	 *         timestamp.
	 * @throws SQLException
	 */
	private ResultSet getMainTableData() throws SQLException {
		if (m_mainTableData == null) {
			// All data is sorted by timestamp
			final String l_mainTableName = m_dbMapping.getMainTableName();
			// Scroll-insensitive is needed for absolute, beforeFirst and afterLast. Rows added
			// later are not seen, matching the record count fixed at construction.
			final Statement l_statement = m_connection.createStatement(
					ResultSet.TYPE_SCROLL_INSENSITIVE,
					ResultSet.CONCUR_READ_ONLY);
			m_mainTableData = l_statement
					.executeQuery("SELECT * FROM " + l_mainTableName
							+ " ORDER BY TIMESTAMP;");
		}
		return m_mainTableData;
	}

	/**
	 * For a given timestamp returns the number of rows in the main table with
	 * a timestamp less than or equal to it.
	 * 
	 * @param timeStamp
	 *            timestamp to search for
	 * @return Rows in main DB table with timestamp <= (N)
	 * @throws SQLException
	 */
	private int getRecordIndexBeforeTimestamp(final long timeStamp)
			throws SQLException {
		if (m_getReplayPosition == null) {
			// With rows ordered by TIMESTAMP, the count equals the 1-based index of the last row
			// at or before timeStamp.
			m_getReplayPosition = m_connection
					.prepareStatement("SELECT COUNT(*) AS POSITION FROM "
							+ m_dbMapping.getMainTableName()
							+ " where TIMESTAMP <= ?;");
		}

		m_getReplayPosition.setTimestamp(1, new Timestamp(timeStamp));

		final ResultSet rs = m_getReplayPosition.executeQuery();
		if (rs.next()) {
			return rs.getInt("POSITION");
		}
		throw new SQLException("Query failed.");
	}

}
