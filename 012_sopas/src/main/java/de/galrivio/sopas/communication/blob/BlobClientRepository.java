package de.galrivio.sopas.communication.blob;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.framework.device.model.ICoreDeviceAware;
import de.galrivio.sopas.framework.device.model.api.ICoreDevice;
import de.galrivio.sopas.scl.Settings;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps one blob client per device and counts how many owners registered it. The client is
 * terminated only when the last owner unregisters.
 */
public final class BlobClientRepository {
	private static final Logger LOG = Logger.getLogger(BlobClientRepository.class.getName());

	/**
	 * Both maps have the same keys and change together, always while holding the lock on
	 * m_blobClientList, which guards both.
	 */
	private final HashMap<IDADevice, IBlobClient> m_blobClientList;
	private final HashMap<IDADevice, Integer> m_userCounter;

	private static BlobClientRepository ms_instance;

	public static BlobClientRepository getInstance() {
		if (ms_instance == null) {
			ms_instance = new BlobClientRepository();
		}

		LOG.log(Level.FINEST, "Instance loaded");

		return ms_instance;
	}

	BlobClientRepository() {
		m_blobClientList = new HashMap<IDADevice, IBlobClient>();

		m_userCounter = new HashMap<IDADevice, Integer>();
	}

	/**
	 * Creates a COLA BlobClient if needed and registers an owner as user of it.
	 *
	 * @param device               Owner of the BlobClient
	 * @param blobConfigMethodName Name of the method providing the BlobClient configuration
	 * @param peerIpAddress        Ignored if set to null, otherwise a fix IP address
	 * @param peerPortUDP          Ignored if set to -1, otherwise a fix UDP port
	 * @param peerPortTCP          Ignored if set to -1, otherwise a fix TCP port
	 */
	public IBlobClient registerBlobClient(final IDADevice device, final String blobConfigMethodName, String peerIpAddress, int peerPortUDP, int peerPortTCP) throws DAException {
		LOG.log(Level.FINE, new StringBuilder("Register BlobClient for owner ").append(device.toString()).toString());
		synchronized (m_blobClientList) {
			ETBlobClient l_blobClient = null;

			// A later registration for the same device reuses the existing client, so its config
			// method name, peer address and ports are not applied.
			if (m_blobClientList.containsKey(device)) {
				LOG.log(Level.FINEST, "Instance available. Increase owner counter.");

				// Blob client already setup. Get instance and increase
				// number of its users.

				l_blobClient = (ETBlobClient) m_blobClientList.get(device);

				int l_cnt = m_userCounter.get(device).intValue();
				m_userCounter.put(device, l_cnt + 1);
			} else {
				LOG.log(Level.FINEST, "Instance not available. Create BlobClient and set owner counter to 1.");

				// findDevice throws UnsupportedOperationException for a device that is neither
				// ICoreDevice nor ICoreDeviceAware, and then nothing is stored.
				l_blobClient = new ETBlobClient(device, findDevice(device), blobConfigMethodName, peerIpAddress, peerPortUDP, peerPortTCP);
				// Marked registered before initialize, because the connection worker started there
				// ignores state changes of an unregistered client.
				l_blobClient.setRegistered(true);
				l_blobClient.initialize();

				// Stored only after initialize returns, so a failure while creating the client
				// leaves both maps unchanged.
				m_blobClientList.put(device, l_blobClient);
				m_userCounter.put(device, Integer.valueOf(1));
			}
			return l_blobClient;
		}
	}

	/**
	 * Creates a COLA BlobClient if needed and registers an owner as user of it.
	 *
	 * @param device               Owner of the BlobClient
	 * @param blobConfigMethodName Name of the method providing the BlobClient configuration
	 */
	public IBlobClient registerBlobClient(IDADevice device, String blobConfigMethodName) throws DAException {
		// null and -1 mean the address and ports come from the config method.
		return registerBlobClient(device, blobConfigMethodName, null, -1, -1);
	}

	/**
	 * Disconnect the COLA BlobClient used by the given owner. Disconnecting
	 * means all used resources (especially the socket) will be freed and the heartbeat thread will be stopped
	 * if the BlobClient was registered only by the given party.
	 *
	 * @param device Owner which wants to unregister from the BlobClient
	 */
	public void unregisterBlobClient(IDADevice device) {
		LOG.log(Level.FINE, new StringBuilder("Unregister BlobClient for owner ").append(device.toString()).toString());

		synchronized (m_blobClientList) {
			// Unregistering a device that has no client does nothing.
			if (m_blobClientList.containsKey(device)) {
				int l_cnt = m_userCounter.get(device).intValue();

				// With 3 owners the count drops to 2 and the client stays connected. The last
				// owner's call stops the worker thread and disconnects before the entries are
				// dropped.
				if (l_cnt == 1) {
					LOG.log(Level.FINEST, "Instance can be terminated. Remove owner from list.");

					ETBlobClient l_blobClient = (ETBlobClient) m_blobClientList.get(device);
					l_blobClient.terminate();
					l_blobClient.setRegistered(false);

					m_blobClientList.remove(device);
					m_userCounter.remove(device);
				} else {
					LOG.log(Level.FINEST, "Instance still needed. Decrease owner counter.");

					m_userCounter.put(device, l_cnt - 1);
				}
			}
		}
	}

	/**
	 * Returns the actual IP address for the connection with the device.
	 *
	 * @param device Owner which wants the IP address of the device.
	 * @return Null if no connection is found to the device, otherwise the IP
	 * address of the device
	 * @throws NullPointerException if device is null
	 */
	public String getActualIpAddressForConnection(IDADevice device) {
		InetAddress l_ret = null;

		if (device == null) {
			throw new NullPointerException("Argument device may not be null");
		}

		ICoreDevice l_coreDevice = findDevice(device);

		Settings l_settings = l_coreDevice.getCommSettings();

		if (l_settings == null) {
			LOG.info("Can't get communication settings for device");
			return null;
		}

		// Only COLA TCP, COLA UDP and COLA2 TCP settings yield an address. Any other variant
		// returns null.
		if (l_settings.isColaVariant()) {
			if (l_settings.toColaVariant().isColaTCPVariant()) {
				l_ret = l_settings.toColaVariant().toColaTCPVariant().getIpAddress();
			} else if (l_settings.toColaVariant().isColaUDPVariant()) {
				l_ret = l_settings.toColaVariant().toColaUDPVariant().getIpAddress();
			}
		} else if (l_settings.isCola2Variant()) {
			if (l_settings.toCola2Variant().isCola2TCPVariant()) {
				l_ret = l_settings.toCola2Variant().toCola2TCPVariant().getIpAddress();
			}
		}

		if (l_ret != null) {
			LOG.fine(new StringBuilder("Determined IP address for device: ").append(l_ret.toString()).toString());
			return l_ret.getHostAddress();
		} else {
			LOG.fine("Could not determined IP address for device.");
			return null;
		}
	}

	int getNumberOfBlobClients() {
		synchronized (m_blobClientList) {
			return m_blobClientList.size();
		}
	}

	/**
	 * Returns 0 for a device that was never registered or is fully unregistered.
	 */
	int getNumberOfRegistrars(IDADevice device) {
		if (m_userCounter.containsKey(device)) {
			return m_userCounter.get(device).intValue();
		} else {
			return 0;
		}
	}

	private ICoreDevice findDevice(final IDADevice idaDevice) {
		final ICoreDevice l_device;

		if (idaDevice instanceof ICoreDevice) {
			l_device = (ICoreDevice) idaDevice;
		} else if (idaDevice instanceof ICoreDeviceAware) {
			l_device = ((ICoreDeviceAware) idaDevice).getCoreDevice();
		} else {
			throw new UnsupportedOperationException("Can be used in ET context only");
		}

		return l_device;
	}
}
