package de.galrivio.sopas.terminalfx.internal.data;

import de.galrivio.sopas.terminalfx.api.DataRepresentation;
import de.galrivio.sopas.terminalfx.internal.common.TerminalByteArrayUtil;
import de.galrivio.sopas.terminalfx.internal.common.TimestampSetting;

import java.text.DateFormat;
import java.util.Date;

/**
 * Data record for terminal output
 */
public class DataRecord {

	public static final String OUTPUT_DELIMITER = "\t";
	public static final int INVALID_LENGTH = -1;
	public static final int INVALID = -1;

	/** Sequence number (SoPAS transfer) */
	private int m_seqNumber;

	/** Timestamp */
	private final long m_timestamp;

	/** Communication type */
	private final byte m_comType;

	/** Data content */
	private final byte[] m_content;

	/**
	 * Communication types
	 */
	public static class ComType {
		/**
		 * The index in this array is the ComType value, so it must stay in the order of the
		 * constants below. CONNECT corresponds to CONNECTION_ON and DISCONNECT to CONNECTION_OFF.
		 */
		private static final String[] TYPE_STRINGS = { "RECEIVED", "SEND",
				"ERROR", "CONNECT", "DISCONNECT" };
		public static byte RECEIVED = 0;
		public static byte SEND = 1;
		public static byte ERROR = 2;
		public static byte CONNECTION_ON = 3;
		public static byte CONNECTION_OFF = 4;
		/**
		 * Returned by fromString for unknown names and rejected by isValid, so no record can be
		 * built with it.
		 */
		public static byte UNDEFINED = 127;

		/**
		 * Length of the longest type name, 10 for DISCONNECT, used to pad the type column.
		 */
		public static final int MAX_STRING_LENGTH;

		static {
			int l_length = 0;
			for (int i = 0; i < TYPE_STRINGS.length; i++) {
				if (TYPE_STRINGS[i].length() > l_length) {
					l_length = TYPE_STRINGS[i].length();
				}
			}
			MAX_STRING_LENGTH = l_length;
		}

		public static String toString(byte type) {
			if (type >= 0 && type < TYPE_STRINGS.length) {
				return TYPE_STRINGS[type];
			} else {
				return "UNKNOWN";
			}
		}

		public static byte fromString(String string) {
			for (int i = 0; i < TYPE_STRINGS.length; i++) {
				if (TYPE_STRINGS[i].equalsIgnoreCase(string)) {
					return (byte) i;
				}
			}
			return UNDEFINED;
		}

		public static boolean isValid(byte type) {
			// Only values 0 to 4 are valid.
			if (type >= RECEIVED && type <= CONNECTION_OFF) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * @param type
	 */
	public DataRecord(byte type) {
		this(type, new byte[0]);
	}

	/**
	 * @param type
	 * @param content
	 */
	public DataRecord(byte type, byte[] content) {
		// The sequence number stays INVALID until DataSource assigns the next one when the record
		// is fired.
		this(INVALID, type, content);
	}

	/**
	 * @param seqNumber
	 * @param type
	 * @param content
	 * @throws IllegalArgumentException
	 */
	public DataRecord(int seqNumber, byte type, byte[] content) {
		this(seqNumber, type, content, System.currentTimeMillis());
	}

	/**
	 * @param seqNumber
	 * @param type
	 * @param content
	 * @throws IllegalArgumentException
	 */
	public DataRecord(int seqNumber, byte type, byte[] content, long timestamp) {
		if (!ComType.isValid(type)) {
			throw new IllegalArgumentException(String.format(
					"%d is not a valid ComType!", type));
		}

		m_comType = type;
		m_seqNumber = seqNumber;
		// The array is stored as given, not copied, so the record shares it with the caller.
		m_content = content;
		m_timestamp = timestamp;
	}

	/**
	 * Package-private so DataSource can number records.
	 */
	void setSeqNumber(int seqNumber) {
		m_seqNumber = seqNumber;
	}

	/**
	 * Gets the sequence number in transfer
	 * 
	 * @return
	 */
	public int getSequenceNumber() {
		return m_seqNumber;
	}

	/**
	 * Gets the communication type
	 * 
	 * @return communication type
	 */
	public byte getComType() {
		return m_comType;
	}

	/**
	 * Gets the data length
	 * 
	 * @return data length
	 */
	public Integer getLength() {
		// Only transfers have a length; other types report INVALID_LENGTH (-1).
		if (m_comType != ComType.SEND && m_comType != ComType.RECEIVED) {
			return INVALID_LENGTH;
		} else {
			return m_content.length;
		}
	}

	/**
	 * Get the DataRecord content
	 * 
	 * @return content
	 */
	public byte[] getContent() {
		return m_content;
	}

	/**
	 * Gets the timestamp (milli seconds)
	 * 
	 * @return timestamp
	 */
	public long getTimestamp() {
		return m_timestamp;
	}

	/**
	 * Get a output string for writing it to a log file input.<br>
	 * Uses hex content representation and no timestamp.
	 * 
	 * @return
	 */
	public String getLogOutputString() {
		return getLogOutputString(TimestampSetting.NONE,
				DataRepresentation.HEX);
	}

	/**
	 * Get a output string for writing it to a log file or copy to clipboard.<br>
	 * 
	 * @param timestamp
	 *            include timestamp (including format information)
	 * @param dataOutputFormat
	 *            output format
	 * @return
	 */
	public String getLogOutputString(TimestampSetting timestamp,
			DataRepresentation dataOutputFormat) {
		// Line layout: optional timestamp, then sequence number, type, length and content,
		// separated by tabs.
		StringBuilder l_sb = new StringBuilder();
		if (!timestamp.equals(TimestampSetting.NONE)) {
			DateFormat l_dateFormat = timestamp.getDateFormat();
			String l_timestamp = l_dateFormat
					.format(new Date(getTimestamp()));
			l_sb.append(l_timestamp);
			l_sb.append(OUTPUT_DELIMITER);
		}
		l_sb.append(getSequenceNumber());
		l_sb.append(OUTPUT_DELIMITER);
		// Pads the type name to MAX_STRING_LENGTH so columns line up, e.g. SEND followed by six
		// spaces.
		l_sb.append(String.format("%1$-" + ComType.MAX_STRING_LENGTH + "s",
				ComType.toString(getComType())));
		l_sb.append(OUTPUT_DELIMITER);
		l_sb.append(getLength());
		l_sb.append(OUTPUT_DELIMITER);
		// Non-transfer content holds a message, decoded with the platform default charset.
		if (getComType() != ComType.SEND && getComType() != ComType.RECEIVED) {
			// not a transfer - just show the error message
			l_sb.append(new String(getContent()));
		} else {
			// transfer
			l_sb.append(TerminalByteArrayUtil.arrayToString(getContent(),
					dataOutputFormat));
		}
		return l_sb.toString();
	}

	/**
	 * Checks if the data record is received
	 * 
	 * @param record
	 * @return true if record is received
	 */
	public static boolean isReceived(DataRecord record) {
		return isType(record, ComType.RECEIVED);
	}

	/**
	 * Checks if the data record is send
	 * 
	 * @param record
	 * @return true if record is send
	 */
	public static boolean isSend(DataRecord record) {
		return isType(record, ComType.SEND);
	}

	/**
	 * Checks if the data record has the given communication type
	 * 
	 * @param record
	 * @param type
	 * @return true if the record has the given communication type
	 */
	public static boolean isType(DataRecord record, byte type) {
		if (record.getComType() == type) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public String toString() {
		StringBuilder l_sb = new StringBuilder();
		l_sb.append("Nr.=").append(m_seqNumber).append("; ");
		l_sb.append("ComType=").append(ComType.toString(getComType()))
				.append("; ");
		l_sb.append("Length=").append(getLength()).append("; ");
		l_sb.append("Content=");
		l_sb.append(TerminalByteArrayUtil.arrayToString(m_content,
				DataRepresentation.HEX, m_content.length));
		return l_sb.toString();
	}
}
