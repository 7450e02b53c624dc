/*
 * Reads the SSP stream byte by byte while keeping a running CRC32 and a byte position over what is
 * consumed through read. SickServicePack reads header lines until the end-of-header marker and
 * checks the stored checksum. Then, for each component, it jumps forward with gotoPos, resets the
 * checksum and reads the image, so the CRC covers only that image.
 */
package de.galrivio.deployment.packformat.ssp;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

final class SSPReader {
	static final String  NEWLINE = new String(new char[] { (char)13, (char)10 });
	static final String  END_OF_HEADER = new String(new char[] { (char)26, (char)0});

	private static final int         BUFSIZE = 1024;

	private final InputStream m_is;
	private final CRC32      m_crc32;
	private int    m_pos;
	
	SSPReader(final InputStream is) {
		this.m_is = new BufferedInputStream(is);
		this.m_crc32 = new CRC32();
	}
	
	String readLine() throws IOException  {
		final StringBuilder              l_builder = new StringBuilder();
		final byte[]            l_buf = new byte[1];
		
		// A line ends only at CR followed by LF. A lone CR throws, and end of stream before a CR
		// returns null, dropping any partial text.
		while(read(l_buf, 0, 1) != -1) {
			if(l_buf[0] == NEWLINE.charAt(0)) {
				// Read the second byte from the delimiter
				read(l_buf, 0, 1);
				if(l_buf[0] == NEWLINE.charAt(1)) {
					return l_builder.toString();
				} else {
					throw new IllegalArgumentException("Invalid line: " + l_builder.toString());
				}
			} else {
				l_builder.append((char)l_buf[0]);
			}
		}
		return null;
	}
	
	int readBytes(final byte[] b, final int off, final int len) throws IOException {
		return read(b, off, len);
	}
	
	int readInto(final ByteBuffer buf, final int len) throws IOException {
		final byte[]        l_buf = new byte[BUFSIZE];
		int l_ret = 0;
		// Reads in chunks of at most BUFSIZE; for len 2500 the requests are 1024, 1024 and 452
		// bytes when each read is full.
		for( ; l_ret < len; ) {
			final int      i = read(l_buf, 0, Math.min(BUFSIZE, len - l_ret));
			if(i == -1) {
				return -1;
			}
			buf.append(l_buf, 0, i);
			l_ret += i;
		}
		return l_ret;
	}
	
	boolean reachedEndOfHeader() throws IOException {
		// mark and reset leave the two marker bytes unread, so they are not added to the CRC or
		// the position here, and the caller consumes them afterwards.
		this.m_is.mark(2);
		try {
			return (this.m_is.read() == END_OF_HEADER.charAt(0) && this.m_is.read() == END_OF_HEADER.charAt(1));
		} finally {
			this.m_is.reset();
		}
	}
	
	long getChecksum() {
		return this.m_crc32.getValue();
	}
	
	void resetChecksum() {
		this.m_crc32.reset();
	}
	
	int getPos() {
		return this.m_pos;
	}
	
	boolean gotoPos(final int newPos) throws IOException {
		if(this.m_pos > newPos) {
			throw new IllegalArgumentException();
		}
		while(this.m_pos < newPos) {
			// Skipped bytes bypass read, so they advance the position but are not added to the
			// CRC.
			if(this.m_is.read() == -1) {
				return false;
			}
			this.m_pos++;
		}
		return true;
	}
	
	private int read(final byte b[], final int off, final int len) throws IOException {
		final int      l_ret = this.m_is.read(b, off, len);
		if(l_ret != -1) {
			this.m_crc32.update(b, off, l_ret);
		}
		this.m_pos += l_ret;
		return l_ret;
	}
}
