/*
 * Splits outgoing blobs into fragments and passes each to a lower packet connection. Each fragment
 * is a 7-byte header, then up to FRAGMENT_SIZE payload bytes, then a checksum. The header holds a
 * 2-byte packet number, a 2-byte fragment number, a 2-byte payload length and a 1-byte flags
 * field. Fragments from the lower connection arrive through PacketListener, are reassembled by
 * packet number and fragment number, and go to this object's listeners once a fragment with the
 * last flag arrives. connect registers the inner listeners on the lower connection before
 * connecting it, and disconnect removes them afterwards. The reassembly state is changed only from
 * that receive callback, without a lock.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.Random;

/**
 * Implements the Fragmented Blob Protocol. It decorates an {@link IPacketConnection}:
 * outgoing packets are split into fragments, incoming fragments are reassembled into packets.
 * 
 */
final class FragmentedBlobConnection implements IPacketConnection {

	/**
	 * Manages error listeners.
	 */
	private final ErrorListenerSupport m_errorListenerSupport;
	/**
	 * Manages packet connection listeners.
	 */
	private final PacketConnectionListenerSupport m_packetConnectionListenerSupport;
	/**
	 * handles packet telegrams from the layer below 
	 */
	private final PacketListener m_packetListener;
	/**
	 * handles error information from the layer below
	 */
	private final IErrorListener m_errorListener;
	/**
	 * fragment header packet number field size
	 */
	private static final int PCKNR_SIZE = 2;
	/**
	 * fragment header fragment number size
	 */
	private static final int FRGNR_SIZE = 2;
	/**
	 * field size for length of user data
	 */
	private static final int LEN_SIZE = 2;
	/**
	 * bitmask: last fragment flag in the fragment header (1 byte)
	 */
	private static final byte LEN_FLAG = 0x01;
	/**
	 * buffer for reconstructing a full blob from many sent fragments
	 */
	private final ByteBuffer m_receiveBuffer;
	/**
	 * application data size per fragment
	 */
	private final int m_iTUSize;
	/**
	 * keeps track of the fragmentation level of the current {@link #m_receiveBuffer}; this is required for fragment ordering
	 */
	private int m_fragmentCounter;
	/**
	 * identifier of the blob that is currently received
	 */
	private int m_blobID;
	/**
	 * ID of the last dispatched blob; fragments of this blob are not reassembled
	 */
	private int m_lastThrownBlobID = -1;
	/**
	 * the underlying connection to the medium
	 */
	private final IPacketConnection m_packetConnection;
	/**
	 * packet number of the received fragment
	 */
	private final ByteBuffer m_pckNrs;
	/**
	 * fragment number of the received fragment
	 */
	private final ByteBuffer m_frgNr;
	/**
	 * length of user data of the received fragment
	 */
	private final ByteBuffer m_len;
	/**
	 * generates pseudo random packet numbers for outgoing blobs
	 */
	private final Random m_random = new Random();


	/**
	 * Constructor needs to know the connection instance to the medium and the connection configuration information containing the fragment size.
	 */
	FragmentedBlobConnection( final IPacketConnection connection, final ConnectInfo connectInfo) {
		Assert.evalAssertion(connection != null);
		m_packetConnection = connection;

		Assert.evalAssertion(connectInfo != null);
		Assert.evalAssertion(connectInfo.containsKey("FRAGMENT_SIZE"));
		// FRAGMENT_SIZE is both the payload size per outgoing fragment and the largest accepted
		// incoming payload. For example, "100" splits a 250-byte blob into 100, 100 and 50 bytes.
		m_iTUSize = Integer.parseInt( (String) connectInfo.get("FRAGMENT_SIZE") );

		m_errorListenerSupport = new ErrorListenerSupport();
		m_packetConnectionListenerSupport = new PacketConnectionListenerSupport();
		m_errorListener = new ErrorListener();
		m_packetListener = new PacketListener();

		m_receiveBuffer = new ByteBuffer();
		// reset touches only the receive state, so it can run before the header scratch buffers
		// are created.
		reset();

		// These scratch buffers are reused for every received fragment and reset before each fill.
		m_pckNrs = new ByteBuffer(PCKNR_SIZE);
		m_frgNr = new ByteBuffer(FRGNR_SIZE);
		m_len = new ByteBuffer(LEN_SIZE);
	}


	/**
	 * -1 in both fields means no blob is in progress. m_lastThrownBlobID is deliberately kept, so
	 * fragments of an already delivered blob remain ignored.
	 */
	private void reset() {
		m_receiveBuffer.reset();
		m_fragmentCounter = -1;
		m_blobID = -1;
	}


	/**
	 * reassembles a new received fragment
	 */
	private void receiveFragment( final ByteBuffer packet) {
		// 7 is the header size, 2+2+2+1. Shorter packets are reported to the error listeners and
		// dropped.
		if (packet.getSize() < 7) {
			m_errorListenerSupport.onError(new StringBuilder()
				.append("Fragment header incomplete, size: ")
				.append(packet.getSize())
				.toString(), null);
			return;
		}
		// Flags byte at offset 6, of which only bit 0, the last-fragment flag, is used.
		final byte l_flags = packet.getByteAt(6);

		m_pckNrs.reset();
		// Offsets 0, 2 and 4 match the header layout that sendPacket writes.
		m_pckNrs.append(packet, 0, PCKNR_SIZE);
		m_frgNr.reset();
		m_frgNr.append(packet, 2, FRGNR_SIZE);
		m_len.reset();
		m_len.append(packet, 4, LEN_SIZE);

		// calculate the payload length
		final ByteBuffer l_lengthBuffer = new ByteBuffer(m_len.getSize());
		// The two length bytes are copied into a fresh buffer and decoded with
		// ByteArrayUtil.arrayToInt, the same helper used for the packet and fragment numbers.
		final int l_dataLength = ByteArrayUtil.arrayToInt( l_lengthBuffer.append(m_len), 0, LEN_SIZE);
		// The length must fit both the fragment size and the bytes after the header. For example,
		// a 20-byte packet allows at most 13. Bytes past the payload, including the checksum
		// sendPacket appends, are not read here.
		if (l_dataLength < 0 || l_dataLength > m_iTUSize || packet.getSize() - 7 < l_dataLength) {
			m_errorListenerSupport.onError(new StringBuilder()
				.append("Invalid fragment length: ")
				.append(l_dataLength)
				.toString(), null);
			return;
		}
		final ByteBuffer l_dataBuffer = new ByteBuffer(l_dataLength);
		/* the result always starts after all header data == 7 Bytes */
		l_dataBuffer.append(packet, 7, l_dataLength);
		
		
		int l_packetNumber = getPckNr(m_pckNrs);

		// A different packet number while a blob is in progress discards the partial data and
		// starts a new blob with this fragment.
		if (m_blobID != -1 && m_blobID != l_packetNumber) {
			// new blob fragment started
			reset();
			m_blobID = l_packetNumber;
			// Fragments carrying the number of the last delivered blob, whether duplicates or late
			// arrivals, set m_blobID but are never appended.
			if (m_lastThrownBlobID != m_blobID) {
				reassemble(getFrgNr(m_frgNr), isFin(l_flags), l_dataBuffer);
			}
		} else if (m_blobID == -1 && m_fragmentCounter == -1) {
			// first fragment is received
			m_blobID = l_packetNumber;
			if (m_lastThrownBlobID != m_blobID) {
				reassemble(getFrgNr(m_frgNr), isFin(l_flags), l_dataBuffer);
			}
		} else if (m_blobID != -1 && m_blobID == l_packetNumber) {
			// another fragment of the same blob received
			if (m_lastThrownBlobID != m_blobID) {
				// Continuation of the current blob, still skipped if that blob was already
				// delivered.
				reassemble(getFrgNr(m_frgNr), isFin(l_flags), l_dataBuffer);
			}
		} else {
			// invalid combination
			Assert.evalAssertion(false);
		}
	}


	private void reassemble( final int frgNr, final boolean fin, final ByteBuffer data) {
		// For example, with counter 2, fragments numbered 2 or lower are dropped as duplicates or
		// out of order.
		if (frgNr <= m_fragmentCounter) {
			// duplicated or outdated fragment
			return;
		}
		if (frgNr != m_fragmentCounter + 1) {
			// fragments are missing
			final int l_difference = frgNr - m_fragmentCounter - 1;
			for (int j = 0; j < l_difference; j++) {
				// dummy data
				for (int i = 0; i < m_iTUSize; i++) {
					m_receiveBuffer.append( (byte) 0xFF);
				}
			}

			m_receiveBuffer.append(data);
			m_fragmentCounter = frgNr;
		} else {
			// no fragment missing by now. the blob still consists of correct fragments
			m_receiveBuffer.append(data);
			// Also moves from -1 to 0 when fragment 0 starts a blob.
			m_fragmentCounter++;
		}

		if (fin) {
			// end of the blob fragment
			m_packetConnectionListenerSupport.receivingPacket(m_receiveBuffer);
			// Remembered so that stray fragments of this blob are not reassembled a second time.
			m_lastThrownBlobID = m_blobID;
			reset();
		}
	}


	private int getPckNr( final ByteBuffer pckNr) {
		return ByteArrayUtil.arrayToInt(pckNr, 0, PCKNR_SIZE);
	}


	private int getFrgNr( final ByteBuffer frgNr) {
		return ByteArrayUtil.arrayToInt(frgNr, 0, FRGNR_SIZE);
	}


	private boolean isFin( final byte fin) {
		// Only bit 0 counts: flags 0x03 give true, while 0x02 give false.
		if ( (fin & LEN_FLAG) == LEN_FLAG) {
			// last fragment flag set
			return true;
		}
		return false;
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IPacketSender#addPacketConnectionListener(de.galrivio.sopas.communication.cola.PacketConnectionListener)
	 */
	@Override
	public void addPacketConnectionListener( final PacketConnectionListener listener) {
		m_packetConnectionListenerSupport.addListener(listener);
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IPacketSender#removePacketConnectionListener(de.galrivio.sopas.communication.cola.PacketConnectionListener)
	 */
	@Override
	public void removePacketConnectionListener( final PacketConnectionListener listener) {
		m_packetConnectionListenerSupport.removeListener(listener);
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IPacketConnection#addPacketListener(de.galrivio.sopas.communication.cola.IPacketListener)
	 */
	@Override
	public void addPacketListener( final IPacketListener packetListener) {
		m_packetConnectionListenerSupport.addPacketListener(packetListener);
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IPacketConnection#addPacketSendListener(de.galrivio.sopas.communication.cola.IPacketSendListener)
	 */
	@Override
	public void addPacketSendListener( final IPacketSendListener packetListener) {
		m_packetConnectionListenerSupport.addPacketSendListener(packetListener);
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IPacketConnection#addRawReceiveListener(de.galrivio.sopas.communication.cola.IRawReceiveListener)
	 */
	@Override
	public void addRawReceiveListener( final IRawReceiveListener packetListener) {
		m_packetConnectionListenerSupport.addRawReceiveListener(packetListener);
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IPacketConnection#removePacketListener(de.galrivio.sopas.communication.cola.IPacketListener)
	 */
	@Override
	public void removePacketListener( final IPacketListener packetListener) {
		m_packetConnectionListenerSupport.removePacketListener(packetListener);
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IPacketConnection#removePacketSendListener(de.galrivio.sopas.communication.cola.IPacketSendListener)
	 */
	@Override
	public void removePacketSendListener( final IPacketSendListener packetListener) {
		m_packetConnectionListenerSupport.removePacketSendListener(packetListener);
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IPacketConnection#removeRawReceiveListener(de.galrivio.sopas.communication.cola.IRawReceiveListener)
	 */
	@Override
	public void removeRawReceiveListener( final IRawReceiveListener packetListener) {
		m_packetConnectionListenerSupport.removeRawReceiveListener(packetListener);
	}


	/**
	 * Sends a Blob. It is split into fragments of at most {@link #m_iTUSize} bytes of payload.
	 * 
	 */
	@Override
	public void sendPacket( final ByteBuffer packet) throws IOException {
		// All fragments of one blob share a random packet number.
		final byte[] l_pckNr = new byte[PCKNR_SIZE];
		// All fragments of one blob share this random 2-byte number. The receiver uses a change in
		// it to detect that a new blob has started.
		m_random.nextBytes(l_pckNr);
		int l_frgNr = 0;
		final int l_dataLength = packet.getSize(); // The absolute size of the blob
		// An empty blob sends no fragment at all, so the receiver never sees it.
		for (int i = 0; i < l_dataLength; i += m_iTUSize) {
			final ByteBuffer l_send = new ByteBuffer();
			final ByteBuffer l_payload = new ByteBuffer();
			l_payload.append(packet, i, Math.min(m_iTUSize, l_dataLength - i) );
			l_send.append(l_pckNr);
			// The fragment number and payload length are each written in PCKNR_SIZE bytes, which
			// equals FRGNR_SIZE and LEN_SIZE.
			l_send.append(ByteArrayUtil.longToArray(l_frgNr, PCKNR_SIZE) );
			l_send.append(ByteArrayUtil.longToArray(l_payload.getSize(), PCKNR_SIZE) );
			// check, if this is the last fragment
			l_send.append( (byte) ( (i + m_iTUSize) >= l_dataLength ? 1 : 0) );
			l_send.append(l_payload);
			l_send.append(l_payload.getChecksum() );
			// Fragments are sent one at a time. An IOException stops the loop with the earlier
			// fragments already sent.
			m_packetConnection.sendPacket(l_send);
			l_frgNr++;
		}
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IErrorAble#addErrorListener(de.galrivio.sopas.communication.cola.IErrorListener)
	 */
	@Override
	public void addErrorListener( final IErrorListener listener) {
		m_errorListenerSupport.addListener(listener);
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IErrorAble#removeErrorListener(de.galrivio.sopas.communication.cola.IErrorListener)
	 */
	@Override
	public void removeErrorListener( final IErrorListener listener) {
		m_errorListenerSupport.removeListener(listener);
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IConnectable#connect()
	 */
	@Override
	public void connect() throws IOException {
		// Listeners are attached before connecting, so nothing delivered during connect is missed.
		m_packetConnection.addPacketConnectionListener(m_packetListener);
		m_packetConnection.addErrorListener(m_errorListener);
		m_packetConnection.connect();
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IConnectable#disconnect()
	 */
	@Override
	public void disconnect() throws IOException {
		m_packetConnection.disconnect();
		// Listeners are detached only after the lower disconnect returns. If that call throws,
		// they stay registered.
		m_packetConnection.removePacketConnectionListener(m_packetListener);
		m_packetConnection.removeErrorListener(m_errorListener);
	}


	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IConnectable#isConnected()
	 */
	@Override
	public boolean isConnected() {
		return m_packetConnection.isConnected();
	}

	private final class PacketListener extends PacketConnectionListener {

		@Override
		public void receivingPacket( final ByteBuffer packet) {
			// Raw listeners see every fragment unchanged, header included, before reassembly or
			// any validation.
			m_packetConnectionListenerSupport.receivingRawData(packet);
			receiveFragment(packet);
		}
	}

	private class ErrorListener implements IErrorListener {

		@Override
		public void onError( final String error, final Throwable t) {
			// Lower-layer errors go to the same listeners that receive this layer's fragment
			// header and length errors.
			m_errorListenerSupport.onError(error, t);
		}
	}

}
