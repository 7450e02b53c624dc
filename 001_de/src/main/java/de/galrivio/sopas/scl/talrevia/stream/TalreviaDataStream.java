/*
 * Builds a data stream over a GenTL stream and the device API, stacking the GenTL engine, the
 * QuickStop wrapper and SafeGrabAcquisitionEngine, which receives calls first. start and stop run
 * the engine's buffer lifecycle in a fixed order, and grabFrame always returns a buffer.
 */
package de.galrivio.sopas.scl.talrevia.stream;

import de.galrivio.sopas.scl.talrevia.IGenApi;

import java.nio.ByteBuffer;

import org.talrevia.gentl.DataStream;

public class TalreviaDataStream
{
    public static ITalreviaDataStream create(DataStream primitiveDataStream, IGenApi deviceApi)
    {
        return new BasicDataStream(primitiveDataStream, deviceApi);
    }

    private static class BasicDataStream implements ITalreviaDataStream
    {
        private static final String SFNC_PAYLOAD_SIZE = "PayloadSize";
        /**
         * grabFrame waits up to 2000 ms for a frame.
         */
        private static final int TIMEOUT_MILLIS = 2000;
        private final IAcquisitionEngine m_engine;
        private IGenApi m_deviceApi;

        public BasicDataStream(DataStream primitiveDataStream, IGenApi deviceApi)
        {
            m_deviceApi = deviceApi;
            IAcquisitionEngine l_engine = new GenTLAcquisitionEngine(primitiveDataStream, deviceApi);
            l_engine = new QuickStopAcquisitionEngine(l_engine);
            l_engine = new SafeGrabAcquisitionEngine(l_engine);
            m_engine = l_engine;
        }

        public ByteBuffer grabFrame()
        {
            // When the engine returns null on timeout or error, a zero-filled buffer of the
            // current payload size comes back instead, so a missed frame looks like an all-zero
            // one.
            return neverNull(m_engine.grab(TIMEOUT_MILLIS));
        }

        private ByteBuffer neverNull(ByteBuffer buffer)
        {
            if (buffer != null)
            {
                return buffer;
            }
            return ByteBuffer.wrap(new byte[getPayloadSize()]);
        }

        public void start()
        {
            // Ten buffers, each as large as the device's current PayloadSize, are allocated,
            // announced and queued before acquisition starts.
            m_engine.allocateBuffers(10, getPayloadSize());
            m_engine.announceBuffers();
            m_engine.queueBuffers();
            m_engine.startAcquisition();
        }

        public void stop()
        {
            // Reverses start: acquisition stops first, so no frames arrive while buffers are
            // flushed, revoked and dropped.
            m_engine.stopAcquisition();
            m_engine.flushBuffers();
            m_engine.revokeBuffers();
            m_engine.discardBuffers();
        }

        private int getPayloadSize()
        {
            long ps = getLong(SFNC_PAYLOAD_SIZE);
            // A size above Integer.MAX_VALUE, for example 3,000,000,000, cannot back a byte array
            // and throws here.
            check(ps > Integer.MAX_VALUE, "Payload size is too large");
            return (int)ps;
        }

        private long getLong(String key)
        {
            return m_deviceApi.getIntegerValue(key);
        }

        private void check(boolean throwIf, String errorText)
        {
            if (throwIf)
            {
                throw new RuntimeException(errorText);
            }
        }

        public boolean isGrabbing()
        {
            return m_engine.isGrabbing();
        }
    }

    public interface ITalreviaDataStream
    {
        public ByteBuffer grabFrame();

        public void stop();

        public void start();

        public boolean isGrabbing();
    }
}
