/*
 * Parses each incoming packet: checks a minimum length, reads a 2-byte protocol version at offset
 * 8, then dispatches on the message-type byte at offset 10. Data packets ('b') have their payload
 * copied and passed to the shared BlobListenerSupport. Command packets ('c') are decoded into
 * command, client id and socket and only logged. Packets that are too short, carry another version
 * or have an unknown type are logged and dropped, never thrown.
 */
package de.galrivio.sopas.communication.blob;

import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.utils.ByteArrayUtil;
import de.galrivio.sopas.utils.ByteBuffer;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Handles the incoming data according to the blob protocol.
 */
public final class BlobMachine extends PacketConnectionListener {
	private static final Logger LOG = Logger.getLogger(BlobMachine.class.getName());
	
	private static final char COMMAND_PACKET_BYTE = 'c';
	private static final char DATA_PACKET_BYTE = 'b';
	private static final int LENGTH_PROTOCOLVERSION = 2;
	private static final int LENGTH_MESSAGETYPE = 1;
	private static final int LENGTH_COMMAND = 2;
	private static final int LENGTH_CLIENTID = 6;
	private static final int LENGTH_SOCKET = 3;
	/**
	 * Resulting layout: version at 8-9, type at 10, command at 11-12, client id at 13-18, socket
	 * at 19-21.
	 */
	private static final int PROTOCOLVERSION_START_INDEX = 8;
	private static final int MESSAGETYPE_START_INDEX =
			        PROTOCOLVERSION_START_INDEX + LENGTH_PROTOCOLVERSION;
	private static final int COMMAND_START_INDEX =
					MESSAGETYPE_START_INDEX + LENGTH_MESSAGETYPE;
	private static final int CLIENTID_START_INDEX =
					COMMAND_START_INDEX + LENGTH_COMMAND;
	private static final int SOCKET_START_INDEX =
					CLIENTID_START_INDEX + LENGTH_CLIENTID;
	/**
	 * Data payload starts right after the type byte, at the same offset as a command (11).
	 */
	private static final int DATA_START_INDEX = COMMAND_START_INDEX;
	private static final int PROTOCOL_VERSION = 1;
	private final BlobListenerSupport m_blobListenerSupport;

	/**
	 * Create a new Object with given listener support.
	 * @param blobListenerSupport ListenerSupport to use.
	 */
	public BlobMachine(final BlobListenerSupport blobListenerSupport) {
		m_blobListenerSupport = blobListenerSupport;
	}

	/**
	 * @see de.galrivio.sopas.communication.cola.PacketConnectionListener#receivingPacket(
	 * de.galrivio.sopas.utils.ByteBuffer)
	 */
	public void receivingPacket(final ByteBuffer packet) {

		LOG.log(Level.FINEST,  "BLOB with {0} bytes received", new Integer(packet.getSize()));

		// Requires 11 bytes (8+2+1) to read the version and the type; a 10-byte packet is dropped.
		if (packet.getSize() < MESSAGETYPE_START_INDEX + LENGTH_MESSAGETYPE) {
			LOG.log(Level.WARNING, "BLOB packet too short: " + packet.getSize() + " bytes");
			return;
		}

		final int l_protocolVersion =
			ByteArrayUtil.arrayToInt(packet, PROTOCOLVERSION_START_INDEX, LENGTH_PROTOCOLVERSION);
		// Only version 1 is accepted, by exact match.
		if (isVersionCompatible(l_protocolVersion)) {
			LOG.log(Level.FINEST,  "Protocol version OK.");

			final byte l_messageType = packet.getByteAt(MESSAGETYPE_START_INDEX);
			switch(l_messageType) {
				case COMMAND_PACKET_BYTE :
					LOG.log(Level.FINEST,  "Command packet detected");
					// A command packet needs 22 bytes (19+3) so the socket field is complete.
					if (packet.getSize() < SOCKET_START_INDEX + LENGTH_SOCKET) {
						LOG.log(Level.WARNING, "BLOB command packet too short: "
								+ packet.getSize() + " bytes");
						break;
					}
					// Null when the two bytes match no known command; performControlPacket logs
					// that as null.
					final BlobCommand l_blobCommand =
							BlobCommand.fromBytes(packet, COMMAND_START_INDEX);
					final String l_clientID =
							ByteArrayUtil.arrayToString(packet, CLIENTID_START_INDEX,
									LENGTH_CLIENTID);
					final String l_socket =
		                    ByteArrayUtil.arrayToString(packet, SOCKET_START_INDEX,
		                    		LENGTH_SOCKET);
					performControlPacket(l_blobCommand, l_clientID, l_socket);
					break;

				case DATA_PACKET_BYTE :
					LOG.log(Level.FINEST,  "BLOB data packet detected");
					// Needs at least 12 bytes. For a 20-byte packet, 20-11-1 = 8 payload bytes are
					// copied from indices 11 to 18. A 12-byte packet yields an empty buffer, which
					// is still delivered.
					if (packet.getSize() < DATA_START_INDEX + 1) {
						LOG.log(Level.WARNING, "BLOB data packet too short: "
								+ packet.getSize() + " bytes");
						break;
					}
					// payload without the trailing byte
					final ByteBuffer l_buf = new ByteBuffer(packet.getSize()
							- DATA_START_INDEX - 1);
					l_buf.append(packet, DATA_START_INDEX, packet.getSize()
							- DATA_START_INDEX - 1);

					//fire data to next layer
					LOG.log(Level.FINEST,  "BLOB complete => Hand over {0} bytes to next layer",
							new Integer(l_buf.getSize()));
					// Listeners run on the thread that called receivingPacket.
					m_blobListenerSupport.onReceive(l_buf);
					break;

				default :
					LOG.log(Level.WARNING, "Unknown BLOB message type: " + l_messageType);
					break;
			}
		} else {
			LOG.log(Level.WARNING, "Incompatible BLOB protocol version.");
		}
	}

	/**
	 * Only logs the decoded fields; no reply is sent.
	 */
	private void performControlPacket(
		final BlobCommand blobCommand, final String clientID, final String socket) {
		LOG.log(Level.FINEST, "Control packet received: BlobCommand="
				+ (blobCommand == null ? null : blobCommand.getName())
				+ ", ClientID=" + clientID + ", Socket=" + socket);
	}

	private boolean isVersionCompatible(final int protocolVersion) {
		return protocolVersion == PROTOCOL_VERSION;
	}
}
