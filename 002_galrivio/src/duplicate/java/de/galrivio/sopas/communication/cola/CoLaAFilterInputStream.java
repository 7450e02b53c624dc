/*
 * Turns the underlying stream into CoLa A frames. Bytes from STX through ETX are collected in a
 * pooled buffer, bytes outside a frame are dropped, and every byte read is still passed to the
 * raw-receive listeners. fillBuf does the reading and framing; available and read call it first
 * and hand out only a closed frame, keeping any unread tail for the next read.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ITimeoutMonitor;
import de.galrivio.sopas.utils.TimeoutMonitor;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implementation of filter and buffer for CoLa A senarios.
 */
final class CoLaAFilterInputStream extends AbstractColaFilterInputStream {

    /**
     * Holds the frame being assembled, or a completed frame not yet fully read; read swaps it for
     * a smaller pooled buffer when a caller takes only part of it.
     */
    private ByteBuffer      outputBuffer 	 = (ByteBuffer)RECYCLE_BIN.getObject();
    /**
     * True between an STX and its ETX; while it is set, available reports 0 so a partial frame is
     * not offered.
     */
    private boolean          	insideFrame   	 = false;
    private final ITimeoutMonitor  timeoutMonitor;


    /**
     * Constructor taking a custom timeout monitor.
     */
    CoLaAFilterInputStream(final InputStream lowerIn, final ITimeoutMonitor timeoutMonitor, final RawReceiveListenerSupport onReceiveListener) {
        super(lowerIn, onReceiveListener);
        this.timeoutMonitor = timeoutMonitor;
    }
    
    public CoLaAFilterInputStream(final InputStream lowerIn, final RawReceiveListenerSupport onReceiveListener) {
        this(lowerIn, new TimeoutMonitor(DEFAULT_TIMEOUT), onReceiveListener);
    }


	/**
	 * Uses fillBuf without waiting, so only bytes already available are consumed.
	 */
	public int available() throws IOException
    {
        fillBuf(false);
        final int back = insideFrame ? 0 : outputBuffer.getSize(); 
        return back;
        
    }

    /**
     * Blocks in fillBuf until a frame is closed; returns -1 at end of stream or after an
     * interrupt. Example: with a 10-byte frame and length 4, 4 bytes are copied and the other 6
     * stay buffered for the next call.
     */
    public int read(final byte[] buf, final int offset, final int length) throws IOException {
        if (!fillBuf(true)) return -1;
        int ret;
        if (length >= outputBuffer.getSize())
        {
            ret = Math.min(length, outputBuffer.getSize());
            outputBuffer.copyInto(buf, 0, offset, ret);
			outputBuffer.reset();
        } else {
			outputBuffer.copyInto(buf, 0, offset, length);
			// The following is to avoid extensive allocation of new objects.
			final ByteBuffer temp = (ByteBuffer) RECYCLE_BIN.getObject(length);
			temp.append(outputBuffer, length, outputBuffer.getSize() - length);
			RECYCLE_BIN.putObject(outputBuffer);
			outputBuffer = temp;
			ret = length;        	
        }
        // Wakes one thread, if any, waiting on this stream's monitor after data was taken.
        synchronized (this) {
            this.notify();
        }
        return ret;
    }

    /**
     * Returns true when a completed frame is buffered, or, with wait false, once the underlying
     * stream has nothing more available; returns false on end of stream or interrupt.
     */
    private boolean fillBuf(final boolean wait) throws IOException {

        //RESET buffer if timeout expired!
        if (timeoutMonitor.getState() == 2)
        {
        	timeoutMonitor.stop();
        	this.insideFrame = false;
        	outputBuffer.reset();
        }
         
        //fill buffer
        if (!(outputBuffer.getSize() == 0) && !insideFrame)
            return true;
        
        do {
            int readValue;
            // With wait true this loop only ends through a return, so read blocks until an ETX
            // closes a frame.
            while (in.available() > 0 || wait) {
                synchronized(in)
                {
                    readValue = in.read();
                    if (Thread.interrupted()) return false;
                }

				switch(readValue) {
                    case -1:
                        return false;
                    case CoLaUtil.BYTE_STX: //start - read next
                        // A second STX inside a frame restarts it, discarding the bytes collected
                        // so far.
                        if (insideFrame) {
             				outputBuffer.reset();
                        }
                        outputBuffer.append((byte)readValue);
                        insideFrame = true;
                        break;
                    case CoLaUtil.BYTE_ETX: //ende - fertig
                        if (insideFrame) {
                            outputBuffer.append((byte)readValue);
                            insideFrame = false;
                            // The return skips the listener call after the switch, so the ETX is
                            // reported here.
                            onReceiveRaw((byte)readValue); // ---> FERTIG
                            return true;
                        }
                        insideFrame = false;
                        break;
                    default:
                        if (insideFrame) //Inhalt hinzufuegen
                            outputBuffer.append((byte)readValue);
                        break;
                }
                onReceiveRaw((byte)readValue);

            }
        } while (false);
        return true;
    }

	public boolean isWaitingForData() {
		return this.insideFrame;
	}
}
