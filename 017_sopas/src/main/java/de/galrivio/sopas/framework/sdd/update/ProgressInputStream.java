/*
 * InputStream decorator that counts the bytes read or skipped and reports the running total, with
 * the expected length, after each read or skip call. mark, reset, available and close pass
 * straight to the wrapped stream.
 */
package de.galrivio.sopas.framework.sdd.update;

import java.io.IOException;
import java.io.InputStream;

public class ProgressInputStream extends InputStream
{
    private final IInputProgressListener m_progressListener;

    private final InputStream m_inputStream;
    /**
     * May be -1 when the server did not send a length; it is reported to the listener as is.
     */
    private final long m_contentLength;
    private long m_allReadBytes;

    public ProgressInputStream(InputStream inputStream, long contentLength, IInputProgressListener progressListener)
    {
        m_inputStream = inputStream;
        m_contentLength = contentLength;
        m_progressListener = progressListener;
        m_allReadBytes = 0;
    }

    @Override
    public int read() throws IOException
    {
        int l_read = m_inputStream.read();
        // The -1 end-of-stream result is not counted, but the listener is still called, so the
        // last call repeats the final total.
        if (l_read >= 0)
        {
            m_allReadBytes++;
        }
        
        fireBytesRead();
        
        return l_read;
    }

    private void fireBytesRead()
    {
        // A null listener is allowed: bytes are still counted but nothing is reported.
        if (m_progressListener != null)
        {
            m_progressListener.currentDownloadProgress(m_allReadBytes, m_contentLength);
        }
    }

    @Override
    public int available() throws IOException
    {
        return m_inputStream.available();
    }

    @Override
    public void close() throws IOException
    {
        m_inputStream.close();
    }

    @Override
    public synchronized void mark(int readlimit)
    {
        m_inputStream.mark(readlimit);
    }

    @Override
    public boolean markSupported()
    {
        return m_inputStream.markSupported();
    }
    
    @Override
    public int read(byte[] b) throws IOException
    {
        int l_readBytesInStep = m_inputStream.read(b);
        // A negative end-of-stream result adds 0; for example, reads of 4096, 4096, 1200 and then
        // -1 report 4096, 8192, 9392 and 9392.
        m_allReadBytes += l_readBytesInStep < 0 ? 0 : l_readBytesInStep;
        
        fireBytesRead();
        
        return l_readBytesInStep;
    }
    
    @Override
    public int read(byte b[], int off, int len) throws IOException {
        int l_readBytesInStep = m_inputStream.read(b, off, len);
        m_allReadBytes += l_readBytesInStep < 0 ? 0 : l_readBytesInStep;
        
        fireBytesRead();
        
        return l_readBytesInStep;
    }
    
    @Override
    public synchronized void reset() throws IOException
    {
        m_inputStream.reset();
    }
    
    @Override
    public long skip(long n) throws IOException
    {
        long l_skipBytes = m_inputStream.skip(n);
        // Skipped bytes count as consumed, so the progress still moves towards the content length.
        m_allReadBytes += l_skipBytes < 0 ? 0 : l_skipBytes;
        
        fireBytesRead();
        
        return l_skipBytes;
    }
}
