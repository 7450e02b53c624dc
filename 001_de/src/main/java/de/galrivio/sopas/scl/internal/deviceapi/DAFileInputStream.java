package de.galrivio.sopas.scl.internal.deviceapi;

import de.galrivio.sopas.communication.sync.transaction.ITransactionSequence;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a device file one segment at a time through IDAFileHelper. Segments are fetched only when
 * needed and held in m_buffer until they are handed out.
 */
class DAFileInputStream extends InputStream {

    private long m_fileHandle;
    private boolean m_dataAvailable;
    /**
     * This is -1 until the file is open, then the number of the next segment to request.
     */
    private long m_seqNo = -1;
    private IDAFileHelper m_fileHelper;
    private ByteBuffer m_buffer = new ByteBuffer();
    private ITransactionSequence m_transactionSequence;
    
    DAFileInputStream(final IDAFileHelper fileHelper, final ITransactionSequence transactionSequence) throws IOException {
        
        try {
            m_fileHelper = fileHelper;
            m_transactionSequence = transactionSequence;
            // open file an get the file handle
            m_fileHandle = m_fileHelper.openFile(IDAFileHelper.Mode.READ, m_transactionSequence);
            // then set the indicator to true to ensure that reading is possible
            m_dataAvailable = true;
            // and also set the segment sequence number to 0 here
            m_seqNo = 0;
        } catch (DAException ex) {
            // openFile clears its own state on a DAException, so nothing needs closing here.
            throw new IOException(ex);
        }

    }
    
    @Override
    public int read() throws IOException {
        byte[] l_bytes = new byte[1];
        int l_ret = read(l_bytes, 0, 1);
        // Masking maps the byte to 0..255, so only the -1 end marker is negative.
        return l_ret > 0 ? (l_bytes[0] & 0xFF) : -1;
    }

    @Override
    public int read(final byte[] b, final int off, final int len) throws IOException {
        // check if more data is available
        if (!m_dataAvailable && m_buffer.getSize() == 0) {
            return -1;
        }
        
        try {
            // declare counter to count the number of read bytes
            int l_cnt = 0;
            
            // loop until the requested length is read completely or no more data is available
            while (true) {
                // copy data from the internal buffer to the buffer of the outer system
                // figure out how many bytes can be copied in this cycle and declare this number here
                // the number of bytes is either the rest of the requested bytes or all bytes in the internal buffer
                int l_lengthOfChunk = Math.min(len - l_cnt, m_buffer.getSize());
                // Copies only what is already buffered. For example, with len 100 and 30 bytes
                // buffered, 30 are copied and the next segment is then fetched.
                moveToArray(b, off + l_cnt, l_lengthOfChunk);

                // then set the current number of copied bytes
                l_cnt += l_lengthOfChunk;

                // if the number of copied/read bytes is greater or equal to len then we can stop and return the number of copied bytes                        
                // else if no more data is available return the number of copied/read bytes as well
                if (l_cnt >= len || !m_dataAvailable) {
                    // At end of file this returns a partial count. A len of 0 returns 0 without
                    // contacting the device.
                    break;
                }
                
                // everything else requires further handling
                // read data from the file and store it in the internal buffer
                m_fileHelper.readFromFile(m_fileHandle, m_buffer, m_seqNo, m_transactionSequence);
                // increment the segment sequence number
                m_seqNo++;
                
                // check if the segment size is variable and therefore no more data is available next time
                if (m_buffer.getSize() < m_fileHelper.getSegmentSize()) {
                    m_dataAvailable = false;
                }
            }
            // return the number of copied bytes
            return l_cnt;
        } catch (DAException ex) {
            throw new IOException(ex);
        }
    }
    
    /**
     * move len bytes of the internal buffer to the given array.
     * The moved bytes are removed from the internal buffer.
     */
    private void moveToArray(byte[] b, final int off, final int len) {
        m_buffer.copyInto(b, 0, off, len);
        if (len == m_buffer.getSize()) {
            m_buffer.reset();
        } else {
            // The remaining bytes go into a new buffer. For example, with 10 bytes buffered and
            // len 4, a fresh buffer holds the last 6.
            m_buffer = new ByteBuffer().append(m_buffer, len, m_buffer.getSize() - len );
        }
    }
    
    @Override
    public int available() throws IOException {
        // Counts only bytes already buffered and never triggers a device read.
        return m_buffer.getSize();
    }
    
    @Override
    public void close() throws IOException {
        try {
            // on close call the file helper method close file
            m_fileHelper.closeFile(m_fileHandle, m_transactionSequence);
        } catch (DAException ex) {
        // and wrap all exceptions into an IOException
            throw new IOException(ex);
        }
    }
}
