/*
 * Extracts CoLa A frames from buffered raw input. It finds an STX byte followed by an ETX byte and
 * moves the bytes from one to the other, both included, into the destination buffer. Bytes in
 * front of the usable STX are discarded through dropInvalidData. The stream itself and the frame
 * size limit are passed on to ColaFilterInputStream.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.IByteRingBuffer;
import de.galrivio.sopas.utils.timeout.ITimeoutObserver;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

final class CoLaAFilterInputStream extends ColaFilterInputStream {

	private static final Logger LOG = Logger.getLogger(CoLaAFilterInputStream.class.getName());

	static final int DEFAULT_MAX_FRAME_SIZE = 256 * 1024 + CoLaUtil.COLA_B_FRAMING_LENGTH; // total
																							// size
																							// restriction
																							// to
																							// 256kb

	/**
	 * use a small portion of bytes to local copy of buffer to find the STX and ETX pair
	 */
	private static final int PORTION = 256;

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 * 
	 */
	public CoLaAFilterInputStream(final InputStream in, final PacketConnectionListener rawReceiveListener, final IRxStateListener rxStateListener, final ITimeoutObserver timeoutObserver, final int fragmentationTimeout) {
		this(in, rawReceiveListener, rxStateListener, timeoutObserver, fragmentationTimeout, DEFAULT_MAX_FRAME_SIZE);
	}

	CoLaAFilterInputStream(final InputStream in, final PacketConnectionListener rawReceiveListener, final IRxStateListener rxStateListener, final ITimeoutObserver timeoutObserver, final int fragmentationTimeout, final int maxFrameSize) {
		super(in, rawReceiveListener, rxStateListener, timeoutObserver, fragmentationTimeout, maxFrameSize);
	}

	@Override
	protected void findNextPacket(final IByteRingBuffer rawData, final ByteBuffer dst) {
		int l_stxPos = -1;
		int l_etxPos = -1;
		final int l_rawDataSize = rawData.getSize();
		// Scratch window refilled from the ring buffer every PORTION bytes, so the scan reads it
		// with i % PORTION instead of peeking one byte at a time.
		final byte[] l_tmp = new byte[PORTION];
		for (int i = 0; i < l_rawDataSize; ++i) {
			if (i % PORTION == 0) {
				// copy next portion bytes
				final ByteBuffer l_buf = new ByteBuffer();
				final int l_len = Math.min(PORTION, l_rawDataSize - i);
				rawData.peek(l_buf, i, l_len);
				l_buf.copyInto(l_tmp, 0, 0, l_len);
			}
			// The latest STX and the latest ETX are both kept, and the scan stops at the first
			// point where an STX lies before an ETX. Example: the bytes 02 41 02 42 03 give STX 2
			// and ETX 4.
			if (l_tmp[i % PORTION] == 2) { // 2 = STX
				l_stxPos = i;
			} else if (l_tmp[i % PORTION] == 3) { // 3 = ETX
				l_etxPos = i;
			}
			if (l_stxPos != -1 && l_etxPos != -1 && l_stxPos < l_etxPos) {
				// we found a packet
				break;
			}
		}

		if (l_stxPos == -1) {
			// data without STX is invalid
			dropInvalidData(rawData, l_rawDataSize);
		} else {
			// forward STX detection (if any)
			if (l_stxPos > 0) {
				dropInvalidData(rawData, l_stxPos);
			}
			// If there is an STX but no ETX after it, only the leading bytes are dropped and the
			// partial frame stays buffered for the next call. In the example, the two leading
			// bytes are dropped, the frame then starts at offset 0, and its length is 4 - 2 + 1 =
			// 3.
			if (l_etxPos > l_stxPos) {
				// copy packet to destination buffer
				final int l_len = l_etxPos - l_stxPos + 1;
				rawData.peek(dst, 0, l_len);
				rawData.deallocate(l_len);
				if (LOG.isLoggable(Level.FINER)) {
					LOG.log(Level.FINER, new StringBuilder("Found packet: ").append(dst).toString());
				}
			}
		}
	}
}
