/*
 * Forwards every acquisition engine call unchanged to a wrapped engine, so a subclass can override
 * only the calls whose behaviour it changes and inherit plain delegation for all the rest.
 */
package de.galrivio.sopas.scl.talrevia.stream;

import java.nio.ByteBuffer;

class AbstractAcquisitionEngine implements IAcquisitionEngine
{
    /**
     * Receives every forwarded call; set once by the constructor and not reassigned afterwards.
     */
    private IAcquisitionEngine m_engine;

    AbstractAcquisitionEngine(IAcquisitionEngine engine)
    {
        m_engine = engine;
    }

    public void allocateBuffers(int numberOfBuffers, int payloadSize)
    {
        m_engine.allocateBuffers(numberOfBuffers, payloadSize);
    }

    public void announceBuffers()
    {
        m_engine.announceBuffers();

    }

    public void queueBuffers()
    {
        m_engine.queueBuffers();
    }

    public void startAcquisition()
    {
        m_engine.startAcquisition();
    }

    public void stopAcquisition()
    {
        m_engine.stopAcquisition();
    }

    public boolean isGrabbing()
    {
        return m_engine.isGrabbing();
    }

    public void flushBuffers()
    {
        m_engine.flushBuffers();
    }

    public void revokeBuffers()
    {
        m_engine.revokeBuffers();
    }

    public void discardBuffers()
    {
        m_engine.discardBuffers();
    }

    public ByteBuffer grab(long timeout)
    {
        return m_engine.grab(timeout);
    }
}
