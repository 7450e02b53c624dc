/*
 * Passes start to the wrapped stream only when it is not started and stop only when it is, keeping
 * a flag under the object's lock; grabs and isGrabbing pass straight through.
 */
package de.galrivio.sopas.scl.talrevia.stream;

import java.nio.ByteBuffer;

/**
 * Filters repeated start and stop commands: a start while the stream is started, or a stop while
 * it is stopped, does not reach the wrapped stream, so its buffers are set up and torn down once.
 */
public class StutterFilterStream implements TalreviaDataStream.ITalreviaDataStream
{
    private final TalreviaDataStream.ITalreviaDataStream m_stream;
    private boolean m_isStarted = false;

    public StutterFilterStream(TalreviaDataStream.ITalreviaDataStream stream)
    {
        m_stream = stream;
    }

    public ByteBuffer grabFrame()
    {
        return m_stream.grabFrame();
    }

    public synchronized void stop()
    {
        if (m_isStarted)
        {
            m_isStarted = false;
            m_stream.stop();
        }
    }

    public synchronized void start()
    {
        if (!m_isStarted)
        {
            // The flag is set only after start returns, so a start that throws leaves it false and
            // the next start tries again.
            m_stream.start();
            m_isStarted = true;
        }
    }

    public boolean isGrabbing()
    {
        return m_stream.isGrabbing();
    }
}
