/*
 * Turns the underlying stream into CoLa B telegrams using its own reader thread. run copies
 * incoming bytes into a ring buffer, reports them to listeners, and calls fillBuf. fillBuf checks
 * the start field, the big-endian length and the checksum at the head of the buffer. It publishes
 * one complete frame at a time in _detectedTelegram and wakes readers blocked in read. After a
 * malformed header, or when the timeout monitor has expired, it drops bytes until the next start
 * field. fillBuf and the wait in read share the stream's monitor. _inputEnded tells readers that
 * the thread has stopped.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.AdaptiveByteRingBuffer;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.IByteRingBuffer;
import de.galrivio.sopas.utils.ITimeoutMonitor;
import de.galrivio.sopas.utils.RingBufferException;
import de.galrivio.sopas.utils.TimeoutMonitor;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of filter and buffer for CoLa B senarios.<br />
 * A separate thread reads bytes from the underlying stream into a ring buffer
 * from which complete telegrams are extracted.
 */
class CoLaBFilterInputStream extends AbstractColaFilterInputStream implements Runnable
{
    /**
     * Largest accepted frame: a 0x10000-byte payload plus 9 framing bytes (4 start bytes, 4 length
     * bytes, 1 checksum), so 65545 bytes.
     */
    public static final int DEFAULT_MAX_FRAME_SIZE = 0x10000 + CoLaUtil.COLA_B_FRAMING_LENGTH;
    /**
     * With the default frame size, the ring buffer holds 10 × 65545 = 655450 bytes.
     */
    public static final int DEFAULT_MAX_NUMBER_OF_TELEGRAMS = 10;

    private final int maxFrameSize;
    private final IByteRingBuffer inputBuffer;
    /**
     * The full frame, framing included, waiting to be read, or null. fillBuf sets it only while it
     * is null, and read clears it once it has been copied out completely.
     */
    private ByteBuffer _detectedTelegram;
    /**
     * Set by the reader thread as it exits, so waiting readers return -1 instead of blocking.
     */
    private volatile boolean _inputEnded;
    /**
     * Scratch copy of the buffer head used for the header and checksum checks; guarded by locking
     * the array itself.
     */
    private final byte[] _tmpBuf; // size = maxFrameSize
    private final ITimeoutMonitor timeoutMonitor;
	private final static Logger LOG = Logger.getLogger(CoLaBFilterInputStream.class.getName());

	private final Thread inputThread;

    /**
     * Constructor for normal use with default frame size, number of telegrams
     * and timeout.
     */
    public CoLaBFilterInputStream(
            final InputStream lowerIn,
            final RawReceiveListenerSupport onReceiveListener) 
    {
        this(lowerIn, DEFAULT_MAX_FRAME_SIZE, DEFAULT_MAX_NUMBER_OF_TELEGRAMS, 
                new TimeoutMonitor(DEFAULT_TIMEOUT), onReceiveListener);
    }

    /**
     * Constructor for specific use cases.
     */
    CoLaBFilterInputStream(
            final InputStream lowerIn,
            final int maxFrameSize,
            final int maxNumberOfTelegrams,
            final ITimeoutMonitor timeoutMonitor,
            final RawReceiveListenerSupport onReceiveListener) 
    {
        super(lowerIn, onReceiveListener);
        this.maxFrameSize = maxFrameSize;
        _tmpBuf = new byte[maxFrameSize];
        inputBuffer = new AdaptiveByteRingBuffer(maxFrameSize * maxNumberOfTelegrams);
        _detectedTelegram = null;
        this.timeoutMonitor = timeoutMonitor; 
		// Started after every field is assigned, because run uses inputBuffer, maxFrameSize and
		// fillBuf right away.
		inputThread = new Thread(this);
		inputThread.start();        
    }


	
    
    /**
     * Reports the size of a pending telegram, or 0; a telegram that is still incomplete counts as
     * nothing.
     */
    public int available() throws IOException {
        // as in one thread always make sure that as much as possible data
        // have been handeled.        
        fillBuf();
        if (_detectedTelegram != null) return _detectedTelegram.getSize();
        return 0;
    }

	/**
	 * Waits on this stream's monitor until fillBuf, usually called from the reader thread,
	 * publishes a telegram.
	 */
	public int read(byte[] buf, final int offset, final int length) throws IOException {
        LOG.log(Level.FINE, "Entering read()");
		fillBuf();
		// Blocks until fillBuf publishes a telegram and calls notifyAll. An interrupt or the end of
		// the reader thread returns -1.
		synchronized(this)
		{
			while (_detectedTelegram == null)
			{
				if (_inputEnded) return -1;
				try {
					wait();
				}
				catch (InterruptedException e)
				{
					LOG.log(Level.FINE, "interrupted.");
					return -1;
				}
			}
		}
		// Example: a 14-byte telegram read with length 10 returns 10 and keeps the last 4 bytes as
		// the pending telegram for the next call.
		int ret = Math.min(length, _detectedTelegram.getSize());
		_detectedTelegram.copyInto(buf, 0, offset, ret);
		if (ret == _detectedTelegram.getSize())
		{
			RECYCLE_BIN.putObject(_detectedTelegram);
			_detectedTelegram = null;
		}
		else
		{
			//load rest
			final int restLen = (_detectedTelegram.getSize() - ret);

			final ByteBuffer restObject = (ByteBuffer) RECYCLE_BIN.getObject(restLen);
			restObject.append(_detectedTelegram, ret, restLen);
			final ByteBuffer oldBb = _detectedTelegram;
			_detectedTelegram = restObject; 
			RECYCLE_BIN.putObject(oldBb);
		}
		return ret;
	}

	/**
	 * Loops over the head of the ring buffer. It returns when the buffer is empty, when a telegram
	 * is already pending, or when more bytes are needed, in which case it starts the timeout
	 * monitor.
	 */
	private synchronized void fillBuf() throws IOException {

        try {

			//RESET buffer if timeout expired!
			if (timeoutMonitor.getState() == 2) {
				LOG.log(Level.FINE, "TimeoutMonitor has expired.");
				timeoutMonitor.stop();
				if (inputBuffer.getSize()>0) {
					inputBuffer.deallocate(1);
					gotoNextStartSequence();
				} 
			}
    
			while (true) {
				//Edge Case: buffer starts nit with STX -> delete data   
				if (inputBuffer.getSize() < CoLaUtil.COLA_B_FRAMING_LENGTH && inputBuffer.getSize() > 0) {
					// With 1 to 8 bytes buffered, resynchronise early if the first byte is not
					// STX, since no start field can begin there.
					final ByteBuffer tmpBb = (ByteBuffer) RECYCLE_BIN.getObject(CoLaUtil.INITIAL_BYTEBUFFER_CAPACITY);
					inputBuffer.peek(tmpBb, 0, 1);
					if (tmpBb.getByteAt(0) != CoLaUtil.BYTE_STX) {
						LOG.log(Level.FINER, "InputBuffer doesn't start with STX");
						gotoNextStartSequence();
					}
					RECYCLE_BIN.putObject(tmpBb);
				}

				//empty Buffer
        		if (inputBuffer.getSize() == 0) return;

				//a detected telegram has not been read yet
				if (_detectedTelegram != null) return;
				
				//not enough data to process telegram
				if (inputBuffer.getSize() < CoLaUtil.COLA_B_FRAMING_LENGTH) {
					LOG.log(Level.FINER, "Found just a few bytes -> starting TimeoutMonitor");
					// If the header is not completed before the monitor expires, the next fillBuf
					// discards this data.
					timeoutMonitor.start();
					return;
				}

				//extract header and check length of telegram
				final int andereTelLength;
				synchronized (_tmpBuf) {

					final ByteBuffer tmpBb = (ByteBuffer) RECYCLE_BIN.getObject(CoLaUtil.INITIAL_BYTEBUFFER_CAPACITY);
					// Copies up to maxFrameSize bytes of the head so the header, length and
					// checksum can be checked by index in _tmpBuf.
					getFirstBytesInBuffer(tmpBb, this.inputBuffer);
					tmpBb.copyInto(_tmpBuf, 0, 0, tmpBb.getSize());
					int lastPossInTmpBuf = tmpBb.getSize();

					// check START_FIELD
					if (!ByteArrayUtil.testEqual(_tmpBuf, CoLaUtil.START_FIELD, CoLaUtil.START_FIELD.length)) {
						// Not a start field: skip one byte, search for the next start field and
						// retry the loop.
						inputBuffer.deallocate(1);
						gotoNextStartSequence();
						continue;
					}

					//check Length-Field
					andereTelLength = CoLaUtil.parseColaBUnsigned(tmpBb, 4, 4);
					// The length was read from bytes 4 to 7 in big-endian order, e.g. 00 00 00 05
					// gives 5; a set top bit gives a negative int, which is handled below.
					RECYCLE_BIN.putObject(tmpBb);

					//not enough data for a complete telegram 
					if (andereTelLength > lastPossInTmpBuf - CoLaUtil.COLA_B_FRAMING_LENGTH) {
						// Example: length 5 needs 9 + 5 = 14 bytes; with 12 buffered, 5 > 12 - 9
						// holds, so fillBuf waits for more.
						if (LOG.isLoggable(Level.FINER)) LOG.log(Level.FINER, "Not enough bytes ({0}/{1}) -> starting TimeoutMonitor. {2} more available in InputStream.", new Object[]{new Integer(lastPossInTmpBuf), new Integer(andereTelLength), new Integer(in.available())});
						timeoutMonitor.start();
						return;
					}

					//protocol: length definiert und Wert valid
					if (andereTelLength < 0) { //vorzeichen?
						// A negative length always passes the size check above, so it is caught
						// here and treated as a bad header.
						inputBuffer.deallocate(1);
						gotoNextStartSequence();
						continue;
					}

					//protocol: check checksum
					int checksumIndex = CoLaUtil.COLA_B_TELEGRAM_HEADER.length + andereTelLength;
					// The checksum byte follows the payload: for length 5 it is at 8 + 5 = 13, the
					// last byte of the 14-byte frame.
					if (ByteArrayUtil.calculateChecksum(_tmpBuf, CoLaUtil.COLA_B_TELEGRAM_HEADER.length, andereTelLength) != _tmpBuf[checksumIndex]) {
						inputBuffer.deallocate(1);
						gotoNextStartSequence();
						continue;
					}
				}// synchronized
				
				//----------- Telegram found ---------
				final ByteBuffer tmpBb = (ByteBuffer) RECYCLE_BIN.getObject(CoLaUtil.INITIAL_BYTEBUFFER_CAPACITY);
				// Moves exactly one frame out of the ring buffer; any following bytes stay for the
				// next telegram.
				inputBuffer.peek(tmpBb, 0, CoLaUtil.COLA_B_FRAMING_LENGTH + andereTelLength);
				if (LOG.isLoggable(Level.FINER)) LOG.log(Level.FINER, "Telegram found with {0} bytes ", new Integer(tmpBb.getSize()));
				inputBuffer.deallocate(tmpBb.getSize());
				
				Assert.evalAssertion(this._detectedTelegram == null);
				this._detectedTelegram = tmpBb;
				
				// Wakes readers blocked in read. The next loop pass returns because a telegram is
				// now pending.
				notifyAll();
				
				
				//A complete telegram found and typically another one now starts in the input buffer.
				//Stop timeout.
				timeoutMonitor.stop();
				
			} // while 
		} 
        catch (RingBufferException rbe) {
            // Ring buffer failures reach callers as IOException carrying the original type and
            // message.
            throw new IOException(rbe.getClass().getName() + " : " + rbe.getMessage());
        }
    }



	/**
	 * True while bytes are buffered but no complete telegram has been published yet.
	 */
	public boolean isWaitingForData() {
		return (inputBuffer.getSize() > 0) && (this._detectedTelegram == null); 
	}    
    
    /**
     * Drops one byte at a time until the buffer begins with the start field. If 4 or fewer bytes
     * remain without a match, the whole buffer is cleared.
     */
    private void gotoNextStartSequence() throws RingBufferException
    {
    	final int initInputSize = this.inputBuffer.getSize(); 
		ByteBuffer bb = (ByteBuffer)RECYCLE_BIN.getObject(CoLaUtil.INITIAL_BYTEBUFFER_CAPACITY);
        while (this.inputBuffer.getSize() > CoLaUtil.START_FIELD.length)
        {
        	synchronized (_tmpBuf)
        	{
        		this.inputBuffer.peek(bb, 0, CoLaUtil.START_FIELD.length);
        		bb.copyInto(_tmpBuf, 0, 0, CoLaUtil.START_FIELD.length);
        		bb.reset();
        		if (ByteArrayUtil.testEqual(_tmpBuf, CoLaUtil.START_FIELD, CoLaUtil.START_FIELD.length)) 
        		{
        			// hit per Zufall
        			LOG.log(Level.FINEST, "Removed {0} bytes from input buffer. {1} bytes remaining", new Object[]{new Integer(initInputSize - this.inputBuffer.getSize()), new Integer(inputBuffer.getSize())});
        			RECYCLE_BIN.putObject(bb);
        			return;
        		}
        		this.inputBuffer.deallocate(1);
        	}
        }
        // No start sequence found: erase the entire contents of the buffer
        LOG.log(Level.FINEST, "Reset inputBuffer with about {0} bytes", new Integer(initInputSize));
        this.inputBuffer.reset();
        RECYCLE_BIN.putObject(bb);
    }
    
    
    
    private void getFirstBytesInBuffer(final ByteBuffer targetBuffer, final IByteRingBuffer inputBuffer) throws RingBufferException {
        inputBuffer.peek(targetBuffer, 0,  
                inputBuffer.getSize() < maxFrameSize ? inputBuffer.getSize() : maxFrameSize);
    }

	/**
	 * Reader thread body; it runs until the underlying stream reports end of stream or throws.
	 */
	public void run() {
		try {
			//Byte-Input-Schleife
			try {
				//int i: number of read bytes
				int i = 0;
				final byte[] readBuf = new byte[maxFrameSize];
				// Each read is capped at one frame and at the ring buffer's free space.
				while ( (i = in.read(readBuf, 0, Math.min(readBuf.length, inputBuffer.getMaxSize() - inputBuffer.getSize()))) != -1) 
				{
					if (LOG.isLoggable(Level.FINEST)) LOG.log(Level.FINEST, "read {0} bytes from in", new Integer(i));
					ByteBuffer bb = (ByteBuffer)RECYCLE_BIN.getObject(1);
					try {
						bb.append(readBuf, 0, i);
						inputBuffer.put(bb);
						onReceiveRaw(bb);
					} 
					catch (RingBufferException e) { 
						// A ring buffer failure becomes an unchecked exception that ends the
						// thread; other exceptions are only logged and reading goes on.
						throw new ArrayIndexOutOfBoundsException(e.getMessage()); 
					}
					catch (Exception e) {
						LOG.log(Level.SEVERE, "expected: {0}", e);
					}
					finally {
						RECYCLE_BIN.putObject(bb);
					}
					// Frames the new bytes at once, so a telegram is published without waiting for
					// a reader.
					fillBuf();
				}
				LOG.log(Level.FINE, "i == -1");
				
			} catch (IOException e) { LOG.log(Level.FINE, "{0}", e.getMessage()); }
		}
		finally {
			LOG.log(Level.FINE, "Leaving with {0} bytes in inputBuffer", new Integer(inputBuffer.getSize()));
			// Runs on every exit path, so blocked readers are released with -1.
			synchronized(this)
			{
				_inputEnded = true;
				notifyAll();
			}
		}
	}

	/**
	 * Closes the underlying stream, then interrupts the reader thread and waits for it to finish.
	 */
	public void close() throws IOException {
		super.close();
		try {
			inputThread.interrupt();
			inputThread.join();
		}
		catch (InterruptedException e)
		{
			LOG.log(Level.INFO, e.getMessage()+ " / " + e.getClass().getName());
		}
	} 
	
	
	
	
}
