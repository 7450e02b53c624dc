package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.IByteRingBuffer;
import de.galrivio.sopas.utils.recycling.RecycleBin;
import de.galrivio.sopas.utils.timeout.ITimeoutObserver;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class BlobFilterInputStream. <br>
 * <br>
 * Extracts blob telegrams (start field, length, payload, end field) from the raw input data.
 * 
 */
final class BlobFilterInputStream extends ColaFilterInputStream {
	
	private static final Logger LOG = Logger.getLogger(BlobFilterInputStream.class.getName());
	
	private static final RecycleBin RECYCLE_BIN = RecycleBin.getInstance(0);

	private static final byte[] BLOB_STARTFIELD = {2,2,2,2};
	private static final byte[] BLOB_ENDFIELD = {'E'};
	
	/**
	 * Telegram layout: 4 start bytes, 4 length bytes, payload, 1 end byte. That makes the header 8
	 * bytes and the overhead 9.
	 */
	private static final int TELEGRAM_HEADER_LENGTH = BLOB_STARTFIELD.length + 4;
	private static final int TELEGRAM_FOOTER_LENGTH = BLOB_ENDFIELD.length;
	/**
	 * Parsing starts only once 8 + 2 + 1 = 11 bytes are buffered, so shorter data always waits for
	 * more input. The default max frame size is 13 * 1024 * 1024 + 11 = 13,631,499 bytes.
	 */
	private static final int MIN_PACKET_LENGTH = TELEGRAM_HEADER_LENGTH + 2 + TELEGRAM_FOOTER_LENGTH;
	
	/** The max. allowed size of a packet (e.g. regarding memory consumption). */
	static final int DEFAULT_MAX_FRAME_SIZE = 1024 * 1024 * 13 + MIN_PACKET_LENGTH;
	

	// ---------------------------------------------------------------------------------------------
	// c'tors
	// ---------------------------------------------------------------------------------------------

	/**
	 * @param in
	 * @param rawReceiveListener
	 * @param rxStateListener
	 * @param timeoutObserver
	 */
	public BlobFilterInputStream(InputStream in, PacketConnectionListener rawReceiveListener,
                                 IRxStateListener rxStateListener, ITimeoutObserver timeoutObserver, int fragmentationTimeout) {
		this(in, rawReceiveListener, rxStateListener, timeoutObserver, fragmentationTimeout, DEFAULT_MAX_FRAME_SIZE);
	}
	
	/**
	 * @param in
	 * @param rawReceiveListener
	 * @param rxStateListener
	 * @param timeoutObserver
	 * @param maxFrameSize
	 */
	BlobFilterInputStream(InputStream in, PacketConnectionListener rawReceiveListener, IRxStateListener rxStateListener,
                          ITimeoutObserver timeoutObserver, int fragmentationTimeout, int maxFrameSize) {
		super(in, rawReceiveListener, rxStateListener, timeoutObserver, fragmentationTimeout, maxFrameSize);
	}
	
	/**
	 * @see de.galrivio.sopas.communication.cola.ColaFilterInputStream#findNextPacket(de.galrivio.sopas.utils.IByteRingBuffer, de.galrivio.sopas.utils.ByteBuffer)
	 */
	@Override
	protected void findNextPacket(IByteRingBuffer rawData, ByteBuffer dst) {
		// Each call either moves exactly one telegram to dst or returns. It returns when fewer
		// than 11 bytes remain or when the telegram at the front is still incomplete.
		while(true) {
			// do we have the minimum amount of data, or more?
			if(rawData.getSize() >= MIN_PACKET_LENGTH) {
				// does the candidate start with a valid start field?
				if(!startsWithValidHeader(rawData)) {
					// Resynchronise by discarding one byte at a time until the buffer starts with
					// the start field.
					dropInvalidData(rawData, 1);
					continue;
				}

				// create copy of data, encapsulated in ByteBuffers
				ByteBuffer l_header = (ByteBuffer)RECYCLE_BIN.getObject();
				ByteBuffer l_userData = (ByteBuffer)RECYCLE_BIN.getObject();
				ByteBuffer l_footer = (ByteBuffer)RECYCLE_BIN.getObject();
				try {
					//Header
					rawData.peek(l_header, 0, TELEGRAM_HEADER_LENGTH);
					//Get Payload Length
					int l_userDataLength = CoLaUtil.parseColaBUnsigned(l_header, BLOB_STARTFIELD.length, TELEGRAM_HEADER_LENGTH - BLOB_STARTFIELD.length);
					//Total Telegram Length
					int l_telegramLength = TELEGRAM_HEADER_LENGTH + l_userDataLength + TELEGRAM_FOOTER_LENGTH;
					
					//Check Telegram Size
					if(l_telegramLength > getMaxFrameSize() || l_telegramLength < TELEGRAM_HEADER_LENGTH + TELEGRAM_FOOTER_LENGTH) {
						dropInvalidData(rawData, 1);
						continue;
					}
					
					//Is the complete telegram available?
					if(l_telegramLength > rawData.getSize()) {
						// Nothing is consumed, so the next call parses this header again once more
						// bytes have arrived.
						return;
					}
					
					//Read Payload
					rawData.peek(l_userData, TELEGRAM_HEADER_LENGTH, l_userDataLength);
					//Read Footer
					rawData.peek(l_footer, TELEGRAM_HEADER_LENGTH + l_userDataLength, TELEGRAM_FOOTER_LENGTH);
					
					//Check Footer
					if(l_footer.getByteAt(0) != BLOB_ENDFIELD[0]) {
						// The start field matched by chance, so shift by one byte and search
						// again.
						dropInvalidData(rawData, 1);
						continue;
					}

					// copy valid answer packet to dst
					dst.append(l_header);
					dst.append(l_userData);
					dst.append(l_footer);
					
					// remove answer packet from rawData
					rawData.deallocate(TELEGRAM_HEADER_LENGTH + l_userDataLength + TELEGRAM_FOOTER_LENGTH);

					if(LOG.isLoggable(Level.FINER)) {
						LOG.log(Level.FINER, "Found packet: " + dst);
					}
					return;
				} finally {
					// This also runs on continue and return, so every loop pass gives back its
					// three buffers.
					RECYCLE_BIN.putObject(l_header);
					RECYCLE_BIN.putObject(l_userData);
					RECYCLE_BIN.putObject(l_footer);
				}
			}
			else {
				// no more data
				break;
			}
		}
		
	}

	/**
	 * Tests whether the given buffer b starts with a valid start field.
	 * 
	 * @param b
	 * @return true, if b starts with a valid start field, false otherwise
	 */
	private static boolean startsWithValidHeader(IByteRingBuffer b) {
		ByteBuffer l_buf = (ByteBuffer)RECYCLE_BIN.getObject();
		try {
			b.peek(l_buf, 0, BLOB_STARTFIELD.length);
			
			for(int i=0; i<BLOB_STARTFIELD.length; i++) {
				if(l_buf.getByteAt(i) != BLOB_STARTFIELD[i]) return false;
			}

			return true;
		} finally {
			RECYCLE_BIN.putObject(l_buf);
		}
	}

}
