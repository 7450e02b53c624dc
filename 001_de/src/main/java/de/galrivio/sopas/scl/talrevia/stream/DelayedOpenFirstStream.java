/*
 * Defers opening the device's first data stream until any stream method is first called, then
 * forwards that call and all later ones to the opened stream. Even isGrabbing triggers the open,
 * and once set the stream is kept for this object's life.
 */
package de.galrivio.sopas.scl.talrevia.stream;

import de.galrivio.sopas.scl.talrevia.TalreviaDevice;

import java.nio.ByteBuffer;

public class DelayedOpenFirstStream implements TalreviaDataStream.ITalreviaDataStream
{
    private TalreviaDevice.ITalreviaDevice m_device;
    private TalreviaDataStream.ITalreviaDataStream m_delegateStream = null;

    public DelayedOpenFirstStream(TalreviaDevice.ITalreviaDevice device)
    {
        m_device = device;
    }

    public ByteBuffer grabFrame()
    {
        initIfNeeded();
        return m_delegateStream.grabFrame();
    }

    public void stop()
    {
        initIfNeeded();
        m_delegateStream.stop();
    }

    public void start()
    {
        initIfNeeded();
        m_delegateStream.start();
    }

    private void initIfNeeded()
    {
        if (m_delegateStream == null)
        {
            m_delegateStream = m_device.openFirstStream();
        }
    }

    public boolean isGrabbing()
    {
        initIfNeeded();
        return m_delegateStream.isGrabbing();
    }
}
