/*
 * Wraps another packet connection and, after each send, holds the sending thread while the receive
 * line is reported busy. The wait lasts until the line becomes free or BUSY_TIMEOUT milliseconds
 * pass, whichever comes first. Every other call is passed unchanged to the delegate. The receive
 * state reaches this class only through the listener from getRxStateListener. That listener writes
 * m_rxState under m_sync and wakes a waiting sender when the state becomes 0. sendPacket reads the
 * same state under the same lock, and connect resets it to 0.
 */
package de.galrivio.sopas.communication.cola;

import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * An IPacketConnection decorator which, after sending a packet, waits while the RX channel is in "Busy" state.
 * The wait ends when the RX state changes to free (reported through {@link #getRxStateListener()}) or when
 * {@link #m_busyTimeout} has elapsed.
 */
final class DelayingTxConnection implements IPacketConnection {
	/**
	 * Used only for FINE and FINER trace output, and each message is built only when its level is
	 * enabled.
	 */
	private static final Logger LOG = Logger.getLogger(DelayingTxConnection.class.getName());

	private final IPacketConnection m_delegate;
	/**
	 * timeout [ms] after which waiting for a free RX channel is given up.
	 */
	private final int m_busyTimeout;
	/**
	 * Created once, so getRxStateListener always returns the same object and it can be registered
	 * and removed consistently.
	 */
	private final RxStateListener m_rxStateListener = new RxStateListener();
	/**
	 * 0 = RX line free, 1 = RX line busy
	 */
	private int m_rxState;
	/**
	 * Guards {@link #m_rxState}.
	 */
	private final Object m_sync = new Object();


	/**
	 * BUSY_TIMEOUT must be stored as a String holding a positive integer. For example, "500" caps
	 * each post-send wait at 500 ms. A value of another type fails the cast, and non-numeric text
	 * makes parseInt throw NumberFormatException.
	 */
	DelayingTxConnection(IPacketConnection delegate, ConnectInfo connectInfo) {
		Assert.evalAssertion(delegate != null);
		Assert.evalAssertion(connectInfo != null);
		Assert.evalAssertion(connectInfo.containsKey("BUSY_TIMEOUT"));

		m_delegate = delegate;
		m_busyTimeout = Integer.parseInt( (String) connectInfo.get("BUSY_TIMEOUT") );
		Assert.evalAssertion(m_busyTimeout > 0);
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IConnectable#connect()
	 */
	@Override
	public void connect() throws IOException {
		m_delegate.connect();
		// Clears any busy state left from a previous session, so the first send after connecting
		// does not wait on a stale report. The state is set only after the delegate connected
		// without throwing.
		m_rxState = 0;
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IConnectable#disconnect()
	 */
	@Override
	public void disconnect() throws IOException {
		m_delegate.disconnect();
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IConnectable#isConnected()
	 */
	@Override
	public boolean isConnected() {
		return m_delegate.isConnected();
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IPacketSender#sendPacket(de.galrivio.sopas.utils.ByteBuffer)
	 */
	@Override
	public void sendPacket(ByteBuffer packet) throws IOException {
		if (LOG.isLoggable(Level.FINE))
			LOG.log(Level.FINE, new StringBuilder().append("Sending: ").append(packet).toString());

		// The packet goes out before the busy check, so the wait delays the return of this call
		// and therefore the caller's next send, not this packet.
		m_delegate.sendPacket(packet);

		synchronized (m_sync) {
			// RX line busy
			if (m_rxState == 1) {
				// Taken only when FINER is enabled, because it is read only by the matching log
				// statement below.
				long l_startTime = 0;
				if (LOG.isLoggable(Level.FINER))
					l_startTime =System.currentTimeMillis();

				try {
					// wait releases m_sync so stateChanged can run and notify. It returns on
					// notify, on timeout or spuriously, and the state is not checked again
					// afterwards, so each send waits at most once.
					m_sync.wait(m_busyTimeout);
				} catch (InterruptedException e) {
					// restore interrupted state
					Thread.currentThread().interrupt();
				}

				if (LOG.isLoggable(Level.FINER))
					LOG.log(Level.FINER, new StringBuilder()
						.append("Was waiting for ")
						.append( System.currentTimeMillis() - l_startTime)
						.append(" ms")
						.toString());
			}
		}
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IPacketSender#addPacketConnectionListener(de.galrivio.sopas.communication.cola.PacketConnectionListener)
	 */
	@Override
	public void addPacketConnectionListener(PacketConnectionListener listener) {
		// All listener registrations go straight to the delegate, so listeners receive the
		// delegate's events directly.
		m_delegate.addPacketConnectionListener(listener);
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IPacketSender#removePacketConnectionListener(de.galrivio.sopas.communication.cola.PacketConnectionListener)
	 */
	@Override
	public void removePacketConnectionListener(PacketConnectionListener listener) {
		m_delegate.removePacketConnectionListener(listener);
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IPacketConnection#addPacketListener(de.galrivio.sopas.communication.cola.IPacketListener)
	 */
	@Override
	public void addPacketListener(IPacketListener packetListener) {
		m_delegate.addPacketListener(packetListener);
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IPacketConnection#removePacketListener(de.galrivio.sopas.communication.cola.IPacketListener)
	 */
	@Override
	public void removePacketListener(IPacketListener packetListener) {
		m_delegate.removePacketListener(packetListener);
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IPacketConnection#addRawReceiveListener(de.galrivio.sopas.communication.cola.IRawReceiveListener)
	 */
	@Override
	public void addRawReceiveListener(IRawReceiveListener packetListener) {
		m_delegate.addRawReceiveListener(packetListener);
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IPacketConnection#removeRawReceiveListener(de.galrivio.sopas.communication.cola.IRawReceiveListener)
	 */
	@Override
	public void removeRawReceiveListener(IRawReceiveListener packetListener) {
		m_delegate.removeRawReceiveListener(packetListener);
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IPacketConnection#addPacketSendListener(de.galrivio.sopas.communication.cola.IPacketSendListener)
	 */
	@Override
	public void addPacketSendListener(IPacketSendListener packetListener) {
		m_delegate.addPacketSendListener(packetListener);
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IPacketConnection#removePacketSendListener(de.galrivio.sopas.communication.cola.IPacketSendListener)
	 */
	@Override
	public void removePacketSendListener(IPacketSendListener packetListener) {
		m_delegate.removePacketSendListener(packetListener);
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IErrorAble#addErrorListener(de.galrivio.sopas.communication.cola.IErrorListener)
	 */
	@Override
	public void addErrorListener(IErrorListener listener) {
		m_delegate.addErrorListener(listener);
	}

	/* (non-Javadoc)
	 * @see de.galrivio.sopas.communication.cola.IErrorAble#removeErrorListener(de.galrivio.sopas.communication.cola.IErrorListener)
	 */
	@Override
	public void removeErrorListener(IErrorListener listener) {
		m_delegate.removeErrorListener(listener);
	}

	/**
	 * A hook for receiving the state of the RX channel.
	 */
	private final class RxStateListener implements IRxStateListener {
		/**
		 * 
		 * @see de.galrivio.sopas.communication.cola.IRxStateListener#stateChanged(int)
		 */
		@Override
		public void stateChanged(int newState) {
			// Uses the same lock as sendPacket, so the state cannot change between sendPacket's
			// busy check and its call to wait.
			synchronized (m_sync) {
				if (LOG.isLoggable(Level.FINER))
					LOG.log(Level.FINER, new StringBuilder().append("State changed: ").append(newState).toString());

				// Any value is stored, but only 0 triggers notify. notify wakes a single waiting
				// thread, so with several blocked senders the others wait until their timeout.
				m_rxState = newState;
				
				// RX line free: wake up a waiting sender
				if (newState == 0)
					m_sync.notify();
			}
		}
	} // end: RxStateListener


	/**
	 * Returns the RX state listener, if feedback shall be triggered by RX state.
	 */
	IRxStateListener getRxStateListener() {
		// The caller must register this listener with whatever reports the RX state. If it is
		// never registered, m_rxState stays 0 after connect and sends never wait.
		return m_rxStateListener;
	}

} // end: class DelayingTxConnection
