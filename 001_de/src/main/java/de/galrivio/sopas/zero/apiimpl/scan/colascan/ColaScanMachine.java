/*
 * Turns a packet connection into a telegram channel for CoLa scans. Outgoing
 * ColaScanEthernetTelegram objects are encoded as a header plus data and sent as one packet.
 * Incoming packets reach the inner PacketListener, which checks their length, decodes the same
 * header and passes the telegram to every registered IColaScanListener. Connection errors are
 * relayed through the inner ErrorListener to this machine's own error listeners. connect must run
 * before sending, because sendColaScanTelegram throws while the packet connection reports that it
 * is not connected.
 */
package de.galrivio.sopas.zero.apiimpl.scan.colascan;

import de.galrivio.sopas.communication.cola.ErrorListenerSupport;
import de.galrivio.sopas.communication.cola.IErrorListener;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

final class ColaScanMachine implements IColaScanConnection {

	private static final Logger LOG = Logger.getLogger(ColaScanMachine.class.getName());

	/**
	 * Length 14
	 * <ul>
	 * <li>command byte (1 byte)</li>
	 * <li>isBroadcast (1 byte)</li>
	 * <li>length (2 bytes)</li>
	 * <li>mac address (6 bytes)</li>
	 * <li>sopas packet id (4 bytes)</li>
	 * </ul>
	 */
	private static final int SOPASSCAN_TELEGRAM_MINIMUM_LENGTH = 14;

	/**
	 * Offset of the telegram data: the header fields above followed by two
	 * further bytes.
	 */
	private static final int SOPASSCAN_TELEGRAM_DATA_OFFSET = 16;

	private final IPacketConnection m_packetConnection;

	private final ErrorListenerSupport m_errorListenerSupport;

	private final ColaScanTelegramListenerSupport m_autoIPGramListenerSupport;

	private final PacketListener m_connectionPacketListener;

	private final ErrorListener m_connectionErrorListener;

	/**
	 * Forwards errors from the packet connection to the listeners registered on this machine
	 * through addErrorListener.
	 */
	private final class ErrorListener implements IErrorListener {

		@Override
		public void onError(String error, Throwable t) {
			m_errorListenerSupport.onError(error, t);
		}
	}

	private final class PacketListener extends PacketConnectionListener {

		@Override
		public void receivingPacket(ByteBuffer packet) {
			// Packets shorter than the fixed header are logged and dropped, and no listener is
			// notified.
			if (packet.getSize() < SOPASSCAN_TELEGRAM_MINIMUM_LENGTH) {
				LOG.log(Level.WARNING, "Packet too short: " + packet);
				return;
			} else {
				final byte l_command = (byte) (ByteArrayUtil.arrayToLong(packet, 0, 1));
				
				final byte l_isBroadcastByte = (byte) (ByteArrayUtil.arrayToLong(packet, 1, 1));
				final boolean l_isBroadcast = (l_isBroadcastByte != 0 ? true : false);
				
				// The length field occupies bytes 2 and 3 and is masked to the range 0 to 65535.
				final int l_dataLength = (int) (ByteArrayUtil.arrayToLong(packet, 2, 2) & 0xFFFF);

				// Data starts at offset 16, two bytes after the 14-byte header. A telegram
				// declaring 10 data bytes therefore needs at least 26 bytes, and a 14- or 15-byte
				// packet with length 0 is also rejected here.
				if (packet.getSize() < SOPASSCAN_TELEGRAM_DATA_OFFSET + l_dataLength) {
					LOG.log(Level.WARNING, "Data length doesn't match: " + packet);
					return;
				} else {
					final byte[] l_macAddress = new byte[6];
					// Bytes 4 to 9 hold the MAC address and bytes 10 to 13 hold the telegram ID.
					packet.copyInto(l_macAddress, 4, 0, 6);
					final int l_teleID = (int) (ByteArrayUtil.arrayToLong(packet, 10, 4));

					// Only the declared number of data bytes is copied, so any trailing bytes
					// beyond it are ignored.
					final byte[] l_dataBytes = new byte[l_dataLength];
					packet.copyInto(l_dataBytes, SOPASSCAN_TELEGRAM_DATA_OFFSET, 0, l_dataLength);
					final ByteBuffer l_data = new ByteBuffer();
					l_data.append(l_dataBytes);
					final ColaScanEthernetTelegram l_telegram = new ColaScanEthernetTelegram(l_command, new MacAddress(l_macAddress), l_teleID, l_data, l_isBroadcast);
					LOG.log(Level.FINE, ">> " + l_telegram + "\n");
					// Listeners run on the thread that delivered the packet, before this method
					// returns.
					m_autoIPGramListenerSupport.onReceive(l_telegram);
				}
			}
		}
	}

	/**
	 * Constructor.
	 * 
	 * @param packetConnection
	 *            packet connection; != null.
	 */
	public ColaScanMachine(final IPacketConnection packetConnection) {
		Assert.evalAssertion(packetConnection != null);

		m_packetConnection = packetConnection;
		m_autoIPGramListenerSupport = new ColaScanTelegramListenerSupport();
		m_errorListenerSupport = new ErrorListenerSupport();
		m_connectionPacketListener = new PacketListener();
		m_connectionErrorListener = new ErrorListener();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addColaScanListener(IColaScanListener listener) {
		m_autoIPGramListenerSupport.addListener(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeSopasScanListener(IColaScanListener listener) {
		m_autoIPGramListenerSupport.removeListener(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void sendColaScanTelegram(ColaScanEthernetTelegram telegram) throws IOException {
		if (isConnected()) {
			LOG.log(Level.FINE, ">> " + telegram + "\n");
			// The packet mirrors the layout PacketListener decodes: command, broadcast byte 1 or
			// 0, two-byte data length, MAC bytes and four-byte telegram ID. Then come two fixed
			// bytes, 1 and 2, which fill offsets 14 and 15 before the data.
			final ByteBuffer l_buf = new ByteBuffer();
			l_buf.append(telegram.getCommand());
			if(telegram.isBroadcast()){
				l_buf.append((byte)1);
			}else{
				l_buf.append((byte)0);
			}
			l_buf.append(ByteArrayUtil.longToArray(telegram.getData().getSize(), 2));
			l_buf.append(telegram.getMacAddress().getBytes());
			l_buf.append(ByteArrayUtil.longToArray(telegram.getTeleID(), 4));
			l_buf.append((byte)1);
			l_buf.append((byte)2);
			l_buf.append(telegram.getData());

			m_packetConnection.sendPacket(l_buf);
		} else {
			throw new IOException("not connected.");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addErrorListener(IErrorListener listener) {
		m_errorListenerSupport.addListener(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeErrorListener(IErrorListener listener) {
		m_errorListenerSupport.removeListener(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void connect() throws IOException {
		// Listeners are attached only after connect succeeds, so a failing connect leaves none
		// registered. disconnect removes them before closing the connection.
		m_packetConnection.connect();
		m_packetConnection.addErrorListener(m_connectionErrorListener);
		m_packetConnection.addPacketConnectionListener(m_connectionPacketListener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void disconnect() throws IOException {
		m_packetConnection.removePacketConnectionListener(m_connectionPacketListener);
		m_packetConnection.removeErrorListener(m_connectionErrorListener);
		m_packetConnection.disconnect();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isConnected() {
		return m_packetConnection.isConnected();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IPacketConnection getPacketConnection() {
		return m_packetConnection;
	}
}
