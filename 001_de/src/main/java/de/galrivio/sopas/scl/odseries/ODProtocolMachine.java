/*
 * Sends OD commands over a packet connection and routes the sensor's replies to a listener.
 * sendCommand frames the command parts between 0x02 and 0x03, sets WAITING_FOR_RESPONSE and sends,
 * all while holding m_stateSync. The PacketListener that initialize registers sorts each reply
 * into OK, error or data, then sets the state back to IDLE and notifies any waiting sender.
 * initialize must be called before sendCommand, and terminate detaches the listener.
 */
package de.galrivio.sopas.scl.odseries;

import de.galrivio.odseries.IODProtocolListener;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.SafeSync;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Frames OD commands with Start of Text/End of Text characters and dispatches the responses of the sensor (OK, error
 * or data) to the registered listener.
 */
public final class ODProtocolMachine implements IODProtocolMachine {

	/**
	 * @exclude
	 */
	private enum State {
		IDLE,
		WAITING_FOR_RESPONSE
	}

	private static final Logger LOG = Logger.getLogger(ODProtocolMachine.class.getName());

	/**
	 * Timeout in milliseconds passed to safeWait while the previous command is still unanswered.
	 */
	private static final long STATE_WAIT_DURATION = 500l;

	/**
	 * OK and error replies are matched as exact three-byte frames, and both OK frames lead to
	 * receiveOK.
	 */
	private static final ByteBuffer RESPONSE_OK = new ByteBuffer().append((byte) 0x02).append((byte) 0x3E).append((byte) 0x03);
	private static final ByteBuffer RESPONSE_OK_2 = new ByteBuffer().append((byte) 0x02).append((byte) 0x3C).append((byte) 0x03);
	private static final ByteBuffer RESPONSE_ERROR = new ByteBuffer().append((byte) 0x02).append((byte) 0x3F).append((byte) 0x03);

	private final PacketListener m_packetListener;
	private IPacketConnection m_connection;
	private IODProtocolListener m_odListener;
	/**
	 * Written only while holding m_stateSync. A sender reads it there to decide whether to wait.
	 */
	private volatile State m_state;

	private final SafeSync m_stateSync;

	/**
	 * C'tor.
	 */
	public ODProtocolMachine() {
		m_packetListener = new PacketListener();
		m_stateSync = new SafeSync();
	}

	@Override
	public void initialize(IPacketConnection connection, IODProtocolListener odListener) {
		m_connection = connection;
		m_connection.addPacketConnectionListener(m_packetListener);
		m_odListener = odListener;
		m_state = State.IDLE;
	}

	@Override
	public void terminate() {
		m_odListener = null;
		if (m_connection != null) {
			m_connection.removePacketConnectionListener(m_packetListener);
			m_connection = null;
		}
	}

	@Override
	public void sendCommand(Command command) throws IOException {
		ByteBuffer l_buf = new ByteBuffer();

		l_buf.append((byte) 0x02);
		l_buf.append(command.getCommand1().getBytes());
		l_buf.append((byte) 0x20);
		l_buf.append(command.getCommand2().getBytes());
		// Parts are separated by 0x20, so command parts "A" and "B" with no third part give 02 'A'
		// 20 'B' 03.
		if (command.hasCommand3()) {
			l_buf.append((byte) 0x20);
			command.getCommand3Into(l_buf);
		}
		l_buf.append((byte) 0x03);

		if (LOG.isLoggable(Level.FINE)) {
			LOG.log(Level.FINE, "Sending: " + l_buf.toString() + " [" + (System.currentTimeMillis() % 10000) + "]");
		}
		synchronized (m_stateSync) {
			// There is a single wait, not a loop, so after it returns the command is sent even if
			// the state is still WAITING_FOR_RESPONSE.
			if (m_state == State.WAITING_FOR_RESPONSE) {
				try {
					m_stateSync.safeWait(STATE_WAIT_DURATION);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			m_state = State.WAITING_FOR_RESPONSE;
			// Sending inside the lock means a reply cannot reset the state to IDLE before it has
			// been set to WAITING_FOR_RESPONSE.
			m_connection.sendPacket(l_buf);
		}
	}

	/**
	 * @exclude
	 */
	private final class PacketListener extends PacketConnectionListener {
		@Override
		public void receivingPacket(ByteBuffer packet) {
			if (LOG.isLoggable(Level.FINE)) {
				LOG.log(Level.FINE, "Received: " + packet.toString() + " [" + (System.currentTimeMillis() % 10000) + "]");
			}
			synchronized (m_stateSync) {
				if (RESPONSE_OK.equals(packet) || RESPONSE_OK_2.equals(packet)) {
					m_odListener.receiveOK();
				} else if (RESPONSE_ERROR.equals(packet)) {
					m_odListener.receiveError();
				} else {
					try {
						// Drops the first and last frame bytes, so a 5-byte packet gives 3 data
						// bytes. If the copy throws ArrayIndexOutOfBoundsException, the packet is
						// logged and dropped.
						ByteBuffer l_data = new ByteBuffer().append(packet, 1, packet.getSize() - 2);
						m_odListener.receive(l_data);
					} catch (ArrayIndexOutOfBoundsException e) {
						LOG.severe("Cannot parse packet. Length: " + packet.getSize() + ", " + packet.toString());
					}
				}
				// Runs for every reply, including ones that could not be parsed, so a blocked
				// sender is released.
				m_state = State.IDLE;
				m_stateSync.safeNotify();
			}
		}
	}

}
