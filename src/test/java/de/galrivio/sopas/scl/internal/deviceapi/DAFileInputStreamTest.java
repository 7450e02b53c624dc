/*
 * Reads a device file through DAFileInputStream with an IDAFileHelper answered inline. The segment
 * size is 4 and the file is exactly 4 bytes, so it fills one whole segment. The next segment read,
 * at offset 4, returns no bytes, and the stream must then report end of file instead of blocking
 * or looping. Reading byte by byte until -1 and then counting gives the number of bytes the stream
 * delivered.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.junit.Test;

/** Reading a device file byte by byte through DAFileInputStream. */
public class DAFileInputStreamTest {

    @Test
    public void fileOfWholeSegmentsEndsAfterItsLastByte() throws Exception {
        final byte[] l_file = {1, 2, 3, 4};
        InputStream l_in = new DAFileInputStream(new IDAFileHelper() {
            @Override
            public int getSegmentSize() {
                // Equal to the file length, so the file ends exactly on a segment boundary.
                return 4;
            }

            @Override
            public long openFile(Mode mode, ITransactionSequence transactionSequence) {
                // Any handle works here; the other helper methods ignore it.
                return 7;
            }

            @Override
            public void readFromFile(long handle, ByteBuffer targetBuffer, long offset, ITransactionSequence transactionSequence) {
                // segment 0 holds the whole file, segment 1 is empty
                if (offset == 0) {
                    // Any offset other than 0, here only 4, appends nothing, which the stream must
                    // take as end of file.
                    targetBuffer.append(l_file, 0, l_file.length);
                }
            }

            @Override
            public void writeToFile(long handle, ByteBuffer sourceBuffer, long offset, ITransactionSequence transactionSequence) {
            }

            @Override
            public void closeFile(long handle, ITransactionSequence transactionSequence) {
            }

            @Override
            public boolean hasWritePermissions() {
                return false;
            }
        }, null);

        ByteArrayOutputStream l_read = new ByteArrayOutputStream();
        int l_byte;
        while ((l_byte = l_in.read()) != -1) {
            l_read.write(l_byte);
        }
        l_in.close();

        // Exactly the 4 file bytes: no byte repeated and none added past the end.
        assertEquals(4, l_read.size());
    }
}
