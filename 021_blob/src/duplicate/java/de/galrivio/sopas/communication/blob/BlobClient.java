/*
 * Builds a packet connection from the configuration (TCP, UDP multicast or UDP unicast) and, on
 * connect, attaches a BlobMachine as packet listener so parsed BLOB data reaches the registered
 * BLOB listeners. Connection errors are relayed to the same listeners through BlobErrorListener.
 * While the client is connected, a background thread sends a fixed heartbeat request every 3
 * seconds and reports start, send, error and stop events to the heartbeat listeners. connect()
 * registers the listeners and starts a fresh worker; disconnect() stops the worker and detaches
 * the listeners.
 */
package de.galrivio.sopas.communication.blob;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IErrorListener;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ListenerSupport;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class to handle BLOB transfer coming from SOPAS Service
 */
public final class BlobClient implements IBlobClient {

	private static final Logger LOG = Logger.getLogger(BlobClient.class.getName());

	/**
	 * Sent to the connection as its BUSY_TIMEOUT entry by initConnection.
	 */
	private static final int FRAGMENTATION_TIMEOUT = 8000;
	/**
	 * Heartbeat payload: the bytes of a fixed six-character request. One instance is shared by
	 * every worker and sent unchanged on each tick.
	 */
	private static final ByteBuffer HEART_BEAT_PACKET =
			new ByteBuffer().append("BlbReq".getBytes());

	/**
	 * The same instance is handed to BlobMachine, so parsed data and connection errors reach one
	 * set of listeners.
	 */
	private final BlobListenerSupport m_blobListenerSupport;

	private final HeartBeatListenerSupport m_heartBeatListenerSupport;

	private final BlobClientConfig m_config;
	private final PacketConnectionListener m_packetListener;
	private final IErrorListener m_errorListener;
	/**
	 * Set by initConnection or passed to the package-private constructor; isConnected() treats
	 * null as not connected.
	 */
	private IPacketConnection m_fragmentedConnection;
	/**
	 * Stays null until the first connect() that gets past the connection's connect(); each later
	 * connect replaces it.
	 */
	private HeartBeatWorker m_heartBeatWorker;

	/**
	 * Create an object with given BLOB configuration.
	 * @param config The BLOB configuration.
	 */
	public BlobClient(final BlobClientConfig config) {
		m_config = config;
		m_blobListenerSupport = new BlobListenerSupport();
		m_heartBeatListenerSupport = new HeartBeatListenerSupport();
		m_errorListener = new BlobErrorListener();
		m_packetListener = new BlobMachine(m_blobListenerSupport);
		// Only builds the connection; nothing is opened until connect(). Throws
		// IllegalArgumentException for a variant other than the three known ones.
		initConnection(m_config.getCommServerVariant(),
				m_config.getDeviceIPAddress(),
				m_config.getLocalPort(),
				m_config.getPeerPort(),
				m_config.getFragmentSize(),
				m_config.getTcpPort());
	}

	/**
	 * Create an object with given PacketConnection.
	 * @param connection The connection to use
	 */
	BlobClient(final IPacketConnection connection) {
		// Skips initConnection and uses the given connection as is; m_config stays null and no
		// other shown method reads it.
		m_config = null;
		m_blobListenerSupport = new BlobListenerSupport();
		m_heartBeatListenerSupport = new HeartBeatListenerSupport();
		m_errorListener = new BlobErrorListener();
		m_packetListener = new BlobMachine(m_blobListenerSupport);
		m_fragmentedConnection = connection;
	}

	/**
	 * Connects the BLOB client and starts the heartbeat worker.
	 * @throws IOException if connecting fails
	 */
	public void connect() throws IOException {
		// A second connect() while connected does nothing, so the listeners are not registered
		// twice and no second worker is started.
		if (!isConnected()) {
			LOG.log(Level.FINE, "BlobClient.connect()");
			try {
				// The listeners are registered before the connection opens, so packets and errors
				// reported right after opening are delivered.
				m_fragmentedConnection.addPacketConnectionListener(m_packetListener);
				m_fragmentedConnection.addErrorListener(m_errorListener);
				m_fragmentedConnection.connect();
				// A worker left over from an earlier connection (for example one that dropped
				// without disconnect) is told to stop first, so the client drives only one worker.
				if (m_heartBeatWorker != null) {
					m_heartBeatWorker.requestInterrupt();
				}
				m_heartBeatWorker = new HeartBeatWorker(m_fragmentedConnection);
				m_heartBeatWorker.start();
			} catch (IOException e) {
				LOG.log(Level.SEVERE, "Failed to connect " + m_fragmentedConnection);
				// The listeners are removed again, so a retried connect() does not add them twice.
				// No worker is started here because the exception skips the worker lines.
				m_fragmentedConnection.removeErrorListener(m_errorListener);
				m_fragmentedConnection.removePacketConnectionListener(m_packetListener);
				m_blobListenerSupport.onError("Error on connecting BLOB client.", e);
				throw e;
			}
		}
	}

	/**
	 * Stops the heartbeat worker and disconnects the BLOB client.
	 * @throws IOException if disconnecting fails
	 */
	public void disconnect() throws IOException {
		LOG.log(Level.FINE, "BlobClient.disconnect()");
		// When not connected, the worker is still stopped and the listeners are removed.
		if (isConnected()) {
			try {
				// The worker is stopped before the connection closes. Its loop also skips sending
				// while the connection reports not connected.
				m_heartBeatWorker.requestInterrupt();
				m_fragmentedConnection.disconnect();
				m_fragmentedConnection.removeErrorListener(m_errorListener);
				m_fragmentedConnection.removePacketConnectionListener(m_packetListener);
			} catch (IOException e) {
				// If disconnect() throws, both listeners stay attached to the connection.
				LOG.log(Level.SEVERE, "Failed to disconnect " + m_fragmentedConnection);
				m_blobListenerSupport.onError("Error on disconnecting BLOB client.", e);
				throw e;
			}
		} else if (m_heartBeatWorker != null) {
			// m_heartBeatWorker is not reset to null, so repeated disconnect() calls take this
			// branch again.
			m_heartBeatWorker.requestInterrupt();
			m_fragmentedConnection.removeErrorListener(m_errorListener);
			m_fragmentedConnection.removePacketConnectionListener(m_packetListener);
		}
	}

	private boolean isConnected() {
		if (m_fragmentedConnection != null) {
			return m_fragmentedConnection.isConnected();
		}
		return false;
	}

	private void initConnection(final String commServerVariant, final String ipAddress,
			final int localPort, final int peerPort, final int fragmentSize,
			final int tcpPort) {
		// Boxed values fill the {0} to {5} placeholders of the log message below.
		final Object[] l_newConfig = {commServerVariant, ipAddress,
				new Integer(localPort),
				new Integer(peerPort),
				new Integer(fragmentSize),
				new Integer(tcpPort)
		};
		LOG.log(
			Level.FINE,
			"BlobClient configuration changed. New values: CSVariant={0}, "
					+ "IP={1}, local port={2}, peer port={3},fragment size={4}, TCP port={5}",
			l_newConfig
		);

		final HashMap<String, String> l_commInfoHashMap = new HashMap<String, String>();
		// Maps the variant to connection keys. For example, UDP_UNICAST gives
		// COMMSERVER_VARIANT=UDP and UDP_MODE=Unicast, while TCP gives COMMSERVER_VARIANT=TCP plus
		// TCP_PORT.
		if (commServerVariant.equals(BlobClientConfig.COMMSERVER_VARIANT_TCP)) {
			l_commInfoHashMap
					.put("COMMSERVER_VARIANT", "TCP");
			l_commInfoHashMap.put("TCP_PORT", Integer.toString(tcpPort));
		} else if (commServerVariant.equals(BlobClientConfig.COMMSERVER_VARIANT_UDP_MULTICAST)) {
			l_commInfoHashMap.put("COMMSERVER_VARIANT", "UDP");
			l_commInfoHashMap.put("UDP_MODE", "Multicast");
		} else if (commServerVariant.equals(BlobClientConfig.COMMSERVER_VARIANT_UDP_UNICAST)) {
			l_commInfoHashMap.put("COMMSERVER_VARIANT", "UDP");
			l_commInfoHashMap.put("UDP_MODE", "Unicast");
		} else {
			throw new IllegalArgumentException(
					"Unknown CommServer variant: " + commServerVariant
			);
		}

		// These keys are set for every variant, so a TCP connection info also carries the UDP
		// ports. With the default config these are UDP_PEERPORT=2022, UDP_LOCALPORT=2021,
		// FRAGMENT_SIZE=1024 and BUSY_TIMEOUT=8000.
		l_commInfoHashMap.put("IP_ADDRESS", ipAddress);
		l_commInfoHashMap.put("UDP_PEERPORT", Integer.toString(peerPort));
		l_commInfoHashMap.put("UDP_LOCALPORT", Integer.toString(localPort));
		l_commInfoHashMap.put("FRAGMENT_SIZE", Integer.toString(fragmentSize));
		l_commInfoHashMap
				.put("BUSY_TIMEOUT", Integer.toString(FRAGMENTATION_TIMEOUT));

		final ConnectInfo l_connectInfo = new ConnectInfo(l_commInfoHashMap);
		LOG.log(Level.FINE, "Create new connection [" + l_connectInfo + "]");
		// The connection is created here but not opened.
		m_fragmentedConnection = new ConnectionFactory().createPacketConnection(l_connectInfo);
	}

	/**
	 * @see de.galrivio.sopas.communication.blob.IBlobClient#addBlobListener(
	 * de.galrivio.sopas.communication.blob.IBlobListener)
	 */
	@Override
	public void addBlobListener(final IBlobListener listener) {
		m_blobListenerSupport.addListener(listener);
	}

	/**
	 * @see de.galrivio.sopas.communication.blob.IBlobClient
	 * #removeBlobListener(de.galrivio.sopas.communication.blob.IBlobListener)
	 */
	@Override
	public void removeBlobListener(final IBlobListener listener) {
		m_blobListenerSupport.removeListener(listener);
	}

	/**
	 * Adds a listener for heartbeat events.
	 * @param listener The listener to add
	 */
	public void addHeartBeatListener(final IBlobHeartBeatListener listener) {
		m_heartBeatListenerSupport.addListener(listener);
	}

	/**
	 * Removes a listener for heartbeat events.
	 * @param listener The listener to remove
	 */
	public void removeHeartBeatListener(final IBlobHeartBeatListener listener) {
		m_heartBeatListenerSupport.removeListener(listener);
	}

	private final class BlobErrorListener implements IErrorListener {

		/**
		 * Registered only between connect() and disconnect(), so errors reach the BLOB listeners
		 * only in that window.
		 */
		public void onError(final String error, final Throwable t) {
			LOG.log(Level.FINEST, "Error received");
			m_blobListenerSupport.onError(error, t);
		}
	}

    /**
	 * HeartbeatWorker class which is responsible for sending the HeartBeat packets.
	 */
	private class HeartBeatWorker extends Thread {

        /**
         * Number of milliseconds to wait in between heart beat requests.
         */
        private static final int WAIT_TICK = 3000;

		/**
		 * Written by requestInterrupt() on another thread; run() checks it at the loop head and
		 * again after each wait.
		 */
		private boolean m_interruptRequested = false;
		private IPacketConnection m_packetConnection;
		/**
		 * Lets the first heartbeat go out at once, with no initial 3-second wait.
		 */
		private boolean m_isFirstLoop;

		/**
		 * Create a HeartBeatWorker object with given packetConnection.
		 * @param packetConnection The packet connection to which the heart-beat requests
		 * are sent to.
		 */
		HeartBeatWorker(final IPacketConnection packetConnection) {
			super("BlobClient-HeartbeatWorker");
			m_packetConnection = packetConnection;
			m_isFirstLoop = true;
		}

		/**
		 * Request the interruption of the HeartBeat worker
		 */
		void requestInterrupt() {
			// The flag is set before notify(), so a worker woken from its wait sees it at the
			// re-check and leaves without sending.
			m_interruptRequested = true;
			synchronized (this) {
				notify();
			}
			LOG.log(Level.FINE, "Interrupt for heartbeat worker requested");
		}

		@Override
		public void run() {
			LOG.log(Level.FINE, "Start heartbeat worker");
			// Fired on the worker thread before the first heartbeat is sent.
			m_heartBeatListenerSupport.fireHeartBeatStarted();
			while (!m_interruptRequested) {
				try {
					if (!m_isFirstLoop) {
						// Waits up to WAIT_TICK ms on the client's current worker. When that
						// worker is this thread, requestInterrupt()'s notify ends the wait early.
						synchronized (m_heartBeatWorker) {
							LOG.log(Level.FINER, "Wait for 3000ms");
							m_heartBeatWorker.wait(WAIT_TICK);
						}
					}
					m_isFirstLoop = false;
                    // The re-check after the wait keeps a stop requested during the wait from
                    // sending one more heartbeat.
                    if (!m_interruptRequested) {
                        LOG.log(Level.FINER, "Continue in HeartbeatWorker");
                        // While the connection is down nothing is sent, but the loop keeps polling
                        // every 3 seconds until a stop is requested.
                        if (m_packetConnection != null && m_packetConnection.isConnected()) {
    						m_packetConnection.sendPacket(HEART_BEAT_PACKET);
    						LOG.log(Level.FINER, "Heart beat sent");
    						m_heartBeatListenerSupport.fireHeartBeatSent();
        				}
                    } else {
                        break;
                    }
				} catch (InterruptedException e) {
					// Restores the thread's interrupt status before leaving. The stopped event is
					// still fired after the loop.
					Thread.currentThread().interrupt();
					LOG.log(Level.SEVERE, "Heartbeat worker exceptionally interrupted");
					break;
				} catch (IOException e) {
					LOG.log(Level.INFO, "IOException on sending heartbeat");
					// A single failed send ends this worker; only the next connect() starts a new
					// one.
					m_heartBeatListenerSupport.fireHeartBeatError(e);
					break;
				}
			}
			LOG.log(Level.FINE, "Heartbeat worker stopped");
			// Fired on every exit path: a requested stop, an interrupt or a send error.
			m_heartBeatListenerSupport.fireHeartBeatStopped();
		}
	}

	/**
	 * Inner class to handle HeartBeatListeners.
	 */
	private static class HeartBeatListenerSupport
			extends ListenerSupport<IBlobHeartBeatListener> {
		/**
		 * Notifies all listeners.
		 */
		void fireHeartBeatStarted() {
			// Each fire method calls the listeners on the calling thread (the heartbeat worker),
			// so a slow listener delays the next heartbeat.
			for (final IBlobHeartBeatListener l_listener : getListeners()) {
				l_listener.heartBeatStarted();
			}
		}

		/**
		 * Notify all listeners.
		 */
		void fireHeartBeatStopped() {
			for (final IBlobHeartBeatListener l_listener : getListeners()) {
				l_listener.heartBeatStopped();
			}
		}

		/**
		 * Notify all listeners.
		 *
		 */
		void fireHeartBeatSent() {
			for (final IBlobHeartBeatListener l_listener : getListeners()) {
				l_listener.heartBeatSent();
			}
		}

		/**
		 * Notify all listeners.
		 *
		 * @param e reason for error on sending
		 */
		void fireHeartBeatError(final IOException e) {
			for (final IBlobHeartBeatListener l_listener : getListeners()) {
				l_listener.heartBeatError(e);
			}
		}
	}
}
