package de.galrivio.sopas.datalogger.apiimpl.export.common;

import de.galrivio.sopas.datalogger.api.common.DataloggerException;
import de.galrivio.sopas.datalogger.api.common.ErrorReason;
import de.galrivio.sopas.datalogger.api.export.ExporterEvent;
import de.galrivio.sopas.datalogger.api.export.ICancelExportCallback;
import de.galrivio.sopas.datalogger.api.export.ProgressMessage;
import de.galrivio.sopas.datalogger.apiimpl.common.ILogRecord;
import de.galrivio.sopas.datalogger.apiimpl.common.IRecordOutput;
import de.galrivio.sopas.datalogger.apiimpl.config.LogItem;
import de.galrivio.sopas.datalogger.apiimpl.config.LoggerConfiguration;
import de.galrivio.sopas.datalogger.apiimpl.config.WorkItem;
import de.galrivio.sopas.datalogger.apiimpl.db.common.DBMapping;
import de.galrivio.sopas.datalogger.apiimpl.db.common.LogRecordFactory;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.definition.ITypeElement;
import de.galrivio.sopas.utils.ByteBuffer;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Helper class that reads data from a ResultSet into a LogRecord and writes the contents to an
 * IRecordOutput.
 * 
 */
public final class DataWriter
{
	/** The forward iterator. */
	private final ForwardIterator m_forwardIterator;

	/** The export config. */
	private final LoggerConfiguration m_exportConfig;

	/**
	 * Creates a new write helper for the given data.
	 * 
	 * @param data
	 *            The content that is being read from.
	 * @param exportConfig
	 *            The configuration for the export. Only columns in the data that exist in this configuration are written to
	 *            the record output.
	 * @param dbMapping
	 *            The database mapping.
	 */
	public DataWriter(ResultSet data, LoggerConfiguration exportConfig, DBMapping dbMapping)
	{
		m_forwardIterator = new ForwardIterator(data, dbMapping, exportConfig);
		m_exportConfig = exportConfig;
	}

	// ******************************************************************************************************************
	// * Public Interface
	// ******************************************************************************************************************

	/**
	 * Writes all data from the ResultSet to the record output.
	 * 
	 * @param out
	 *            The record output to write to.
	 * @param cancelCallback
	 *            Callback for cancel export request (may be null).
	 * @throws DataloggerException
	 *             In case of errors during writing.
	 */
	public void writeAll(IRecordOutput out, ICancelExportCallback cancelCallback) throws DataloggerException
	{
		// prepareForWriting runs before the try, so if it throws, neither abortWriting nor
		// finishWriting is called.
		out.prepareForWriting(m_exportConfig);
		try
		{
			while (m_forwardIterator.next() == true)
			{
				// check for cancellation before data write
				if (cancelCallback != null && cancelCallback.isCancelled() == true)
				{
					// Cancellation is checked before each row, so rows already written stay
					// written. The return still passes through the finally block, so the output is
					// finished rather than aborted.
					EventBus.post(new ExporterEvent.ExportMessage(ProgressMessage.CANCELED));
					return;
				}
				m_forwardIterator.writeTo(out);
			}
		}
		catch (SQLException e)
		{
			// On a database error the output is aborted and then still finished by the finally
			// block. The SQLException is kept as the cause.
			out.abortWriting();
			throw new DataloggerException(ErrorReason.EXPORT_ERROR_READING_FROM_DATABASE, e);
		}
		finally
		{
			// Runs on normal end, on cancellation and on SQL errors. A DataloggerException from
			// writeTo also passes through here without abortWriting.
			out.finishWriting();
		}
	}

	// ******************************************************************************************************************
	// * Private Inner classes
	// ******************************************************************************************************************

	/**
	 * Forward iterator implementation for reading LogRecords from a ResultSet.
	 */
	private static class ForwardIterator
	{
		/** The logger; */
		private static final Logger LOG = Logger.getLogger(ForwardIterator.class.getName());

		/** The result set. */
		private final ResultSet m_resultSet;

		/** The database mapping. */
		private final DBMapping m_dbMapping;

		/** The work items that are exported. */
		private final Collection<WorkItem> m_exportedWorkItems;

		/** The factory for creating LogRecord objects. */
		private final LogRecordFactory m_logRecordFactory;

		/** The Cola-B serializer used for deserializing logged values. */
		private final Serializer m_colaBSerializer;

		/** The template instances, one for each logged value, indexed by column name. */
		private final HashMap<String, IDANode> m_nodeCache;

		/** The current LogRecord. */
		private ILogRecord m_logRecord;

		/**
		 * Creates a new forward iterator for the given result set.
		 * 
		 * @param resultSet
		 *            The data read from the database.
		 * @param dbMapping
		 *            The database mapping.
		 * @param exportConfig
		 *            The configuration whose work items are exported.
		 */
		public ForwardIterator(ResultSet resultSet, DBMapping dbMapping, LoggerConfiguration exportConfig)
		{
			m_resultSet = resultSet;
			m_dbMapping = dbMapping;
			m_exportedWorkItems = WorkItem.createDistinctWorkItemsFor(exportConfig);

			m_logRecordFactory = new LogRecordFactory();
			m_colaBSerializer = new Serializer(new TransformerFactory().createColaBTransformer());
			m_nodeCache = new HashMap<String, IDANode>();
		}

		/**
		 * Moves the read pointer to the next record.
		 */
		public boolean next() throws SQLException
		{
			// Clearing the record makes writeTo read the new row; otherwise the previous row's
			// record would be written again.
			m_logRecord = null;
			return m_resultSet.next();
		}

		public void writeTo(IRecordOutput out) throws SQLException, DataloggerException
		{
			// A row is read at most once; repeated writeTo calls on the same row reuse the record.
			if (m_logRecord == null)
			{
				m_logRecord = readLogRecord();
			}
			out.writeLogRecord(m_logRecord);
		}

		/**
		 * Creates a LogRecord pointing to the current data. All values are read and deserialized into memory.
		 * 
		 * @return The LogRecord.
		 * @throws SQLException
		 *             In case of database errors.
		 */
		private ILogRecord readLogRecord() throws SQLException
		{
			// Column 1 is the row timestamp and must not be SQL NULL, since getTime is called on
			// it directly.
			Timestamp l_timestamp = m_resultSet.getTimestamp(1);

			m_logRecordFactory.beginLogRecord(l_timestamp.getTime());

			for (WorkItem l_workItem : m_exportedWorkItems)
			{
				LogItem l_logItem = (LogItem) l_workItem.getLogItem();
				ITypeElement l_typeElement = l_logItem.getTypeElement();
				// Each value is looked up by the column name the mapping gives its work item, not
				// by position.
				String l_columnName = m_dbMapping.getColumnName(l_workItem);

				byte[] l_bytes = m_resultSet.getBytes(l_columnName);
				ByteBuffer l_buf = new ByteBuffer(l_bytes.length);
				l_buf.append(l_bytes);

				//
				// create a template instance and cache it
				//
				IDANode l_cacheNode = m_nodeCache.get(l_columnName);
				try
				{
					// A new template node is created for each value and replaces the cached one
					// for this column; deserialization then fills that node.
					l_cacheNode = new NodeFactory().createNode(l_typeElement);
					m_nodeCache.put(l_columnName, l_cacheNode);
				}
				catch (DAException e)
				{
					// If creation fails, the node cached for this column from an earlier row is
					// used instead, if there is one. With none, the value is skipped and the row
					// is still written.
					LOG.log(Level.SEVERE, "Error creating cache node for replay.", e);
				}

				if (l_cacheNode != null)
				{
					try
					{
						m_colaBSerializer.deserialize(l_buf, l_cacheNode, l_typeElement);
						m_logRecordFactory.addValue(l_workItem, l_cacheNode);
					}
					catch (SerializerException e)
					{
						// A value that fails to deserialize is only logged and left out, so a
						// record can hold fewer values than there are work items.
						LOG.log(Level.SEVERE, "Error deserializing logged value.", e);
					}
				}
			}

			// All values added since beginLogRecord form one record carrying that row's timestamp.
			return m_logRecordFactory.createLogRecord();
		}
	}
}
