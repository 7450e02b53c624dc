/*
 * Runs image acquisition on a GenTL data stream while driving the device through its API. The
 * expected order is allocate, announce, queue, start, then repeated grabs, then stop, flush,
 * revoke and discard. Two ordered maps share the same UserData ids, tying each direct ByteBuffer
 * to the Buffer handle the producer returned for it. Status codes are only logged, and grab
 * reports each failure by returning null.
 */
package de.galrivio.sopas.scl.talrevia.stream;

import de.galrivio.sopas.scl.talrevia.IGenApi;

import java.nio.ByteBuffer;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.talrevia.genapi.GenericException;
import org.talrevia.gentl.AbortException;
import org.talrevia.gentl.AcqQueueType;
import org.talrevia.gentl.AcqStartFlags;
import org.talrevia.gentl.AcqStopFlags;
import org.talrevia.gentl.Buffer;
import org.talrevia.gentl.DataStream;
import org.talrevia.gentl.EventHandle;
import org.talrevia.gentl.EventType;
import org.talrevia.gentl.GCError;
import org.talrevia.gentl.GenTLException;
import org.talrevia.gentl.NewBufferEvent;
import org.talrevia.gentl.TimeoutException;
import org.talrevia.gentl.UserData;
import org.talrevia.gentl.gentl;

class GenTLAcquisitionEngine implements IAcquisitionEngine
{
    private DataStream m_dataStream;
    private IGenApi m_deviceApi;
    /**
     * Ids run from 0 to n-1 in allocation order, and LinkedHashMap keeps that order for announcing
     * and queuing.
     */
    private Map<UserData, ByteBuffer> m_buffers = new LinkedHashMap<UserData, ByteBuffer>();
    /**
     * Filled by announceBuffers and emptied by revokeBuffers; only buffers present here are
     * queued, requeued and revoked.
     */
    private Map<UserData, Buffer> m_announcedBuffers = new LinkedHashMap<UserData, Buffer>();
    private EventHandle m_eventHandle;
    private static final Logger LOG = Logger.getLogger(GenTLAcquisitionEngine.class.getName());

    GenTLAcquisitionEngine(DataStream dataStream, IGenApi deviceApi)
    {
        m_dataStream = dataStream;
        m_deviceApi = deviceApi;
    }

    public void allocateBuffers(int numberOfBuffers, int payloadSize)
    {
        for (int i = 0; i < numberOfBuffers; i++)
        {
            // Each id is handed over when announcing and comes back with every new-buffer event,
            // which is how grab finds the buffer.
            m_buffers.put(new UserData(i), ByteBuffer.allocateDirect(payloadSize));
        }
    }

    public void announceBuffers()
    {
        try
        {
            for (Map.Entry<UserData, ByteBuffer> l_buffer : m_buffers.entrySet())
            {
                // A GenTLException ends the loop, keeping buffers announced so far and leaving the
                // rest unannounced.
                m_announcedBuffers.put(l_buffer.getKey(), m_dataStream.announceBuffer(l_buffer.getValue(), l_buffer.getKey()));
            }
        }
        catch (GenTLException e)
        {
            LOG.log(Level.WARNING, e.getMessage(), e);
        }
    }

    public void queueBuffers()
    {
        for (Map.Entry<UserData, Buffer> l_buffer : m_announcedBuffers.entrySet())
        {
            GCError st = m_dataStream.queueBuffer(l_buffer.getValue());
            checkStatus(st, "Failed to queue buffer");
        }
    }

    public void startAcquisition()
    {
        try
        {
            // grab waits on this handle, so it must exist first; a GenericException from these
            // three steps is logged and the producer is still started below.
            m_eventHandle = gentl.GCRegisterEvent(m_dataStream.getHandle(), EventType.EVENT_NEW_BUFFER);
            m_deviceApi.setIntegerValue("TLParamsLocked", 1);
            m_deviceApi.executeCommand("AcquisitionStart");
        }
        catch (GenericException e)
        {
            LOG.log(Level.SEVERE, new StringBuilder().append("Cannot start image aquisition: ").append(e.getMessage()).toString(), e);
        }
        GCError st = m_dataStream.startAcquisition(AcqStartFlags.ACQ_START_FLAGS_DEFAULT, -1);
        checkStatus(st, "Start aquisition command to producer failed");
    }

    public void stopAcquisition()
    {
        GCError st = gentl.GCUnregisterEvent(m_dataStream.getHandle(), EventType.EVENT_NEW_BUFFER);
        checkStatus(st, "Could not unregister EVENT_NEW_BUFFER event");
        try
        {
            // Device steps run in reverse of startAcquisition, then the producer is stopped with
            // the kill flag.
            m_deviceApi.executeCommand("AcquisitionStop");
            m_deviceApi.setIntegerValue("TLParamsLocked", 0);
        }
        catch (GenericException e)
        {
            LOG.log(Level.SEVERE, new StringBuilder().append("Cannot stop image aquisition: ").append(e.getMessage()).toString(), e);
        }
        st = m_dataStream.stopAcquisition(AcqStopFlags.ACQ_STOP_FLAGS_KILL);
        checkStatus(st, "Stop aquisition command to producer failed");

    }

    public boolean isGrabbing()
    {
        return m_dataStream.isGrabbing();
    }

    public ByteBuffer grab(long timeout)
    {
        try
        {
            NewBufferEvent l_eventData = gentl.EventNewBufferGetData(m_eventHandle, timeout);
            UserData l_bufferId = l_eventData.getUserData();
            ByteBuffer l_buffer = m_buffers.get(l_bufferId);
            // Copied before requeuing, so the caller's bytes stay intact when the producer fills
            // that buffer again.
            ByteBuffer l_bufferCopyToReturn = copyOf(l_buffer);
            GCError st = m_dataStream.queueBuffer(m_announcedBuffers.get(l_bufferId));
            checkStatus(st, new StringBuilder().append("Error occured during requeuing of buffer with id:").append(l_bufferId.getValue()).toString());
            return l_bufferCopyToReturn;
        }
        catch (TimeoutException e)
        {
            // A timeout after grabbing has ended is not logged.
            if (m_dataStream.isGrabbing())
            {
                LOG.log(Level.SEVERE, e.getMessage(), e);
            }
        }
        catch (AbortException e)
        {
            // Aborted wait, no frame to return.
        }
        catch (GenTLException e)
        {
            LOG.log(Level.SEVERE, e.getMessage(), e);
        }
        // Every failure path ends here, returning null instead of a frame.
        return null;
    }

    private ByteBuffer copyOf(ByteBuffer originalBuffer)
    {
        return ByteBuffer.wrap(new ArrayCopier().copyToArray(originalBuffer));
    }

    public void flushBuffers()
    {
        // Discards all queued buffers, including filled frames not yet grabbed.
        GCError st = m_dataStream.flushQueue(AcqQueueType.ACQ_QUEUE_ALL_DISCARD);
        checkStatus(st, "Could not flush all buffers");
    }

    public void revokeBuffers()
    {
        for (Map.Entry<UserData, Buffer> l_buffer : m_announcedBuffers.entrySet())
        {
            try
            {
                m_dataStream.revokeBuffer(l_buffer.getValue());
            }
            catch (GenTLException e)
            {
                LOG.log(Level.SEVERE, new StringBuilder().append("Failed to revoke buffer").append(e.getMessage()).toString(), e);
            }
        }
        // Cleared even when some revokes failed, so a later announce starts from an empty map.
        m_announcedBuffers.clear();
    }

    public void discardBuffers()
    {
        // Drops the Java-side buffers; call after revokeBuffers so no announced handle still
        // refers to them.
        m_buffers.clear();
    }

    private static void checkStatus(GCError status, String messageIfError)
    {
        // Any status other than success is logged with the producer's last error text, and
        // execution continues.
        if (status != GCError.GC_ERR_SUCCESS)
        {
            LOG.warning(new StringBuilder().append(messageIfError).append(" : ").append(gentl.GCGetLastErrorMessage()).toString());
        }
    }
}
