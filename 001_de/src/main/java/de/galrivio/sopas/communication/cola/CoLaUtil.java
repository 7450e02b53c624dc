/*
 * Converts SOPAS telegram objects to and from the bytes of three CoLa dialects. CoLa A is text:
 * blank-separated words with hex numbers. CoLa B is binary, with a blank-delimited form for names.
 * CoLa 2 is binary and carries a hub counter, cascade addresses, a session ID and a request ID.
 * Outgoing telegrams are built by a serialize method and then wrapped by addFraming or
 * addCoLa2Framing; incoming bytes are trimmed by cleanUpCola2Buffer or unwrapped by a
 * removeFraming method before a deserialize method parses them. All methods are static and share
 * one recycle bin for scratch and result buffers.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.AssertException;
import de.galrivio.sopas.utils.ByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

@SuppressWarnings("nls")
public class CoLaUtil {
	/* Class members */

	private static final Logger LOG = Logger.getLogger(CoLaUtil.class.getName());

	/**
	 * Requested size when taking a buffer from the recycle bin whose final length is not yet
	 * known, as in addFraming and the serializers.
	 */
	public static final int INITIAL_BYTEBUFFER_CAPACITY = 128;

	public static final boolean TRUSTALL_SSL = true;

	public static final byte BYTE_STX = (byte) 0x02;

	public static final byte BYTE_ETX = (byte) 0x03;

	public static final byte BYTE_FF = (byte) 0xFF;

	public static final byte BYTE_BLANK = 0x20;

	/**
	 * Only its length (8) is read here: removeFraming uses it as the offset of the CoLa B payload,
	 * past the start field and the four length bytes.
	 */
	public static final byte[] COLA_B_TELEGRAM_HEADER = { BYTE_STX, BYTE_STX, BYTE_STX, BYTE_STX, BYTE_FF, BYTE_FF, BYTE_FF, BYTE_FF };

	/**
	 * Like the CoLa B header, only its length (8) is read, as the payload offset in
	 * removeCoLa2Framing.
	 */
	public static final byte[] COLA_2_TELEGRAM_HEADER = { BYTE_STX, BYTE_STX, BYTE_STX, BYTE_STX, BYTE_FF, BYTE_FF, BYTE_FF, BYTE_FF };

	/**
	 * Written first by both framing methods and searched for byte by byte in cleanUpCola2Buffer to
	 * find where a CoLa 2 telegram begins.
	 */
	public static final byte[] START_FIELD = { BYTE_STX, BYTE_STX, BYTE_STX, BYTE_STX };

	/**
	 * Shared by every method here: scratch buffers are taken with getObject and handed back with
	 * putObject, and the buffers the serializers return also come from it but are not put back
	 * here.
	 */
	private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(0);

	/**
	 * Start field (4) plus length field (4) plus one trailing checksum byte gives 9, so the CoLa B
	 * payload length is the framed size minus 9.
	 */
	public static final int COLA_B_FRAMING_LENGTH = START_FIELD.length + 4 + 0 + 1;

	/**
	 * Start field plus length field, 8 bytes, with no checksum, so the CoLa 2 payload is the
	 * framed size minus 8.
	 */
	public static final int COLA_2_FRAMING_LENGTH = START_FIELD.length + 4;

	/*
	 * The framing consists of 4 Start of Text fields, followed by 4 bytes
	 * indicating the payload length; CoLa B adds a checksum byte at the end.
	 */

	/* Method definitions */

	// parses word to int considering data is given as hex string
	public static int parseColaAUnsigned(ByteBuffer byteBuffer, int startIdx) {
		int l_ret = 0;
		// data is hex, therefore A..F
		int l_idx = startIdx;
		// startIdx must lie inside the buffer, otherwise the assertion fails before any byte is
		// read.
		Assert.evalAssertion(byteBuffer.getSize() > startIdx, "buffer too short");
		// data might be preceded by blanks: skip them
		while (byteBuffer.getByteAt(l_idx) == BYTE_BLANK) {
			l_idx++;
			Assert.evalAssertion(byteBuffer.getSize() > l_idx, "can't parse from buffer that only contains blanks");
		}
		for (; l_idx < byteBuffer.getSize(); l_idx++) {
			byte b = byteBuffer.getByteAt(l_idx);
			// Example: for the bytes "1A", '1' (0x31) gives 1, then 'A' (0x41) gives 1 * 16 + 10 =
			// 26.
			if (b >= 0x30 && b <= 0x39) {
				l_ret <<= 4;
				l_ret += b - 0x30;
			} else if (b >= 0x61 && b <= 0x66) {
				l_ret <<= 4;
				l_ret += b - 0x61 + 10;
			} else if (b >= 0x41 && b <= 0x46) {
				l_ret <<= 4;
				l_ret += b - 0x41 + 10;
			} else {
				// a non-hex char has been found
				break;
			}
		}
		// -1 only when nothing at all was consumed, meaning the first byte is neither a blank nor
		// a hex digit; leading blanks followed by a non-hex byte yield 0.
		return (l_idx > startIdx) ? l_ret : -1;
	}

	/**
	 * Reads numberOfBytes bytes as an unsigned big-endian number, e.g. 00 00 01 02 gives 258; with
	 * four bytes and the top bit set, the int comes out negative.
	 */
	public static int parseColaBUnsigned(ByteBuffer byteBuffer, int startIdx, int numberOfBytes) {
		int l_ret = 0;
		// The whole range must be inside the buffer, so a short buffer fails here instead of
		// reading past the end.
		Assert.evalAssertion(byteBuffer.getSize() >= startIdx + numberOfBytes, "buffer too short");
		for (int i = startIdx; i < startIdx + numberOfBytes; i++) {
			l_ret <<= 8;
			l_ret |= byteBuffer.getByteAt(i) & 0xFF;
		}
		return l_ret;
	}

	/**
	 * Same as parseColaBUnsigned but little-endian: it walks from the last byte back to startIdx,
	 * so 02 01 gives 0x0102 = 258.
	 */
	public static int parseColaBLEUnsigned(ByteBuffer byteBuffer, int startIdx, int numberOfBytes) {
		int l_ret = 0;
		Assert.evalAssertion(byteBuffer.getSize() >= startIdx + numberOfBytes, "buffer too short");
		for (int i = startIdx + numberOfBytes - 1; i >= startIdx; i--) {
			l_ret <<= 8;
			l_ret |= byteBuffer.getByteAt(i) & 0xFF;
		}
		return l_ret;
	}

	/**
	 * Returns the text between the first non-blank byte at or after rawDataPtr and the next blank
	 * or the buffer end, one char per byte.
	 */
	public static String parseWord(ByteBuffer rawData, int rawDataPtr) {
		int l_ptr = rawDataPtr;
		StringBuffer l_ret = new StringBuffer();
		// data might be preceded by blanks: skip them
		while (true) {
			if (l_ptr < rawData.getSize()) {
				if (rawData.getByteAt(l_ptr) != BYTE_BLANK) {
					break;
				}
			} else {
				// Only blanks, or nothing at all, from rawDataPtr to the end: there is no word, so
				// null is returned.
				return null;
			}
			l_ptr++;
		}
		// The first byte is known to be a non-blank, so the word holds at least one char; the end
		// check inside the loop stops at the buffer end when no blank follows.
		while (rawData.getByteAt(l_ptr) != BYTE_BLANK) {
			l_ret.append((char) rawData.getByteAt(l_ptr));
			l_ptr++;
			if (l_ptr >= rawData.getSize()) {
				break;
			}
		}
		return l_ret.toString();
	}

	/**
	 * Skips the rest of the current word, then any run of blanks, and returns the start of the
	 * following word, or -1 if the buffer ends first; e.g. in "sRN 1A" from the blank after "RN"
	 * it returns the index of '1'.
	 */
	public static int findNextWord(ByteBuffer byteBuffer, int startIdx) {
		int l_idx = startIdx;
		// search first blank
		while (l_idx < byteBuffer.getSize() && byteBuffer.getByteAt(l_idx) != BYTE_BLANK) {
			l_idx++;
		}
		// search first non-blank
		while (l_idx < byteBuffer.getSize() && byteBuffer.getByteAt(l_idx) == BYTE_BLANK) {
			l_idx++;
		}

		return l_idx < byteBuffer.getSize() ? l_idx : -1;
	}

	/**
	 * Unlike findNextWord, only one blank is skipped after the current word, because in CoLa B the
	 * binary bytes following a name may themselves be 0x20 and must stay part of the user data.
	 */
	public static int findNextWordColaB(ByteBuffer byteBuffer, int startIdx) {
		int l_idx = startIdx;
		// search for next blank
		while (l_idx < byteBuffer.getSize() && byteBuffer.getByteAt(l_idx) != BYTE_BLANK) {
			l_idx++;
		}
		// skip over next blank
		if (l_idx < byteBuffer.getSize() && byteBuffer.getByteAt(l_idx) == BYTE_BLANK) {
			l_idx++;
		}
		return l_idx < byteBuffer.getSize() ? l_idx : -1;
	}

	/**
	 * Replaces the contents of buffer with its payload, removing STX/ETX for CoLa A or start
	 * field, length and checksum for CoLa B; for any other dialect, buffer is left empty after the
	 * reset.
	 */
	public static void removeFraming(final ByteBuffer buffer, CoLaDialect dialect) {
		// The bytes are copied out first because buffer is both the source and, after reset, the
		// destination.
		ByteBuffer l_tmpBuffer = (ByteBuffer) RECYCLE_BIN.getObject(buffer.getSize());
		l_tmpBuffer.append(buffer);
		buffer.reset();

		try {
			if (dialect == CoLaDialect.COLA_A) {
				// Drops the first byte (STX) and the last (ETX); e.g. a 7-byte frame keeps 5 bytes
				// starting at offset 1.
				buffer.append(l_tmpBuffer, 1, l_tmpBuffer.getSize() - 2);
			} else if (dialect == CoLaDialect.COLA_B) {
				Assert.evalAssertion(l_tmpBuffer.getSize() >= COLA_B_FRAMING_LENGTH);
				// Keeps size minus 9 bytes from offset 8, which cuts off the trailing checksum
				// byte as well.
				buffer.append(l_tmpBuffer, COLA_B_TELEGRAM_HEADER.length, l_tmpBuffer.getSize() - COLA_B_FRAMING_LENGTH);
			}
		} finally {
			// Returned in finally so that a failed assertion still gives the scratch buffer back
			// to the bin.
			RECYCLE_BIN.putObject(l_tmpBuffer);
		}
	}

	/**
	 * CoLa 2 counterpart of removeFraming: keeps size minus 8 bytes from offset 8, with no
	 * trailing byte to drop.
	 */
	public static void removeCoLa2Framing(final ByteBuffer buffer) {
		ByteBuffer l_tmpBuffer = (ByteBuffer) RECYCLE_BIN.getObject(buffer.getSize());
		l_tmpBuffer.append(buffer);
		buffer.reset();

		try {
			Assert.evalAssertion(l_tmpBuffer.getSize() >= COLA_2_FRAMING_LENGTH);
			buffer.append(l_tmpBuffer, COLA_2_TELEGRAM_HEADER.length, l_tmpBuffer.getSize() - COLA_2_FRAMING_LENGTH);
		} finally {
			RECYCLE_BIN.putObject(l_tmpBuffer);
		}
	}

	/**
	 * Wraps data in place: CoLa A gets STX before and ETX after, CoLa B gets the start field, a
	 * 4-byte length, the payload and a checksum byte; other dialects leave data empty.
	 */
	public static void addFraming(ByteBuffer data, CoLaDialect dialect) {
		// make a copy of the buffer-Object, since we have to reset() it
		ByteBuffer l_tmpBuf = (ByteBuffer) RECYCLE_BIN.getObject(INITIAL_BYTEBUFFER_CAPACITY);
		// data is copied before reset so its bytes can be written back after the framing prefix.
		l_tmpBuf.append(data);
		data.reset();
		if (dialect == CoLaDialect.COLA_A) {
			data.append(BYTE_STX);
			data.append(l_tmpBuf);
			data.append(BYTE_ETX);
		} else if (dialect == CoLaDialect.COLA_B) {
			// frame the data into input data and make
			// sure every buffer-Operation operates onto
			// original data, too
			data.append(START_FIELD);
			// append length field
			data.append((byte) ((l_tmpBuf.getSize() >> 24) & ((byte) 0xFF)));
			// With the append above, these shifts by 24, 16, 8 and 0 write the payload length most
			// significant byte first, e.g. 300 bytes become 00 00 01 2C. The mask (byte) 0xFF
			// widens to -1, so the (byte) cast does the truncation.
			data.append((byte) ((l_tmpBuf.getSize() >> 16) & ((byte) 0xFF)));
			data.append((byte) ((l_tmpBuf.getSize() >> 8) & ((byte) 0xFF)));
			data.append((byte) ((l_tmpBuf.getSize() >> 0) & ((byte) 0xFF)));
			// The checksum appended after the payload comes from ByteBuffer.getChecksum of the
			// payload alone, so the length field does not count it; this is the one extra byte in
			// COLA_B_FRAMING_LENGTH.
			data.append(l_tmpBuf);
			// append checksum of the payload
			data.append(l_tmpBuf.getChecksum());
		}
		// don't forget to put the buffer
		// into the bin where it belongs
		RECYCLE_BIN.putObject(l_tmpBuf);
	}

	/**
	 * Cuts the first CoLa 2 telegram out of data read from a device: bytes before its start field
	 * and bytes after the length its header gives are dropped. Data without a start field is
	 * returned as it is.
	 */
	public static ByteBuffer cleanUpCola2Buffer(final ByteBuffer buffer) {
		int l_start = 0;
		// A start field is only accepted if there is room for a whole 8-byte header after it, so a
		// candidate within the last 7 bytes ends the search.
		while (l_start + COLA_2_FRAMING_LENGTH <= buffer.getSize()) {
			boolean l_isStart = true;
			for (int i = 0; i < START_FIELD.length && l_isStart; i++) {
				l_isStart = buffer.getByteAt(l_start + i) == START_FIELD[i];
			}
			if (l_isStart) {
				// Big-endian payload length from the four bytes after the start field, read as
				// parseColaBUnsigned does.
				final int l_length = parseColaBUnsigned(buffer, l_start + START_FIELD.length, 4);
				// A length with the top bit set reads as negative, and then everything to the
				// buffer end is kept. Otherwise the end is capped at the buffer size: with 3 junk
				// bytes, a length of 5 and 18 bytes in all, the end is min(3 + 8 + 5, 18) = 16 and
				// 13 bytes are kept.
				final int l_end = (l_length < 0) ? buffer.getSize()
						: (int) Math.min((long) l_start + COLA_2_FRAMING_LENGTH + l_length, buffer.getSize());
				// A newly allocated buffer, not one from the recycle bin, so the input is left
				// unchanged.
				return new ByteBuffer(l_end - l_start).append(buffer, l_start, l_end - l_start);
			}
			l_start++;
		}
		// No start field found: the same buffer object is returned, not a copy.
		return buffer;
	}

	/**
	 * Writes the hub address in the form of the given dialect (COLA_A or COLA_B) into dst.
	 */
	public static void serializeHubAddress(final HubAddress hubAddress, final ByteBuffer dst, final CoLaDialect dialect) {
		HubAddressSerializer.serialize(hubAddress, dst, dialect);
	}

	/**
	 * Wraps data in place with the start field and a 4-byte big-endian payload length; unlike CoLa
	 * B, no checksum follows, matching COLA_2_FRAMING_LENGTH.
	 */
	public static void addCoLa2Framing(ByteBuffer data) {
		// make a copy of the buffer-Object, since we have to reset() it
		ByteBuffer l_tmpBuf = (ByteBuffer) RECYCLE_BIN.getObject(INITIAL_BYTEBUFFER_CAPACITY);
		l_tmpBuf.append(data);
		data.reset();
		// frame the data into input data and make sure every buffer-Operation
		// operates onto original data, too
		data.append(START_FIELD);
		// append length field
		data.append((byte) ((l_tmpBuf.getSize() >> 24) & ((byte) 0xFF)));
		// With the append above, these write the payload length most significant byte first, as in
		// addFraming.
		data.append((byte) ((l_tmpBuf.getSize() >> 16) & ((byte) 0xFF)));
		data.append((byte) ((l_tmpBuf.getSize() >> 8) & ((byte) 0xFF)));
		data.append((byte) ((l_tmpBuf.getSize() >> 0) & ((byte) 0xFF)));
		data.append(l_tmpBuf);
		// don't forget to put the buffer
		// into the bin where it belongs
		RECYCLE_BIN.putObject(l_tmpBuf);
	}

	/**
	 * Builds the CoLa A body: 's', then the hub address unless it is absent or the root address,
	 * then the command, then for data telegrams a blank and the index in uppercase hex or the
	 * name, followed by the user data. The buffer comes from the recycle bin and is handed to the
	 * caller.
	 */
	public static ByteBuffer serializeCoLaATelegram(CoLaTelegram colaTelegram) {
		ByteBuffer l_ret = (ByteBuffer) RECYCLE_BIN.getObject(CoLaUtil.INITIAL_BYTEBUFFER_CAPACITY);
		l_ret.append((byte) 's');
		if (colaTelegram.m_hubAddress != null) {
			if (!colaTelegram.m_hubAddress.equals(HubAddress.ROOT_ADDRESS)) {
				HubAddressSerializer.serialize(colaTelegram.m_hubAddress, l_ret, CoLaDialect.COLA_A);
			}
		}
		l_ret.append(colaTelegram.m_command.getBytes());
		if (colaTelegram instanceof DataTelegram) {
			l_ret.append(BYTE_BLANK);
			DataTelegram l_dataTelegram = (DataTelegram) colaTelegram;
			// An index of -1 means the telegram is addressed by name; e.g. index 26 is written as
			// "1A", giving "sRN 1A".
			if (l_dataTelegram.m_sopasIndex != -1) {
				l_ret.append(Integer.toHexString(l_dataTelegram.m_sopasIndex).toUpperCase().getBytes());
			} else {
				l_ret.append(l_dataTelegram.m_sopasName.getBytes());
			}
			if (l_dataTelegram.m_data != null && l_dataTelegram.m_data.getSize() > 0) {
				// CoLa A user data must carry its own leading blank as separator;
				// deserializeCoLaATelegram keeps that blank in the data it extracts.
				Assert.evalAssertion(l_dataTelegram.m_data.getByteAt(0) == BYTE_BLANK);
				l_ret.append(l_dataTelegram.m_data);
			}
		} else if (colaTelegram instanceof ErrorTelegram) {
			// Error telegrams are written as 's', command, a blank and the error number in
			// uppercase hex.
			l_ret.append(BYTE_BLANK);
			ErrorTelegram l_errorTelegram = (ErrorTelegram) colaTelegram;
			// when serializing error-telegram, there
			// is always an error-number present
			l_ret.append(Integer.toHexString(l_errorTelegram.m_errorNumber).toUpperCase().getBytes());
		}
		return l_ret;
	}

	/**
	 * Builds the CoLa B body: 's', optional hub address, command, then for data telegrams a
	 * two-byte index in the given byte order or a name enclosed in blanks, then the raw user data;
	 * error telegrams get a two-byte error number.
	 */
	public static ByteBuffer serializeCoLaBTelegram(CoLaTelegram colaTelegram, ByteOrder byteOrder) {
		ByteBuffer l_ret = (ByteBuffer) RECYCLE_BIN.getObject(CoLaUtil.INITIAL_BYTEBUFFER_CAPACITY);
		l_ret.append((byte) 's');
		if (colaTelegram.m_hubAddress != null) {
			if (!colaTelegram.m_hubAddress.equals(HubAddress.ROOT_ADDRESS)) {
				HubAddressSerializer.serialize(colaTelegram.m_hubAddress, l_ret, CoLaDialect.COLA_B);
			}
		}
		l_ret.append(colaTelegram.m_command.getBytes());
		if (colaTelegram instanceof DataTelegram) {
			DataTelegram l_dataTelegram = (DataTelegram) colaTelegram;
			if (l_dataTelegram.m_sopasIndex != -1) {
				// Only the low 16 bits of the index are written; e.g. 0x0102 becomes 02 01
				// little-endian or 01 02 otherwise.
				if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
					l_ret.append((byte) (l_dataTelegram.m_sopasIndex & 0xFF));
					l_ret.append((byte) ((l_dataTelegram.m_sopasIndex >> 8) & 0xFF));
				} else {
					l_ret.append((byte) ((l_dataTelegram.m_sopasIndex >> 8) & 0xFF));
					l_ret.append((byte) (l_dataTelegram.m_sopasIndex & 0xFF));
				}
			} else {
				// The blanks around the name let deserializeCoLaBTelegram find it with parseWord
				// and findNextWordColaB.
				l_ret.append(BYTE_BLANK);
				l_ret.append(l_dataTelegram.m_sopasName.getBytes());
				l_ret.append(BYTE_BLANK);
			}
			// Unlike CoLa A, no separator is added or expected before binary user data.
			if (l_dataTelegram.m_data != null) {
				l_ret.append(l_dataTelegram.m_data);
			}
		} else if (colaTelegram instanceof ErrorTelegram) {
			ErrorTelegram l_errorTelegram = (ErrorTelegram) colaTelegram;
			if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
				l_ret.append((byte) (l_errorTelegram.m_errorNumber & 0xFF));
				l_ret.append((byte) ((l_errorTelegram.m_errorNumber >> 8) & 0xFF));
			} else {
				l_ret.append((byte) ((l_errorTelegram.m_errorNumber >> 8) & 0xFF));
				l_ret.append((byte) (l_errorTelegram.m_errorNumber & 0xFF));
			}
		}
		return l_ret;
	}

	/**
	 * Builds the CoLa 2 body: hub counter and cascade count (one byte each), one 4-byte value per
	 * remote address, a 4-byte session ID, a 2-byte request ID and the command. The telegram type
	 * then chooses the rest. For several types, multi-byte fields inside m_data are put into the
	 * requested byte order by swapping bytes at fixed offsets.
	 */
	public static ByteBuffer serializeCoLa2Telegram(CoLa2Telegram colaTelegram, ByteOrder byteOrder) {
		ByteBuffer l_ret = (ByteBuffer) RECYCLE_BIN.getObject(CoLaUtil.INITIAL_BYTEBUFFER_CAPACITY);
		// Only the low eight bits of each of these counts are written.
		l_ret.append((byte) (colaTelegram.m_hubCounter & 0xFF));
		l_ret.append((byte) (colaTelegram.m_numberOfCascades & 0xFF));
		if (colaTelegram.m_remoteAdresses != null) {
			for (Long l_long : colaTelegram.m_remoteAdresses) {
				// Each cascade address takes 4 bytes, matching the 4-byte step in
				// deserializeCoLa2Telegram.
				ByteBuffer l_remoteAddressBytes = ByteArrayUtil.longToArray(l_long.longValue(), 4);
				l_ret.append(l_remoteAddressBytes);
			}
		}
		ByteBuffer l_sessionIDBytes = ByteArrayUtil.longToArray(colaTelegram.m_sessionID, 4);
		l_ret.append(l_sessionIDBytes);
		ByteBuffer l_requestIDBytes = ByteArrayUtil.longToArray(colaTelegram.m_requestID, 2);
		l_ret.append(l_requestIDBytes);
		// No 's' precedes the command in CoLa 2, and deserializeCoLa2Telegram rejects one.
		l_ret.append(colaTelegram.m_command.getBytes());
		// Data telegrams use the same index or blank-enclosed name layout as CoLa B.
		if (colaTelegram instanceof Cola2DataTelegram) {
			Cola2DataTelegram l_dataTelegram = (Cola2DataTelegram) colaTelegram;
			if (l_dataTelegram.m_sopasIndex != -1) {
				if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
					l_ret.append((byte) (l_dataTelegram.m_sopasIndex & 0xFF));
					l_ret.append((byte) ((l_dataTelegram.m_sopasIndex >> 8) & 0xFF));
				} else {
					l_ret.append((byte) ((l_dataTelegram.m_sopasIndex >> 8) & 0xFF));
					l_ret.append((byte) (l_dataTelegram.m_sopasIndex & 0xFF));
				}
			} else {
				l_ret.append(BYTE_BLANK);
				l_ret.append(l_dataTelegram.m_sopasName.getBytes());
				l_ret.append(BYTE_BLANK);
			}
			if (l_dataTelegram.m_data != null) {
				l_ret.append(l_dataTelegram.m_data);
			}
		}

		// This chain is checked separately from the data-telegram check above, so exactly one of
		// its branches can add further bytes.
		if (colaTelegram instanceof Cola2SessionTelegram) {
			Cola2SessionTelegram l_dataTelegram = (Cola2SessionTelegram) colaTelegram;
			if (l_dataTelegram.m_data != null) {
				if (byteOrder == ByteOrder.BIG_ENDIAN) {
					l_ret.append(l_dataTelegram.m_data);
				} else {
					// Little-endian: byte 0 stays first and bytes 1 and 2 are swapped, treating
					// them as one 2-byte field after a 1-byte one; the remaining size minus 3
					// bytes follow unchanged. m_data needs at least 3 bytes here.
					l_ret.append(l_dataTelegram.m_data.getByteAt(0));
					l_ret.append(l_dataTelegram.m_data.getByteAt(2));
					l_ret.append(l_dataTelegram.m_data.getByteAt(1));
					byte[] l_tmpDataArray = new byte[l_dataTelegram.m_data.getSize() - 3];
					l_dataTelegram.m_data.copyInto(l_tmpDataArray, 3, 0, l_tmpDataArray.length);
					l_ret.append(l_tmpDataArray);
				}
			}
		} else if (colaTelegram instanceof Cola2ErrorTelegram) {
			Cola2ErrorTelegram l_errorTelegram = (Cola2ErrorTelegram) colaTelegram;
			if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
				l_ret.append((byte) (l_errorTelegram.m_errorNumber & 0xFF));
				l_ret.append((byte) ((l_errorTelegram.m_errorNumber >> 8) & 0xFF));
			} else {
				l_ret.append((byte) ((l_errorTelegram.m_errorNumber >> 8) & 0xFF));
				l_ret.append((byte) (l_errorTelegram.m_errorNumber & 0xFF));
			}
		} else if (colaTelegram instanceof Cola2RemoteScanTelegram) {
			Cola2RemoteScanTelegram l_remoteScanTelegram = (Cola2RemoteScanTelegram) colaTelegram;
			if (l_remoteScanTelegram.m_data != null) {
				if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
					// Little-endian swaps the 2-byte field at the start; the rest from offset 2
					// follows unchanged.
					l_ret.append(l_remoteScanTelegram.m_data.getByteAt(1));
					l_ret.append(l_remoteScanTelegram.m_data.getByteAt(0));
				} else {
					l_ret.append(l_remoteScanTelegram.m_data.getByteAt(0));
					l_ret.append(l_remoteScanTelegram.m_data.getByteAt(1));
				}
				l_ret.append(l_remoteScanTelegram.m_data, 2, l_remoteScanTelegram.m_data.getSize() - 2);
			}
		} else if (colaTelegram instanceof Cola2RemoteFindMeTelegram) {
			Cola2RemoteFindMeTelegram l_remoteFindMeTelegram = (Cola2RemoteFindMeTelegram) colaTelegram;
			if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
				// Little-endian swaps two 2-byte fields, at offsets 0 and 8, and copies the 6
				// bytes at offsets 2 to 7 and everything from offset 10 unchanged.
				l_ret.append(l_remoteFindMeTelegram.m_data.getByteAt(1));
				l_ret.append(l_remoteFindMeTelegram.m_data.getByteAt(0));
				l_ret.append(l_remoteFindMeTelegram.m_data, 2, 6);
				l_ret.append(l_remoteFindMeTelegram.m_data.getByteAt(9));
				l_ret.append(l_remoteFindMeTelegram.m_data.getByteAt(8));
				l_ret.append(l_remoteFindMeTelegram.m_data, 10, l_remoteFindMeTelegram.m_data.getSize() - 10);
			} else {
				l_ret.append(l_remoteFindMeTelegram.m_data, 0, l_remoteFindMeTelegram.m_data.getSize());
			}
		} else if (colaTelegram instanceof Cola2RemoteSetNetworkAddressTelegram) {
			Cola2RemoteSetNetworkAddressTelegram l_remoteSetNetworkAddressTelegram = (Cola2RemoteSetNetworkAddressTelegram) colaTelegram;
			if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
				l_ret.append(l_remoteSetNetworkAddressTelegram.m_data.getByteAt(1));
				l_ret.append(l_remoteSetNetworkAddressTelegram.m_data.getByteAt(0));
				l_ret.append(l_remoteSetNetworkAddressTelegram.m_data, 2, 6);
				// Little-endian swaps the 2-byte field at offset 0, copies bytes 2 to 7 unchanged,
				// and reverses each of the three 4-byte fields at offsets 8, 12 and 16; the rest
				// from offset 20 follows unchanged.
				l_ret.append(l_remoteSetNetworkAddressTelegram.m_data.getByteAt(11));
				l_ret.append(l_remoteSetNetworkAddressTelegram.m_data.getByteAt(10));
				l_ret.append(l_remoteSetNetworkAddressTelegram.m_data.getByteAt(9));
				l_ret.append(l_remoteSetNetworkAddressTelegram.m_data.getByteAt(8));
				l_ret.append(l_remoteSetNetworkAddressTelegram.m_data.getByteAt(15));
				l_ret.append(l_remoteSetNetworkAddressTelegram.m_data.getByteAt(14));
				l_ret.append(l_remoteSetNetworkAddressTelegram.m_data.getByteAt(13));
				l_ret.append(l_remoteSetNetworkAddressTelegram.m_data.getByteAt(12));
				l_ret.append(l_remoteSetNetworkAddressTelegram.m_data.getByteAt(19));
				l_ret.append(l_remoteSetNetworkAddressTelegram.m_data.getByteAt(18));
				l_ret.append(l_remoteSetNetworkAddressTelegram.m_data.getByteAt(17));
				l_ret.append(l_remoteSetNetworkAddressTelegram.m_data.getByteAt(16));
				l_ret.append(l_remoteSetNetworkAddressTelegram.m_data, 20, l_remoteSetNetworkAddressTelegram.m_data.getSize() - 20);
			} else {
				l_ret.append(l_remoteSetNetworkAddressTelegram.m_data, 0, l_remoteSetNetworkAddressTelegram.m_data.getSize());
			}
		} else if (colaTelegram instanceof Cola2JoinNetworkTelegram) {
			Cola2JoinNetworkTelegram l_joinTelegram = (Cola2JoinNetworkTelegram) colaTelegram;
			// Join telegrams are written in their stored order whatever the byte order.
			l_ret.append(l_joinTelegram.m_data.getByteAt(0));
			l_ret.append(l_joinTelegram.m_data.getByteAt(1));
			l_ret.append(l_joinTelegram.m_data, 2, l_joinTelegram.m_data.getSize() - 2);
		} else if (colaTelegram instanceof Cola2DiscoveryTelegram) {
			Cola2DiscoveryTelegram l_joinTelegram = (Cola2DiscoveryTelegram) colaTelegram;
			// Only the first two bytes of a discovery telegram's data are sent; m_data needs at
			// least two bytes.
			l_ret.append(l_joinTelegram.m_data.getByteAt(0));
			l_ret.append(l_joinTelegram.m_data.getByteAt(1));
		} else if (colaTelegram instanceof Cola2DeviceInfoScanTelegram) {
			Cola2DeviceInfoScanTelegram l_deviceInfoTelegram = (Cola2DeviceInfoScanTelegram) colaTelegram;
			// Only DP device-info telegrams carry data. Little-endian writes just the first two
			// bytes swapped; otherwise the whole of m_data is copied.
			if (l_deviceInfoTelegram.m_command == Command.DP) {
				if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
					l_ret.append(l_deviceInfoTelegram.m_data.getByteAt(1));
					l_ret.append(l_deviceInfoTelegram.m_data.getByteAt(0));
				} else {
					l_ret.append(l_deviceInfoTelegram.m_data, 0, l_deviceInfoTelegram.m_data.getSize());
				}
			}
		}
		return l_ret;
	}

	/**
	 * Parses with one addressing mode for every telegram, since no per-hub map is passed.
	 */
	public static CoLaTelegram deserializeCoLaATelegram(ByteBuffer rawData, AddressingMode adressingMode) throws AssertException {
		return deserializeCoLaATelegram(rawData, adressingMode, null);
	}

	/**
	 * As {@link #deserializeCoLaATelegram(ByteBuffer, AddressingMode)}, but a telegram whose hub
	 * address has an entry in hubAddressingModes is parsed with that mode.
	 */
	public static CoLaTelegram deserializeCoLaATelegram(ByteBuffer rawData, AddressingMode adressingMode,
			Map<HubAddress, AddressingMode> hubAddressingModes) throws AssertException {
		int l_rawDataPtr = 0;
		HubAddress l_hubAddress = null;
		// Fewer than 3 bytes cannot hold 's' and a two-letter command.
		if (rawData.getSize() < 3) {
			if (LOG.isLoggable(Level.FINE))
				LOG.log(Level.FINE, "telegram too short: " + rawData);
			return null;
		}
		// An optional leading "{subindex}" is only checked for a hex number and then skipped up to
		// its '}'.
		if (rawData.getByteAt(l_rawDataPtr) == '{') {
			int l_subIndex = parseColaAUnsigned(rawData, l_rawDataPtr + 1);
			if (l_subIndex == -1) {
				if (LOG.isLoggable(Level.FINE))
					LOG.log(Level.FINE, "subindex may not be -1: " + rawData);
				return null;
			}
			l_rawDataPtr = rawData.findNextOccurence((byte) '}', l_rawDataPtr);
			if (l_rawDataPtr == -1) {
				if (LOG.isLoggable(Level.FINE))
					LOG.log(Level.FINE, "Incorrect subindex: " + rawData);
				return null;
			}
		}
		// Anything between the start and the first 's' is passed over.
		l_rawDataPtr = rawData.findNextOccurence((byte) 's', l_rawDataPtr);
		if (l_rawDataPtr == -1) {
			if (LOG.isLoggable(Level.FINE))
				LOG.log(Level.FINE, "Not a Sopas telegram: " + rawData);
			return null;
		}
		// skip the 's'
		l_rawDataPtr++;
		// A hub address in braces may follow the 's'; parsing resumes just after its '}'.
		if (rawData.getByteAt(l_rawDataPtr) == '{') {
			l_hubAddress = HubAddressSerializer.deserializeHubAddress(CoLaDialect.COLA_A, rawData, l_rawDataPtr);
			l_rawDataPtr = rawData.findNextOccurence((byte) '}', l_rawDataPtr) + 1;
		}
		// A per-hub entry takes priority over the addressingMode argument for the rest of this
		// parse.
		if (hubAddressingModes != null && hubAddressingModes.get(l_hubAddress) != null) {
			adressingMode = hubAddressingModes.get(l_hubAddress);
		}
		if (l_rawDataPtr == -1) {
			return null;
		}
		Command l_command = Command.fromBytes(rawData, l_rawDataPtr);
		if (l_command == null) {
			if (LOG.isLoggable(Level.FINE))
				LOG.log(Level.FINE, "can't detect Sopas command: " + rawData);
			return null;
		}
		CoLaTelegram l_ret = null;
		// check for special command to create either error or asynchronous
		// polling telegram
		if (l_command == Command.FA) {
			// The error number is the hex word after the command; e.g. "sFA 5" gives error 5.
			l_rawDataPtr = findNextWord(rawData, l_rawDataPtr + 2);
			if (l_rawDataPtr == -1) {
				return null;
			}
			int l_errorNumber = parseColaAUnsigned(rawData, l_rawDataPtr);
			if (l_errorNumber == -1) {
				if (LOG.isLoggable(Level.FINE))
					LOG.log(Level.FINE, "can't detect Error number: " + rawData);
				return null;
			}
			l_ret = new ErrorTelegram(l_hubAddress, l_errorNumber);
		} else if (l_command == Command.PE || l_command == Command.PX) {
			// Polling telegrams carry nothing after the command.
			l_ret = new AsyncPollingTelegram(l_hubAddress, l_command);
		} else { // go on normally
			int l_sopasIndex;
			String l_sopasName;
			// The pointer is at the command, so +2 lands just past its two letters, and
			// findNextWord moves on to the index or name.
			l_rawDataPtr = findNextWord(rawData, l_rawDataPtr + 2);
			if (l_rawDataPtr == -1) {
				return null;
			}
			// The addressing mode decides how the word is read: hex index (e.g. "1A" = 26) or
			// name, with the other left as -1 or null.
			if (adressingMode == AddressingMode.BY_INDEX) {
				l_sopasIndex = parseColaAUnsigned(rawData, l_rawDataPtr);
				if (l_sopasIndex == -1) {
					if (LOG.isLoggable(Level.FINE))
						LOG.log(Level.FINE, "can't detect Sopas index: " + rawData);
					return null;
				}
				l_sopasName = null;
			} else {
				l_sopasName = parseWord(rawData, l_rawDataPtr);

				if (l_sopasName == null || l_sopasName.length() <= 0) {
					if (LOG.isLoggable(Level.FINE))
						LOG.log(Level.FINE, "can't detect Sopas name: " + rawData);
					return null;
				}
				l_sopasIndex = -1;
			}
			// skip the word (the index or name) since we've already read it
			do {
				// do-while advances at least once and then stops at the blank after the index or
				// name, or at the buffer end.
				l_rawDataPtr++;
			} while (l_rawDataPtr < rawData.getSize() && rawData.getByteAt(l_rawDataPtr) != BYTE_BLANK);
			ByteBuffer l_userData;
			// check whether there are still characters in the raw-data-Buffer
			if (l_rawDataPtr < rawData.getSize()) {
				// must be blank here
				if (rawData.getByteAt(l_rawDataPtr) != BYTE_BLANK) {
					if (LOG.isLoggable(Level.FINE))
						LOG.log(Level.FINE, "User data does not start with BLANK: " + rawData);
					return null;
				}
				// User data keeps its leading blank, the form serializeCoLaATelegram expects back;
				// e.g. "sWN 1A 5" gives index 26 and data " 5".
				l_userData = new ByteBuffer(rawData.getSize() - l_rawDataPtr);
				l_userData.append(rawData, l_rawDataPtr, rawData.getSize() - l_rawDataPtr);
			} else {
				l_userData = null;
			}
			// The same mode as above picks the index or the name constructor.
			if (adressingMode == AddressingMode.BY_INDEX) {
				l_ret = new DataTelegram(l_hubAddress, l_command, l_sopasIndex, l_userData);
			} else {
				l_ret = new DataTelegram(l_hubAddress, l_command, l_sopasName, l_userData);
			}
		}
		return l_ret;
	}

	/**
	 * Parses with one addressing mode for every telegram, since no per-hub map is passed.
	 */
	public static CoLaTelegram deserializeCoLaBTelegram(ByteBuffer rawData, AddressingMode addressingMode, ByteOrder byteOrder) throws AssertException {
		return deserializeCoLaBTelegram(rawData, addressingMode, byteOrder, null);
	}

	/**
	 * As {@link #deserializeCoLaBTelegram(ByteBuffer, AddressingMode, ByteOrder)}, but a telegram
	 * whose hub address has an entry in hubAddressingModes is parsed with that mode.
	 */
	public static CoLaTelegram deserializeCoLaBTelegram(ByteBuffer rawData, AddressingMode addressingMode, ByteOrder byteOrder,
			Map<HubAddress, AddressingMode> hubAddressingModes) throws AssertException {
		HubAddress l_hubAddress = null;
		CoLaTelegram l_ret; // needed after next block so declare before

		// Unlike CoLa A, bad input here fails an assertion instead of returning null.
		Assert.evalAssertion(rawData.getSize() >= 3);

		int l_rawDataPtr = 0;

		// In CoLa B the subindex is one binary byte between '{' and '}', so exactly 3 bytes are
		// skipped.
		if (rawData.getByteAt(l_rawDataPtr) == '{') {
			int l_subIndex = parseColaBUnsigned(rawData, l_rawDataPtr + 1, 1);
			Assert.evalAssertion(l_subIndex != -1, "invalid subindex");
			Assert.evalAssertion(rawData.getByteAt(l_rawDataPtr + 2) == '}', "invalid subindex");
			l_rawDataPtr += 3;
		}
		// The 's' must come right after the optional subindex; no bytes are skipped looking for
		// it.
		Assert.evalAssertion(rawData.getByteAt(l_rawDataPtr) == 's', "no Sopas command");

		l_rawDataPtr++;
		// An optional hub address in braces follows the 's'.
		if (rawData.getByteAt(l_rawDataPtr) == '{') {
			l_hubAddress = HubAddressSerializer.deserializeHubAddress(CoLaDialect.COLA_B, rawData, l_rawDataPtr);
			l_rawDataPtr = rawData.findNextOccurence((byte) '}', l_rawDataPtr) + 1;
		}
		// A per-hub entry takes priority over the addressingMode argument.
		if (hubAddressingModes != null && hubAddressingModes.get(l_hubAddress) != null) {
			addressingMode = hubAddressingModes.get(l_hubAddress);
		}
		// After the command the pointer moves by its two letters to the binary arguments.
		Command l_command = Command.fromBytes(rawData, l_rawDataPtr);
		Assert.evalAssertion(l_command != null, "can't detect Sopas command");
		// and skip command
		l_rawDataPtr += 2;
		// check for special command to create either error or asynchronous
		// polling telegram
		if (l_command.equals(Command.FA)) {
			int l_errorNumber;
			// Error number is two bytes in the given order, e.g. 00 05 big-endian gives 5.
			if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
				l_errorNumber = parseColaBLEUnsigned(rawData, l_rawDataPtr, 2);
			} else {
				l_errorNumber = parseColaBUnsigned(rawData, l_rawDataPtr, 2);
			}
			Assert.evalAssertion(l_errorNumber != -1, "can't detect Error number");
			// parse arguments
			l_ret = new ErrorTelegram(l_hubAddress, l_errorNumber);
		} else if (l_command == Command.PE || l_command == Command.PX) {
			l_ret = new AsyncPollingTelegram(l_hubAddress, l_command);
		} else { // regular command
			int l_sopasIndex = -1;
			String l_sopasName;
			// By index, the next two bytes in the given order are the index; e.g. 01 02 gives 258
			// big-endian, and user data starts right after them.
			if (addressingMode == AddressingMode.BY_INDEX) {
				if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
					l_sopasIndex = parseColaBLEUnsigned(rawData, l_rawDataPtr, 2);
				} else {
					l_sopasIndex = parseColaBUnsigned(rawData, l_rawDataPtr, 2);
				}
				Assert.evalAssertion(l_sopasIndex != -1, "can't detect Sopas index");
				// skip the index
				l_rawDataPtr += 2;
				l_sopasName = null;
			} else {
				l_sopasName = parseWord(rawData, l_rawDataPtr);
				Assert.evalAssertion(l_sopasName != null && l_sopasName.length() > 0, "can't detect Sopas name");
				// move to the first byte after the blank following the name
				l_rawDataPtr = findNextWordColaB(rawData, l_rawDataPtr + 1);
				l_sopasIndex = -1;
			}
			ByteBuffer l_userData;
			// -1 from findNextWordColaB, or a pointer at the end, means nothing follows, so user
			// data is null rather than empty.
			if (l_rawDataPtr < 0 || l_rawDataPtr >= rawData.getSize()) {
				l_userData = null;
			} else {
				l_userData = new ByteBuffer(rawData.getSize() - l_rawDataPtr);
				l_userData.append(rawData, l_rawDataPtr, rawData.getSize() - l_rawDataPtr);
			}
			if (addressingMode == AddressingMode.BY_INDEX) {
				l_ret = new DataTelegram(l_hubAddress, l_command, l_sopasIndex, l_userData);
			} else {
				l_ret = new DataTelegram(l_hubAddress, l_command, l_sopasName, l_userData);
			}
		}
		return l_ret;
	}

	/**
	 * Parses a CoLa 2 body in the fixed order hub counter, cascade count, remote addresses,
	 * session ID, request ID, command, then picks the telegram type from the command; host is only
	 * passed on to device-info telegrams.
	 */
	public static CoLa2Telegram deserializeCoLa2Telegram(ByteBuffer rawData, AddressingMode addressingMode, ByteOrder byteOrder, InetAddress host) throws AssertException {
		CoLa2Telegram l_ret; // needed after next block so declare before

		// 10 bytes is the smallest possible body: two single-byte counts, a 4-byte session ID, a
		// 2-byte request ID and a 2-byte command.
		Assert.evalAssertion(rawData.getSize() >= 10);

		int l_rawDataPtr = 0;
		// parse the HubCounter. This is an 1 byte unsigned number.
		short l_hubCounter = (short) (rawData.getByteAt(l_rawDataPtr) & 0xFF);
		Assert.evalAssertion(l_hubCounter >= 0, "Hub counter must be a positive integer between 0 and 255");
		l_rawDataPtr++;
		// parse number of cascades.
		// The highest bit of that byte is cut off
		short l_numberOfCascades = (short) (rawData.getByteAt(l_rawDataPtr) & 0x7F);
		Assert.evalAssertion(l_numberOfCascades >= 0, "Number of cascaded must be a positive integer between 0 and 255");
		l_rawDataPtr++;
		// Each cascade adds a 4-byte address; e.g. 2 cascades need at least 18 bytes.
		Assert.evalAssertion(rawData.getSize() >= 10 + 4 * l_numberOfCascades, "buffer too short for number of cascades");
		// parse the remote/destination addresses
		List<Long> l_remoteAddresses = null;
		if (l_numberOfCascades > 0) {
			l_remoteAddresses = new ArrayList<Long>();
			for (int i = 0; i < l_numberOfCascades; i++) {
				// Addresses are read in wire order, one 4-byte value per cascade, so the list size
				// equals the count.
				l_remoteAddresses.add(ByteArrayUtil.arrayToLong(rawData, l_rawDataPtr, 4));
				l_rawDataPtr += 4;
			}
		}
		if (l_numberOfCascades > 0) {
			Assert.evalAssertion(l_numberOfCascades == l_remoteAddresses.size(), "List of remote addresses must be equal to NoC");
		} else {
			Assert.evalAssertion(l_numberOfCascades == 0 && (l_remoteAddresses == null || l_remoteAddresses.isEmpty()), "If NoC is 0, the remote addresses must be null or empty as well");
		}
		// parse the 4-byte session ID
		long l_sessionID = ByteArrayUtil.arrayToLong(rawData, l_rawDataPtr, 4);
		l_rawDataPtr += 4;
		Assert.evalAssertion(l_sessionID >= 0, "SessionID must be a positve 4-byte number");
		// parse the 2-byte request ID
		int l_requestID = ByteArrayUtil.arrayToInt(rawData, l_rawDataPtr, 2);
		l_rawDataPtr += 2;
		Assert.evalAssertion(l_requestID >= 0, "RequestID must be a positve 2-byte number");

		// Unlike CoLa A and B, the command starts directly after the header, with no 's' prefix.
		Assert.evalAssertion(rawData.getByteAt(l_rawDataPtr) != 's', " 's' before Sopas command is not allowed");
		// Parse the Sopas command
		Command l_command = Command.fromBytes(rawData, l_rawDataPtr);
		Assert.evalAssertion(l_command != null, "can't detect Sopas command");
		// skip command length
		l_rawDataPtr += 2;
		// check for special command to create error telegram
		if (l_command.equals(Command.FA)) {
			int l_errorNumber;
			if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
				l_errorNumber = parseColaBLEUnsigned(rawData, l_rawDataPtr, 2);
			} else {
				l_errorNumber = parseColaBUnsigned(rawData, l_rawDataPtr, 2);
			}
			Assert.evalAssertion(l_errorNumber != -1, "can't detect Error number");
			// parse arguments
			l_ret = new Cola2ErrorTelegram(l_hubCounter, l_numberOfCascades, l_remoteAddresses, l_sessionID, l_requestID, l_errorNumber);
		} else if (l_command.equals(Command.OA) || l_command.equals(Command.CA)) {
			l_ret = new Cola2SessionTelegram(l_hubCounter, l_numberOfCascades, l_remoteAddresses, l_sessionID, l_requestID, l_command, null);
		} else if (l_command.equals(Command.HA)) {
			l_ret = new Cola2RemoteScanTelegram(l_hubCounter, l_numberOfCascades, l_remoteAddresses, l_sessionID, l_requestID, l_command, null);
		} else if (l_command.equals(Command.HR)) {
			ByteBuffer l_userData;
			if (l_rawDataPtr < 0 || l_rawDataPtr >= rawData.getSize()) {
				l_userData = null;
			} else {
				// parse user data
				l_userData = new ByteBuffer(rawData.getSize() - l_rawDataPtr);
				l_userData.append(rawData, l_rawDataPtr, rawData.getSize() - l_rawDataPtr);
			}
			l_ret = new Cola2RemoteScanTelegram(l_hubCounter, l_numberOfCascades, l_remoteAddresses, l_sessionID, l_requestID, l_command, l_userData);
		} else if (l_command.equals(Command.JA)) {
			ByteBuffer l_userData;
			if (l_rawDataPtr < 0 || l_rawDataPtr >= rawData.getSize()) {
				l_userData = null;
			} else {
				// parse user data
				l_userData = new ByteBuffer(rawData.getSize() - l_rawDataPtr);
				l_userData.append(rawData, l_rawDataPtr, rawData.getSize() - l_rawDataPtr);
			}
			l_ret = new Cola2JoinNetworkTelegram(l_hubCounter, l_numberOfCascades, l_remoteAddresses, l_sessionID, l_requestID, l_command, l_userData);
		} else if (l_command.equals(Command.BA)) {
			l_ret = new Cola2RemoteFindMeTelegram(l_hubCounter, l_numberOfCascades, l_remoteAddresses, l_sessionID, l_requestID, l_command, null);
		} else if (l_command.equals(Command.BR)) {
			l_ret = new Cola2RemoteFindMeTelegram(l_hubCounter, l_numberOfCascades, l_remoteAddresses, l_sessionID, l_requestID, l_command, null);
		} else if (l_command.equals(Command.NA)) {
			l_ret = new Cola2RemoteSetNetworkAddressTelegram(l_hubCounter, l_numberOfCascades, l_remoteAddresses, l_sessionID, l_requestID, l_command, null);
		} else if (l_command.equals(Command.NR)) {
			// parse user data
			ByteBuffer l_userData = new ByteBuffer(rawData.getSize() - l_rawDataPtr);
			l_userData.append(rawData, l_rawDataPtr, rawData.getSize() - l_rawDataPtr);
			l_ret = new Cola2RemoteSetNetworkAddressTelegram(l_hubCounter, l_numberOfCascades, l_remoteAddresses, l_sessionID, l_requestID, l_command, l_userData);
		} else if (l_command.equals(Command.DA)) {
			// parse user data
			ByteBuffer l_userData = new ByteBuffer(rawData.getSize() - l_rawDataPtr);
			l_userData.append(rawData, l_rawDataPtr, rawData.getSize() - l_rawDataPtr);
			// A known host is passed through to the device-info telegram; otherwise the
			// constructor without it is used.
			if (host != null) {
				l_ret = new Cola2DeviceInfoScanTelegram(l_hubCounter, l_numberOfCascades, l_remoteAddresses, l_sessionID, l_requestID, l_command, host, l_userData);
			} else {
				l_ret = new Cola2DeviceInfoScanTelegram(l_hubCounter, l_numberOfCascades, l_remoteAddresses, l_sessionID, l_requestID, l_command, l_userData);
			}
		} else { // regular command
			// Any other command is a data telegram parsed like CoLa B: a two-byte index in the
			// given order or a blank-terminated name, then the remaining bytes as user data or
			// null.
			int l_sopasIndex = -1;
			String l_sopasName;
			if (addressingMode == AddressingMode.BY_INDEX) {
				if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
					l_sopasIndex = parseColaBLEUnsigned(rawData, l_rawDataPtr, 2);
				} else {
					l_sopasIndex = parseColaBUnsigned(rawData, l_rawDataPtr, 2);
				}
				Assert.evalAssertion(l_sopasIndex != -1, "can't detect Sopas index");
				// skip the index
				l_rawDataPtr += 2;
				l_sopasName = null;
			} else {
				l_sopasName = parseWord(rawData, l_rawDataPtr);
				Assert.evalAssertion(l_sopasName != null && l_sopasName.length() > 0, "can't detect Sopas name");
				// move to the first byte after the blank following the name
				l_rawDataPtr = findNextWordColaB(rawData, l_rawDataPtr + 1);
				l_sopasIndex = -1;
			}
			ByteBuffer l_userData;
			if (l_rawDataPtr < 0 || l_rawDataPtr >= rawData.getSize()) {
				l_userData = null;
			} else {
				// parse user data
				l_userData = new ByteBuffer(rawData.getSize() - l_rawDataPtr);
				l_userData.append(rawData, l_rawDataPtr, rawData.getSize() - l_rawDataPtr);
			}
			if (addressingMode == AddressingMode.BY_INDEX) {
				l_ret = new Cola2DataTelegram(l_hubCounter, l_numberOfCascades, l_remoteAddresses, l_sessionID, l_requestID, l_command, l_sopasIndex, l_userData);
			} else {
				l_ret = new Cola2DataTelegram(l_hubCounter, l_numberOfCascades, l_remoteAddresses, l_sessionID, l_requestID, l_command, l_sopasName, l_userData);
			}
		}
		return l_ret;
	}
}
