/*
 * Base for the CoLa input filters. It holds the raw-receive listener support, forwards incoming
 * bytes to it, and builds the single-byte read on the subclass's block read; mark is not
 * supported.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.recycling.RecycleBin;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Abstract base class of Filter streams for CoLa which take care about listener notifications
 * of incoming raw data.
 */
abstract class AbstractColaFilterInputStream extends FilterInputStream {

    private final RawReceiveListenerSupport    m_listenerSupport;
    /**
     * Static pool of reusable ByteBuffers shared by every filter stream; buffers taken with
     * getObject are handed back with putObject.
     */
    protected static final RecycleBin		   RECYCLE_BIN = RecycleBin.getInstance(0);
    
    protected AbstractColaFilterInputStream(final InputStream stream, final RawReceiveListenerSupport onReceiveListener) {
        super(stream);
        m_listenerSupport = onReceiveListener;
    }
    public final boolean markSupported() {
		return false;
	}
	
	
	public abstract boolean isWaitingForData();

	public static final int DEFAULT_TIMEOUT = 1000;
	/**
	 * Listeners are called only when a support object was given and it has listeners.
	 */
	protected final void onReceiveRaw(final ByteBuffer raw) {
        if (m_listenerSupport != null && m_listenerSupport.hasListeners()) {
            m_listenerSupport.onReceive(raw);
        }
	}
    protected final void onReceiveRaw(final byte singleValue) {
        if (m_listenerSupport != null && m_listenerSupport.hasListeners()) {
            // The byte is wrapped in a pooled buffer, which goes back to the pool after the
            // listeners have run.
            final ByteBuffer bb = (ByteBuffer)RECYCLE_BIN.getObject(1);
            bb.append(singleValue);
            m_listenerSupport.onReceive(bb);
            RECYCLE_BIN.putObject(bb);
		}
    }
	private byte[] tmpBuf = new byte[1];
    /**
     * Maps the signed byte to 0 to 255, e.g. a stored -1 becomes 256 + -1 = 255; a negative
     * block-read result is passed through unchanged.
     */
    public final int read() throws IOException {
		final int ret = read(tmpBuf, 0, 1);
		if (ret < 0) return ret;
		if (tmpBuf[0] >= 0) return tmpBuf[0]; else return 256 + tmpBuf[0]; 
	}
}
