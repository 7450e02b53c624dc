/*
 * Wraps another acquisition engine so that grab returns null at once while it is not grabbing;
 * otherwise the grab and its timeout go on through the base class.
 */
package de.galrivio.sopas.scl.talrevia.stream;

import java.nio.ByteBuffer;

/**
 * Grabs only while the engine is grabbing: a grab on a stopped engine returns null (no frame) at
 * once instead of waiting for an event that will not come.
 */
class SafeGrabAcquisitionEngine extends AbstractAcquisitionEngine
{
    SafeGrabAcquisitionEngine(IAcquisitionEngine engine)
    {
        super(engine);
    }

    public ByteBuffer grab(long timeout)
    {
        if (!isGrabbing())
        {
            return null;
        }
        return super.grab(timeout);
    }
}
