/*
 * Keeps its own atomic grabbing flag, cleared before the wrapped engine is told to stop, so
 * isGrabbing answers false across threads from the moment stop begins, even while the wrapped stop
 * is still running.
 */
package de.galrivio.sopas.scl.talrevia.stream;

import java.util.concurrent.atomic.AtomicBoolean;

class QuickStopAcquisitionEngine extends AbstractAcquisitionEngine
{
    private AtomicBoolean m_isGrabbing;

    QuickStopAcquisitionEngine(IAcquisitionEngine engine)
    {
        super(engine);
        m_isGrabbing = new AtomicBoolean(engine.isGrabbing());
    }

    public void startAcquisition()
    {
        m_isGrabbing.set(true);
        super.startAcquisition();
    }

    public void stopAcquisition()
    {
        m_isGrabbing.set(false);
        super.stopAcquisition();
    }

    public boolean isGrabbing()
    {
        if (m_isGrabbing.get() && super.isGrabbing())
        {
            return true;
        }
        return false;
    }
}
