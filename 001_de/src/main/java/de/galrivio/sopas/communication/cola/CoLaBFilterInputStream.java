/*
 * Extracts length-prefixed CoLa B frames from buffered raw input. Each attempt checks the start
 * field, reads the user-data length from the header, waits until the whole telegram is buffered,
 * and then verifies the trailing checksum byte. Any failed check drops a single byte and retries,
 * so the scan resyncs one byte at a time. A verified frame is appended to the destination and
 * removed from the ring buffer, and at most one frame is delivered per call.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.IByteRingBuffer;
import de.galrivio.sopas.utils.timeout.ITimeoutObserver;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

final class CoLaBFilterInputStream extends ColaFilterInputStream {

	private static final Logger LOG = Logger.getLogger(CoLaBFilterInputStream.class.getName());

	// large telegram with application data (2^20)
	static final int DEFAULT_MAX_FRAME_SIZE = 1024 * 1024 + CoLaUtil.COLA_B_FRAMING_LENGTH;

	/**
	 * <p>
	 * Constructor.
	 * </p>
	 * 
	 */
	public CoLaBFilterInputStream(final InputStream in,
			final PacketConnectionListener rawReceiveListener,
			final IRxStateListener rxStateListener,
			final ITimeoutObserver timeoutObserver,
			final int fragmentationTimeout) {
		this(in, rawReceiveListener, rxStateListener, timeoutObserver, fragmentationTimeout, DEFAULT_MAX_FRAME_SIZE);
	}

	CoLaBFilterInputStream(final InputStream in,
			final PacketConnectionListener rawReceiveListener,
			final IRxStateListener rxStateListener,
			final ITimeoutObserver timeoutObserver,
			final int fragmentationTimeout,
			final int maxFrameSize) {
		super(in, rawReceiveListener, rxStateListener, timeoutObserver,
				fragmentationTimeout, maxFrameSize);
	}

	@Override
	protected void findNextPacket(final IByteRingBuffer rawData, final ByteBuffer dst) {
		// Fewer bytes than the framing length cannot hold a telegram, so the method returns and
		// waits for more input.
		while (rawData.getSize() >= CoLaUtil.COLA_B_FRAMING_LENGTH) {
			if (!startsWithValidHeader(rawData)) {
				dropInvalidData(rawData, 1);
				continue;
			}

			final ByteBuffer l_header = new ByteBuffer();
			final ByteBuffer l_userData = new ByteBuffer();
			final ByteBuffer l_checksum = new ByteBuffer();

			rawData.peek(l_header, 0, CoLaUtil.COLA_B_TELEGRAM_HEADER.length);

			// The length field is the part of the header that follows the start field.
			final int l_userDataLength = CoLaUtil.parseColaBUnsigned(l_header, CoLaUtil.START_FIELD.length,
					CoLaUtil.COLA_B_TELEGRAM_HEADER.length - CoLaUtil.START_FIELD.length);

			final int l_telegramLength = CoLaUtil.COLA_B_FRAMING_LENGTH + l_userDataLength;
			// Rejects lengths beyond the configured maximum frame size, and lengths that would
			// make the total smaller than the framing length.
			if (l_telegramLength > getMaxFrameSize() || l_telegramLength < CoLaUtil.COLA_B_FRAMING_LENGTH) {
				// ups. something is wrong.
				dropInvalidData(rawData, 1);
				continue;
			}
			
			// Returns without dropping anything, so the partial telegram is tried again once more
			// bytes arrive.
			if (l_telegramLength > rawData.getSize()) {
				// the packet is not complete yet
				return;
			}

			rawData.peek(l_userData, CoLaUtil.COLA_B_TELEGRAM_HEADER.length, l_userDataLength);
			// The single checksum byte follows the user data. With a 10-byte user data field it is
			// peeked at offset header length + 10.
			rawData.peek(l_checksum, CoLaUtil.COLA_B_TELEGRAM_HEADER.length + l_userDataLength, 1);

			if (l_checksum.getByteAt(0) != l_userData.getChecksum()) {
				// false-positive
				dropInvalidData(rawData, 1);
				continue;
			}

			dst.append(l_header);
			dst.append(l_userData);
			dst.append(l_checksum);

			rawData.deallocate(CoLaUtil.COLA_B_FRAMING_LENGTH + l_userDataLength);
			
			if (LOG.isLoggable(Level.FINER)) {
				LOG.log(Level.FINER, new StringBuilder("Found packet: ").append(dst).toString());
			}
			return;
		}
	}

	/**
	 * Checks if the provided ring buffer have a valid start of a cola B telegram, this means if the
	 * Start field contains just the start field bytes
	 * 
	 * @param b the buffer to check
	 * @return <code>true</code> if the buffer starts with a valid cola B telegram header,
	 *         <code>false</code> else.
	 */
	private static boolean startsWithValidHeader(final IByteRingBuffer b) {
		// Precondition: at least the start field must be buffered before it is compared byte for
		// byte.
		Assert.evalAssertion(b.getSize() >= CoLaUtil.START_FIELD.length);
		final ByteBuffer l_buf = new ByteBuffer();
		b.peek(l_buf, 0, CoLaUtil.START_FIELD.length);
		for (int i = 0; i < CoLaUtil.START_FIELD.length; ++i) {
			if (l_buf.getByteAt(i) != CoLaUtil.START_FIELD[i]) {
				return false;
			}
		}
		return true;
	}
}
