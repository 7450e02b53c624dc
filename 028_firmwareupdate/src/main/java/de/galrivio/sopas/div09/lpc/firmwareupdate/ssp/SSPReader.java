/*
 * Reads the SSP stream line by line or in blocks, tracking the absolute byte position and a
 * running CRC32 over every byte that passes through read(). SickServicePack uses it in a fixed
 * order: read header lines, peek for the end-of-header marker, check the header checksum, and then
 * for each component seek forward, read the part line, reset the CRC and read the image, so that
 * each image checksum covers only image bytes.
 */
package de.galrivio.sopas.div09.lpc.firmwareupdate.ssp;

import de.galrivio.sopas.utils.ByteBuffer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

final class SSPReader {
    static final String NEWLINE = new String(new char[] {'\r', '\n'}); // separates lines, there must be no further characters.
    static final String END_OF_HEADER = new String(new char[] {0x1A, 0}); // marker to denote the end of the header

    private static final int BUFSIZE = 1024; // in byte

    private final InputStream m_is;
    private final CRC32 m_crc32;
    private int m_pos;

    SSPReader(InputStream is) {
        m_is = new BufferedInputStream(is);
        m_crc32 = new CRC32();
    }

    /**
     * Reads a literal line. This should be suited for reading the header.
     * Returns the line without <tt>NEWLINE</tt> marker.
     */
    String readLine() throws IOException {
        StringBuilder l_builder = new StringBuilder();
        byte[] l_buf = new byte[1];

        // Each byte becomes one char. A CR must be followed by LF or IllegalArgumentException is
        // thrown, and a lone LF stays part of the line.
        while (read(l_buf, 0, 1) != -1) {
            if (l_buf[0] == NEWLINE.charAt(0)) { // end of line?
                read(l_buf, 0, 1); // yes, read one further char

                if (l_buf[0] == NEWLINE.charAt(1)) // end of line confirmed!
                    return l_builder.toString();

                // oh, not end of line.
                throw new IllegalArgumentException("Invalid line: " + l_builder.toString());
            } else {
                l_builder.append((char) l_buf[0]); // everything's good.
            }
        }

        // mmh, the stream has ended?
        return null;
    }

    /**
     * Read n number of bytes
     * @param b where the data is stored.
     * @param off from where to put data into b.
     * @param len how many bytes to be read from the stream.
     */
    int readBytes(byte[] b, int off, int len) throws IOException {
        return read(b, off, len);
    }

    /**
     * Reads n number of bytes by appending to <tt>buf</tt> directly.
     * To achieve that, intermediate buffers will be used :(
     */
    int readInto(ByteBuffer buf, int len) throws IOException {
        byte[] l_buf = new byte[BUFSIZE]; // intermediate buffer is used to put data directly to the resulting buffer

        int l_ret = 0;
        while (l_ret < len) {
            // Reads in chunks of at most BUFSIZE bytes: len 2500 asks for 1024, 1024 and then 452
            // when each read fills its request.
            int i = read(l_buf, 0, Math.min(BUFSIZE, len - l_ret));
            // If the stream ends before len bytes, the result is -1 even though some bytes may
            // already have been appended to buf.
            if (i == -1)
                return -1;

            buf.append(l_buf, 0, i);
            l_ret += i;
        }

        return l_ret;
    }

    /**
     * Finds out whether the end of header marker
     * has been reached or not.
     */
    boolean reachedEndOfHeader() throws IOException {
        // Peeks at two bytes and rewinds, reading m_is directly so neither the CRC nor m_pos
        // changes. The marker itself is consumed later through readBytes.
        m_is.mark(2); // mark until
        try {
            return m_is.read() == END_OF_HEADER.charAt(0) && m_is.read() == END_OF_HEADER.charAt(1); // both end-of-header-bytes detected?
        } finally {
            m_is.reset(); // back to start
        }
    }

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
        // Only forward moves are allowed, so a component's offset must not lie before the current
        // position, which after a part is just past its checksum.
        if (m_pos > newPos) // fwd skipping
            throw new IllegalArgumentException();

        while (m_pos < newPos) {
            if (m_is.read() == -1) // skip one byte
                return false;

            m_pos++;
        }

        return true;
    }

    private int read(byte[] b, int off, int len) throws IOException {
        int l_ret = m_is.read(b, off, len);
        if (l_ret != -1) {
            // Only bytes that pass through here update the CRC, so every checksum check depends on
            // callers reading through this method.
            m_crc32.update(b, off, l_ret); // update checksum
        }

        m_pos += l_ret;
        return l_ret;
    }
}
