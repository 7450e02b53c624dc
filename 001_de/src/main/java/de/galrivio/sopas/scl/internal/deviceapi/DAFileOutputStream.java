/*
 * Buffers bytes written to a device file and sends them to the file helper one segment at a time.
 * Each segment is tagged with a sequence number that starts at 0 and rises by one per full
 * segment. The constructor checks write permission and opens the file in write mode within the
 * given transaction sequence. write fills the buffer and sends it whenever it reaches the helper's
 * segment size, and close sends any remaining partial segment before closing the file handle.
 * Helper DAExceptions reach callers as IOExceptions.
 */
package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.device.api.DAAccessException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.io.OutputStream;

class DAFileOutputStream extends OutputStream {

    private IDAFileHelper m_fileHelper;
    private long m_fileHandle;
    private final ByteBuffer m_buffer = new ByteBuffer();
    private ITransactionSequence m_transactionSequence;
    /**
     * Stays -1 until the file is opened, and write refuses to run while it is negative. The
     * constructor sets it to 0 only after openFile succeeds.
     */
    private long m_seqNo = -1;

    DAFileOutputStream(IDAFileHelper fileHelper, ITransactionSequence transactionSequence) throws IOException {
        try {
            m_transactionSequence = transactionSequence;
            m_fileHelper = fileHelper;
            
            if (!m_fileHelper.hasWritePermissions()) {
                throw new DAAccessException();
            }
            
            m_fileHandle = m_fileHelper.openFile(IDAFileHelper.Mode.WRITE, m_transactionSequence);
            m_seqNo = 0;
        } catch (DAException ex) {
            throw new IOException(ex);
        }
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        if (m_seqNo < 0) {
            throw new IOException("Sequence number is not initalized");
        }
        
        try {
            int l_pos = off;
            do {
                // Takes whatever fits in the current segment. Example: with a segment size of 100,
                // 30 bytes buffered and 150 bytes written, the first pass appends 70, fills the
                // segment, sends it and bumps the sequence number. The second pass appends the
                // remaining 80, which stay buffered.
                int l_len = Math.min((off + len) -l_pos, getFreeSpace());
                m_buffer.append(b, l_pos, l_len);
                if (getFreeSpace() == 0) {
                    writeBuffer();
                    m_seqNo++;
                }
                l_pos += l_len;
            } while(l_pos < off + len);
        } catch (DAException ex) {
            // Discards the buffered bytes after a failed send or a failed segment-size query
            // before reporting the error.
            m_buffer.reset();
            throw new IOException(ex);
        }
    }
    
    private void writeBuffer() throws DAException {
        m_fileHelper.writeToFile(m_fileHandle, m_buffer, m_seqNo, m_transactionSequence);
        m_buffer.reset();
    }
    
    private int getFreeSpace() throws DAException {
        return m_fileHelper.getSegmentSize() - m_buffer.getSize();
    }

    @Override
    public void write(int b) throws IOException {
        byte l_bytes[] = new byte[]{(byte) b};
        write(l_bytes, 0, 1);
    }

    @Override
    public void close() throws IOException {
        try {
            try {
                // Sends the trailing partial segment under the current sequence number, and an
                // empty buffer sends nothing. The file handle is closed in the finally block even
                // if that send fails.
                if (m_buffer.getSize() > 0) {
                    writeBuffer();
                }
            } finally {
                m_fileHelper.closeFile(m_fileHandle, m_transactionSequence);
                flush();
                super.close();
            }
        } catch (DAException ex) {
            throw new IOException(ex);
        }
    }
}
