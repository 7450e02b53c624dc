/*
 * Writes three bytes through the file's output stream, then reads them back through its input
 * stream and checks the size, the content and the end of stream.
 */
package de.galrivio.sopas.zero.apiimpl.deviceimpl.memory;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Test;

/**
 * Content written to an in-memory file is read back whole, whatever its byte values.
 */
public class InMemoryFileTest {

    @Test
    public void byteFFIsReadBackAndCounted() throws Exception {
        InMemoryFile file = new InMemoryFile(null);
        // (byte) 0xFF is -1 in Java, the same value InputStream.read() returns at end of stream.
        // It sits between two other bytes so a stop there would show as a short read.
        byte[] content = { 1, (byte) 0xFF, 2 };
        OutputStream out = file.createOutputStream();
        out.write(content);
        out.close();

        assertEquals(3, file.getSize());
        InputStream in = file.createInputStream();
        byte[] read = new byte[3];
        assertEquals(3, in.read(read));
        assertEquals(-1, in.read());
        in.close();
        assertArrayEquals(content, read);
    }
}
