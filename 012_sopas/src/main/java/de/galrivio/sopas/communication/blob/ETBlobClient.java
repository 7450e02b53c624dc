/*
 * Keeps a packet connection to a device open, built from the result of a device method, and feeds
 * received packets through a BlobMachine to the registered blob listeners. A CommunicatorListener
 * passes each online-state report to a ConnectionWorker thread, which calls onlineChanged on its
 * own thread. Going online runs the config method on the device model executor, builds a new
 * connection through configChanged, then connect() opens it and starts a HeartBeatWorker; going
 * offline disconnects. When a heartbeat send fails, the HeartBeatWorker either reconnects the same
 * connection itself or hands the case back to the ConnectionWorker through requestReconnect.
 * initialize() must run before any state change is handled, and terminate() stops the worker
 * before it disconnects.
 */
package de.galrivio.sopas.communication.blob;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IErrorListener;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.device.api.DADeviceListener;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDAMethod;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.utils.ByteBuffer;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A BLOB client invokes the config method, builds up a connection
 * and listens to incoming packets. The BlobMachine ensures that the
 * incoming packets are converted and BlobListener are notified.
 */

final class ETBlobClient implements IBlobClient {
	/**
	 * Passed to every new connection as its BUSY_TIMEOUT entry, in the form of the string "8000".
	 */
	private static final int FRAGMENTATION_TIMEOUT = 8000;

	private static final Logger LOG = Logger.getLogger(ETBlobClient.class.getName());

	/**
	 * One static buffer sent by the heartbeat workers of all client instances.
	 */
	private static final ByteBuffer HEART_BEAT_PACKET = new ByteBuffer().append("BlbReq".getBytes());

	/**
	 * Lives for the whole client, so listeners added once keep receiving blobs and errors across
	 * every reconnect and connection replacement.
	 */
	private final BlobListenerSupport m_blobListenerSupport;

	/**
	 * Attached to the connection in connect() and detached in disconnect(), so packets only reach
	 * the listeners while connected.
	 */
	private final PacketConnectionListener m_packetListener;

	private final IErrorListener m_errorListener;

	private final String m_blobConfigMethodName;

	/**
	 * Overrides for the values read from the config result: null or -1 means the config value is
	 * used.
	 */
	private final String m_peerIpAddress;
	private final int m_peerPortUDP;
	private final int m_peerPortTCP;

	private final IDADevice m_device;
	private final ICoreDevice m_coreDevice;
	private final ConnectionWorker m_connectionWorker;
	private final DADeviceListener m_communicatorListener = new CommunicatorListener();

	/**
	 * Replaced by configChanged each time the device comes online; stays null for a device-backed
	 * client until the first configuration.
	 */
	private IPacketConnection m_fragmentedConnection;
	private HeartBeatWorker m_heartBeatWorker;

	/**
	 * Last config result that was obtained successfully, used as a fallback when a later
	 * invocation of the config method fails.
	 */
	private IDANode m_previousConfig = null;

	private boolean m_registered = false;

	ETBlobClient(IDADevice device, ICoreDevice coreDevice, String blobConfigMethodName, String peerIpAddress, int peerPortUDP, int peerPortTCP) {
		m_device = device;
		m_coreDevice = coreDevice;
		m_blobConfigMethodName = blobConfigMethodName;

		m_peerIpAddress = peerIpAddress;
		m_peerPortUDP = peerPortUDP;
		m_peerPortTCP = peerPortTCP;

		m_blobListenerSupport = new BlobListenerSupport();
		m_errorListener = new BlobErrorListener();
		m_packetListener = new BlobMachine(m_blobListenerSupport);

		m_connectionWorker = new ConnectionWorker();
	}

	/**
	 * Wraps a given packet connection without a device or core device; the peer overrides are left
	 * at their unset values.
	 */
	ETBlobClient(String blobConfigMethodName, IPacketConnection packetConnection) {
		m_device = null;
		m_coreDevice = null;
		m_blobConfigMethodName = blobConfigMethodName;

		m_peerIpAddress = null;
		m_peerPortUDP = -1;
		m_peerPortTCP = -1;

		m_fragmentedConnection = packetConnection;

		m_blobListenerSupport = new BlobListenerSupport();
		m_errorListener = new BlobErrorListener();
		m_packetListener = new BlobMachine(m_blobListenerSupport);

		m_connectionWorker = new ConnectionWorker();
	}

	/**
	 * Called to handle online state change of the applied device.
	 * If the device comes online, the client will configure its connection
	 * on its own and try to set up.
	 * On offline the client will try to disconnect.
	 */
	private void onlineChanged(boolean isOnline) {
		// Runs on the ConnectionWorker thread; the repository sets the flag before initialize()
		// and clears it after terminate().
		if (isRegistered() == true) {
			if (isOnline == true) {
				LOG.log(Level.FINE, "Device is online. Configure and connect BlobClient");

				// Get the config method from the device
				try {
					final IDAMethod l_blobConfigMethod = m_device.getMethod(m_blobConfigMethodName);

					IDANode l_blobConfig;

					try {
						Callable<IDANode> l_callable = new Callable<IDANode>() {
							public IDANode call() throws Exception {
								LOG.log(Level.FINE, "Invoke BlobClientConfig method.");

								return l_blobConfigMethod.invoke(l_blobConfigMethod.createArgs());
							}
						};

						// Blocks this worker thread until the executor has run the config method
						// and returned its result node.
						l_blobConfig = m_coreDevice.getDeviceModelExecutor().invokeAndWait(l_callable);

						LOG.log(Level.FINE, "BlobClientConfig method terminated.");

						m_previousConfig = l_blobConfig;
					} catch (Exception l_methodInvokeEx) {
						LOG.log(Level.WARNING, "BlobClientConfig method not executed. Use previous config instead.");

						// The fallback applies only after at least one earlier success; otherwise
						// the rethrown exception reaches the outer catch, and the client stays
						// unconnected.
						if (m_previousConfig != null) {
							l_blobConfig = m_previousConfig;
						} else {
							// Nothing to do here: If the first call of the getConfig-Method was already incorrect the client can't connect
							throw l_methodInvokeEx;
						}
					}

					// Get necessary connection values from the config
					final String l_transportProtocol = l_blobConfig.getChild("TransportProtocol").getString();

					String l_ipAddress = null;

					// An override always wins; otherwise, e.g. for protocol "TCP", the
					// DeviceIpAddress child is used, and only "UDP_MULTICAST" reads
					// MulticastIpAddress.
					if (m_peerIpAddress != null) {
						l_ipAddress = m_peerIpAddress;
					} else if ("UDP_MULTICAST".equals(l_transportProtocol)) {
						l_ipAddress = l_blobConfig.getChild("MulticastIpAddress").getString();
					} else {
						l_ipAddress = l_blobConfig.getChild("DeviceIpAddress").getString();
					}

					// The local port has no override and is always taken from the config.
					int l_localPort = l_blobConfig.getChild("UdpLocalPort").getNumber().intValue();

					int l_peerPort = 0;

					// The two-argument registerBlobClient passes -1 here, so UdpPeerPort and
					// TcpPort both come from the config.
					if (-1 != m_peerPortUDP) {
						l_peerPort = m_peerPortUDP;
					} else {
						l_peerPort = l_blobConfig.getChild("UdpPeerPort").getNumber().intValue();
					}

					int l_tcpPort = 0;

					if (-1 != m_peerPortTCP) {
						l_tcpPort = m_peerPortTCP;
					} else {
						l_tcpPort = l_blobConfig.getChild("TcpPort").getNumber().intValue();
					}

					int l_fragmentSize = l_blobConfig.getChild("FragmentSize").getNumber().intValue();

					// Execute the new config by setting a new connection
					configChanged(l_transportProtocol, l_ipAddress, l_localPort, l_peerPort, l_fragmentSize, l_tcpPort);

					// Opens the connection just built, attaches the listeners and starts a new
					// heartbeat worker.
					connect();
				} catch (Exception e) {
					// Every failure in this block ends here, including a missing child node or the
					// IllegalArgumentException for an unknown protocol; nothing retries until the
					// next reported state change.
					LOG.log(Level.SEVERE,
					    new StringBuilder("Configuration of BlobClient failed. Ensure that the config method is implemented correctly. Reason: ").append(e).toString());
				}
			} else {
				LOG.log(Level.FINE, "Device is offline. Disconnect BlobClient");
				disconnect();
			}
		} else {
			// Should never reach this error
			LOG.log(Level.SEVERE, "invalid call. BlobClient not registered");
		}
	}

	/**
	 * The worker starts with both state flags false, so pushing the current state afterwards
	 * triggers configuration only when the device is already online; later changes arrive through
	 * the listener.
	 */
	void initialize() {
		LOG.log(Level.FINE, "Initialize BlobClient");

		// Check state of COLA device
		m_connectionWorker.start();

		m_coreDevice.addDeviceListener(m_communicatorListener);

		m_connectionWorker.setIsOnline(m_coreDevice.isOnline());
	}

	/**
	 * Removes the listener first so no new reports arrive, then interrupts and joins the worker so
	 * onlineChanged cannot run at the same time as the final disconnect.
	 */
	void terminate() {
		LOG.log(Level.FINE, "Terminate BlobClient");

		m_coreDevice.removeDeviceListener(m_communicatorListener);
		m_connectionWorker.interrupt();

		try {
			m_connectionWorker.join();
		} catch (java.lang.InterruptedException e) {
			// If the wait is interrupted, the interrupt status is restored and the disconnect
			// still runs without waiting any longer.
			Thread.currentThread().interrupt();
		}

		// Call disconnect ourselves. In onlineChanged there is no guarantee it will be called
		disconnect();
	}

	private void connect() {
		if (isConnected() == false) {
			LOG.log(Level.FINE, "BlobClient.connect()");

			try {
				// Listeners are attached before connecting, so the first packets and errors are
				// already delivered.
				m_fragmentedConnection.addPacketConnectionListener(m_packetListener);
				m_fragmentedConnection.addErrorListener(m_errorListener);
				m_fragmentedConnection.connect();

				// If heart beat worker still exists (but must not be running
				// otherwise connect() were not to be called) -> request stop
				if (m_heartBeatWorker != null) {
					// Only sets the old worker's flag; it is not joined and ends on its next flag
					// check.
					m_heartBeatWorker.requestInterrupt();
				}

				// Start heart beat worker
				m_heartBeatWorker = new HeartBeatWorker(m_fragmentedConnection);
				m_heartBeatWorker.start();

			} catch (java.io.IOException e) {
				// No retry here and no heartbeat is started; the blob listeners are told through
				// onError.
				LOG.log(Level.SEVERE, new StringBuilder("Failed to connect ").append(m_fragmentedConnection).toString());

				// notifies Error Listener
				m_blobListenerSupport.onError("Error on connecting BLOB client.", e);
			}
		}
	}

	private void disconnect() {
		LOG.log(Level.FINE, "BlobClient.disconnect()");

		if (isConnected()) {
			try {
				// Stop heart beat worker
				m_heartBeatWorker.requestInterrupt();

				// The heartbeat flag is set first, so the worker stops sending instead of treating
				// the closed connection as a send failure that needs a reconnect.
				m_fragmentedConnection.disconnect();
				m_fragmentedConnection.removePacketConnectionListener(m_packetListener);
				m_fragmentedConnection.removeErrorListener(m_errorListener);
			} catch (IOException e) {
				LOG.log(Level.SEVERE, new StringBuilder("Failed to disconnect ").append(m_fragmentedConnection).toString());

				// notifies Error Listener
				m_blobListenerSupport.onError("Error on disconnecting BLOB client.", e);
			}
		}
	}

	private boolean isConnected() {
		// Before the first configuration there is no connection, which counts as not connected.
		if (m_fragmentedConnection != null) {
			return m_fragmentedConnection.isConnected();
		}

		return false;
	}

	public void addBlobListener(IBlobListener listener) {
		m_blobListenerSupport.addListener(listener);
	}

	public void removeBlobListener(IBlobListener listener) {
		m_blobListenerSupport.removeListener(listener);
	}

	private void configChanged(String commServerVariant, String ipAddress, int localPort, int peerPort, int fragmentSize, int tcpPort) {
		// The boxed values fill the {0}..{5} placeholders of the log pattern.
		Object[] l_newConfig = new Object[] {commServerVariant, ipAddress, new Integer(localPort), new Integer(peerPort), new Integer(fragmentSize), new Integer(tcpPort)};

		LOG.log(Level.FINE,
		    "BlobClient configuration changed. New values: CSVariant={0}, IP={1}, local port={2}, peer port={3},fragment size={4}, TCP port={5}",
		    l_newConfig);

		HashMap<String, String> l_tmp = new HashMap<String, String>();

		// "TCP" adds its port, the two UDP protocols map to variant "UDP" with a mode, and any
		// other value throws. Example: "UDP_UNICAST" with local port 5000 gives
		// COMMSERVER_VARIANT=UDP, UDP_MODE=Unicast, UDP_LOCALPORT=5000.
		if (commServerVariant.equals("TCP")) {
			l_tmp.put("COMMSERVER_VARIANT", "TCP");
			l_tmp.put("TCP_PORT", Integer.toString(tcpPort));
		} else if (commServerVariant.equals("UDP_MULTICAST")) {
			l_tmp.put("COMMSERVER_VARIANT", "UDP");
			l_tmp.put("UDP_MODE", "Multicast");
		} else if (commServerVariant.equals("UDP_UNICAST")) {
			l_tmp.put("COMMSERVER_VARIANT", "UDP");
			l_tmp.put("UDP_MODE", "Unicast");
		} else {
			throw new IllegalArgumentException(new StringBuilder("Unknown CommServer variant: ").append(commServerVariant).toString());
		}

		// The address, the UDP ports and the fragment size are added for every variant, TCP
		// included.
		l_tmp.put("IP_ADDRESS", ipAddress);
		l_tmp.put("UDP_PEERPORT", Integer.toString(peerPort));
		l_tmp.put("UDP_LOCALPORT", Integer.toString(localPort));
		l_tmp.put("FRAGMENT_SIZE", Integer.toString(fragmentSize));
		l_tmp.put("BUSY_TIMEOUT", Integer.toString(FRAGMENTATION_TIMEOUT));

		ConnectInfo l_connectInfo = new ConnectInfo(l_tmp);

		// The old connection is closed first so its heartbeat stops and the listeners are detached
		// from it before the reference is replaced.
		if (isConnected()) {
			disconnect();
		}

		LOG.log(Level.FINE, new StringBuilder("Create new connection [").append(l_connectInfo).append("]").toString());
		// The new connection is not opened here; connect() does that.
		m_fragmentedConnection = new ConnectionFactory().createPacketConnection(l_connectInfo);
	}

	/**
	 * Indicates if caller registered for this BlobClient.
	 * @return true if registered
	 */
	synchronized boolean isRegistered() {
		return m_registered;
	}

	/**
	 * Use to mark as registered. This should be called from repository only!
	 *
	 * @param registered new registration state
	 */
	synchronized void setRegistered(boolean registered) {
		m_registered = registered;
	}

	private final class BlobErrorListener implements IErrorListener {
		public void onError(String error, Throwable throwable) {
			LOG.log(Level.FINEST, "Error received");
			m_blobListenerSupport.onError(error, throwable);
		}
	}

	/**
	 * One worker per connect(); it keeps its own reference to the connection it was started for.
	 */
	private class HeartBeatWorker extends Thread {
		private static final int WAIT_TICK = 3000;

		private IPacketConnection m_packetConnection;

		/**
		 * Polled by the loop; requestInterrupt does not interrupt the thread, so a sleeping worker
		 * finishes its current 3000 ms sleep before stopping.
		 */
		private boolean m_interruptRequested = false;
		private boolean m_bIsFirstLoop;

		HeartBeatWorker(IPacketConnection packetConnection) {
			super("BlobClient-HeartBeatWorker");

			m_packetConnection = packetConnection;
			m_bIsFirstLoop = true;
		}

		void requestInterrupt() {
			m_interruptRequested = true;
			LOG.log(Level.FINE, "Interrupt for heart beat worker requested");
		}

		@Override
		public void run() {
			LOG.log(Level.FINE, "Start heart beat worker");

			while (m_interruptRequested == false) {
				try {
					// The first heartbeat is sent at once, then one every 3000 ms.
					if (m_bIsFirstLoop == false) {
						LOG.log(Level.FINER, "Wait 3000ms");
						sleep(WAIT_TICK);
					}

					m_bIsFirstLoop = false;

					// Checked again after the sleep so that a stop requested during the sleep
					// sends no further packet.
					if (m_interruptRequested == false) {
						LOG.log(Level.FINER, "Continue in HeartBeatWorker");

						// Send heart beat
						if (m_packetConnection != null && m_packetConnection.isConnected()) {
							m_packetConnection.sendPacket(HEART_BEAT_PACKET);
							LOG.log(Level.FINER, "Heart beat sent");
						}
					} else {
						break;
					}
				} catch (InterruptedException ex) {
					// Thread has been interrupted, stop looping
					LOG.log(Level.SEVERE, "Heart beat worker exceptionally interrupted");
					break;
				} catch (IOException e) {
					LOG.log(Level.INFO, "IOException on sending heart beat");

					// A failed send is tested by calling GetAccessMode on the device through the
					// executor; if that call throws, the catch below treats the device as
					// unreachable.
					final IDAMethod l_method = m_device.getMethod("GetAccessMode");

					try {
						Callable<IDANode> l_callable = new Callable<IDANode>() {
							public IDANode call() throws Exception {
								LOG.log(Level.FINER, "Call a method to test the connection and reconnect if necessary");

								return l_method.invoke(l_method.createArgs());
							}
						};

						m_coreDevice.getDeviceModelExecutor().invokeAndWait(l_callable);

						LOG.log(Level.FINER, "Reconnect successful. Device is online.");

						if (m_device.isOnline() == false) {
							// TODO: Is that possible? Or should it always be TRUE?
							LOG.log(Level.FINER, "Method execution was successful, but communicator is still offline.");

							// The call succeeded while the device reports offline, so only that
							// state goes to the connection worker.
							m_connectionWorker.setIsOnline(m_device.isOnline());
						} else {
							LOG.log(Level.FINER, "CoLa communication is up and running, reconnect the BLOB connection");

							try {
								// The same connection object is closed and reopened, so its
								// attached listeners stay in place.
								m_packetConnection.disconnect();
								m_packetConnection.connect();

								// Reconnected, keep sending heart beats
								continue;
							} catch (IOException connectEx) {
								LOG.log(Level.INFO, "Error reconnecting BLOB connection");

								// Report the current online state to the connection worker
								m_connectionWorker.requestReconnect(m_device.isOnline());
							}
						}
					} catch (Exception itex) {
						LOG.log(Level.FINE, "Reconnect failed. Device is offline.");

						// Passes the core device's current state, so the worker reconfigures if it
						// is online or only records the offline state.
						m_connectionWorker.requestReconnect(m_coreDevice.isOnline());
					}

					// Heart beat could not be restored, stop looping
					break;
				}
			}

			LOG.log(Level.FINE, "Heart beat worker stopped");
		}
	}

	/**
	 * Only hands the state to the worker, so the device callback never runs the configuration
	 * itself.
	 */
	private class CommunicatorListener extends DADeviceListener {
		@Override
		public void onlineChanged(IDADevice source, boolean isOnline) {
			m_connectionWorker.setIsOnline(isOnline);
		}
	}

	/**
	 * m_bIsOnline is the state last acted on and m_newIsOnline the state last reported;
	 * onlineChanged runs whenever the two differ.
	 */
	private class ConnectionWorker extends Thread {
		private static final int WAIT_TICK = 10000;

		private final Object m_mutex = new Object();

		private boolean m_bIsOnline = false;
		private boolean m_newIsOnline = false;

		private boolean m_interrupted;

		ConnectionWorker() {
			super("BlobClient-ConnectionWorker");

			m_interrupted = false;
		}

		void setIsOnline(boolean isOnline) {
			synchronized (m_mutex) {
				LOG.log(Level.FINE, new StringBuilder("Report new online state to ConnectionWorker: ").append(isOnline).toString());

				m_newIsOnline = isOnline;

				// Wakes the worker if it is waiting, so the change is handled without waiting out
				// the 10 s tick.
				m_mutex.notify();
			}
		}

		/**
		 * Reports the state and, when online, makes the worker configure and connect again.
		 */
		private void requestReconnect(boolean isOnline) {
			synchronized (m_mutex) {
				// Reporting online while forcing the acted-on state to false makes the worker see
				// a change. Example: a heartbeat fails on a device that is still online, giving
				// m_bIsOnline=false and m_newIsOnline=true, so onlineChanged(true) runs again and
				// builds a new connection.
				if (isOnline) {
					m_bIsOnline = false;
				}

				setIsOnline(isOnline);
			}
		}

		public void interrupt() {
			// This flag ends the loop at its next check even if the thread's interrupt status has
			// been cleared in the meantime.
			m_interrupted = true;

			super.interrupt();
		}

		public void run() {
			try {
				while (isInterrupted() == false && m_interrupted == false) {
					boolean l_stateChanged = false;
					boolean l_newIsOnline = false;

					synchronized (m_mutex) {
						if (m_newIsOnline != m_bIsOnline) {
							LOG.log(Level.FINE, "ConnectionWorker registered state change.");

							m_bIsOnline = m_newIsOnline;
							l_newIsOnline = m_bIsOnline;
							l_stateChanged = true;
						} else {
							LOG.log(Level.FINEST, "Enter WAIT in ConnectionWorker");
							// Returns on notify or after 10 s; the loop then compares the states
							// again.
							m_mutex.wait(WAIT_TICK);

							LOG.log(Level.FINEST, "Exit WAIT in ConnectionWorker");
						}
					}

					// Called outside the mutex, so setIsOnline from other threads does not block
					// during the long configuration.
					if (l_stateChanged) {
						onlineChanged(l_newIsOnline);
					}
				}
			} catch (InterruptedException ex) {
				// Restores the interrupt status after wait was interrupted; the thread then ends.
				Thread.currentThread().interrupt();
			}
		}
	}
}
