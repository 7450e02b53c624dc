/*
 * Reads a service pack stream while keeping a running CRC32 and a byte position, both fed by every
 * call through the private read method. Header text comes as CR LF terminated lines, and the
 * header end is found by peeking without consuming. gotoPos skips forward to a component offset
 * without adding the skipped bytes to the checksum.
 */
package de.galrivio.sopas.div06.firmwareupdate.ssp;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

final class SSPReader {

	final static String NEWLINE = new String(new char[] { 0x0d, 0x0a });
	final static String END_OF_HEADER = new String(new char[] { 0x1a, 0x00 });

	private final static int BUFSIZE = 1024;

	private final InputStream m_is;
	private final CRC32 m_crc32;
	private int m_pos;

	SSPReader(InputStream is) {
		m_is = new BufferedInputStream(is);
		m_crc32 = new CRC32();
	}

	String readLine() throws IOException {

		StringBuilder l_builder = new StringBuilder();
		byte[] l_buf = new byte[1];

		// Each byte becomes one char with no charset decoding; CR and LF are consumed but kept out
		// of the line.
		while (read(l_buf, 0, 1) != -1) {
			if (l_buf[0] == NEWLINE.charAt(0)) {
				read(l_buf, 0, 1);
				if (l_buf[0] == NEWLINE.charAt(1)) {
					return l_builder.toString();
				}
				// a carriage return must be followed by a line feed
				throw new IllegalArgumentException(new StringBuilder("Invalid line: ").append(l_builder.toString())
						.toString());
			} else {
				l_builder.append((char) l_buf[0]);
			}
		}

		// at EOF...
		return null;
	}

	int readBytes(byte[] b, int off, int len) throws IOException {
		return read(b, off, len);
	}

	/**
	 * Reads exactly {@code len} bytes from this {@code SSPReader} into the
	 * specified {@link ByteBuffer}.
	 * 
	 * @param buf
	 * @param len
	 * @return number of bytes read or {@code -1} at EOF
	 */
	int readInto(ByteBuffer buf, int len) throws IOException {
		byte[] l_buf = new byte[BUFSIZE];
		int i, l_ret = 0;
		while (l_ret < len) {
			// At most BUFSIZE bytes per pass: len 2500 with full reads takes 1024, 1024 and 452.
			// On EOF the result is -1, though bytes already read stay appended to buf.
			i = read(l_buf, 0, Math.min(BUFSIZE, len - l_ret));
			if (i == -1)
				return -1;
			buf.append(l_buf, 0, i);
			l_ret += i;
		}
		return l_ret;
	}

	/**
	 * mark/reset on the raw buffered stream leaves checksum, position and the two bytes themselves
	 * untouched.
	 */
	boolean reachedEndOfHeader() throws IOException {
		m_is.mark(2);
		try {
			return (m_is.read() == END_OF_HEADER.charAt(0)) && (m_is.read() == END_OF_HEADER.charAt(1));
		} finally {
			m_is.reset();
		}
	}

	/**
	 * Returns the current value of the running CRC checksum.
	 * <p>
	 * The returned value shall be interpreted as unsigned 32-bit data.
	 * </p>
	 * 
	 * @see CRC32
	 */
	long getChecksum() {
		return m_crc32.getValue();
	}

	void resetChecksum() {
		m_crc32.reset();
	}

	int getPos() {
		return m_pos;
	}

	boolean gotoPos(int newPos) throws IOException {
		if (m_pos > newPos)
			// for simplicity...
			throw new IllegalArgumentException();
		// Skipped bytes count toward the position but not the checksum; moving backwards is
		// refused.
		while (m_pos < newPos) {
			if (m_is.read() == -1)
				return false;
			++m_pos;
		}
		return true;
	}

	private int read(byte[] b, int off, int len) throws IOException {
		int l_ret = m_is.read(b, off, len);
		if (l_ret != -1)
			m_crc32.update(b, off, l_ret);
		m_pos += l_ret;
		return l_ret;
	}

}
