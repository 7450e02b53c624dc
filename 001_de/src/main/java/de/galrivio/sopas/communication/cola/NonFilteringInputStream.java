/*
 * Turns received bytes into packets for ColaFilterInputStream without searching for frame
 * boundaries: whatever the ring buffer holds when findNextPacket runs becomes one packet. The base
 * class is given a maximum frame size of 256 KiB.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.IByteRingBuffer;
import de.galrivio.sopas.utils.timeout.ITimeoutObserver;

import java.io.InputStream;

/**
 * Filter input stream that passes the received data through without framing: every packet is
 * the data received so far.
 */
final class NonFilteringInputStream extends ColaFilterInputStream {

	/** The max. allowed size of a packet. */
	static final int DEFAULT_MAX_FRAME_SIZE = 256 * 1024;

	public NonFilteringInputStream(final InputStream in, final PacketConnectionListener rawReceiveListener,
			final IRxStateListener rxStateListener, final ITimeoutObserver timeoutObserver, final int fragmentationTimeout) {
		super(in, rawReceiveListener, rxStateListener, timeoutObserver, fragmentationTimeout, DEFAULT_MAX_FRAME_SIZE);
	}

	@Override
	protected void findNextPacket(final IByteRingBuffer rawData, final ByteBuffer dst) {
		// The size is read once so that peek and deallocate cover exactly the same count. With an
		// empty buffer that count is zero.
		final int l_len = rawData.getSize();
		rawData.peek(dst, 0, l_len);
		// The copied bytes are released, so the next call starts with new data only.
		rawData.deallocate(l_len);
	}
}
