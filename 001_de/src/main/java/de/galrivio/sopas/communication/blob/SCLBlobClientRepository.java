package de.galrivio.sopas.communication.blob;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class SCLBlobClientRepository. <br>
 * <br>
 * Static register class for SCL blob clients.
 * 
 */
public final class SCLBlobClientRepository {

	private static final Logger LOG = Logger.getLogger(SCLBlobClientRepository.class.getName());

	
	/** instance of registrar. */
	private static SCLBlobClientRepository ms_instance;
	
	/** list of blob clients, mapped to its owners. */
	private final HashMap<IDADevice, IBlobClient> m_blobClientList = new HashMap<IDADevice, IBlobClient>();
	/** list of register counters for blob clients. */
	private final HashMap<IDADevice, Integer> m_userCounter = new HashMap<IDADevice, Integer>();
	
	
	/**
	 * Returns the SCLBlob registrar instance.
	 * 
	 * @return SCLBlobClientRepository instance.
	 */
	public static SCLBlobClientRepository getInstance() {
		if (ms_instance == null) {
			ms_instance = new SCLBlobClientRepository();
		}

		LOG.log(Level.FINEST, "Instance loaded");

		return ms_instance;
	}
	
	
	/**
	 * Constructor.
	 */
	SCLBlobClientRepository() {
	}
	
	
	/**
	 * Registers owner.
	 * 
	 * @param owner owner to register
	 * @param config configuration used to create a new blob client
	 * @return registered BlobClient
	 * @throws DAException
	 */
	public IBlobClient registerBlobClient(IDADevice owner, BlobClientConfig config) throws DAException {		
		// The owner must not be null, because toString throws before the lock is taken.
		LOG.log(Level.FINE, "Register BlobClient for owner " + owner.toString());
		

		// This lock guards both maps, which are always changed together, so every owner in
		// m_blobClientList also has a count in m_userCounter.
		synchronized (m_blobClientList) {

			SCLBlobClient l_blobClient;
			// if instance for given owner is available, increase counter
			// else create instance and initialize counter
			if (m_blobClientList.containsKey(owner)) {
				LOG.log(Level.FINEST, "Instance available. Increase owner counter.");
				
				// The config argument is ignored here; all registrations of one owner share the
				// client created by the first call.
				l_blobClient = (SCLBlobClient) m_blobClientList.get(owner);
				int l_cnt = m_userCounter.get(owner).intValue();
				m_userCounter.put(owner, l_cnt + 1);
			} else {
				LOG.log(Level.FINEST, "Instance not available. Create BlobClient and set owner counter to 1.");
				
				// A failed connect throws; the client is then neither stored nor returned.
				l_blobClient = new SCLBlobClient(config);
				try {
					l_blobClient.connect();
				} catch (IOException e) {
					throw new DAException("Connecting BlobClient for owner " + owner + " failed", e);
				}
				m_blobClientList.put(owner, l_blobClient);
				m_userCounter.put(owner, 1);
			}
			return l_blobClient;
		}		
	}
	

	/**
	 * Unregisters owner.
	 * 
	 * @param owner
	 */
	public void unregisterBlobClient(IDADevice owner) {
		LOG.log(Level.FINE, "Unregister BlobClient for owner " + owner.toString());

		synchronized (m_blobClientList) {
			// Unregistering an owner with no client does nothing.
			if (m_blobClientList.containsKey(owner)) {
				
				int l_cnt = m_userCounter.get(owner).intValue();

				// if counter is 1, terminate instance and remove owner form list
				// else decrease counter
				if (l_cnt == 1) {
					LOG.log(Level.FINEST, "Instance can be terminated. Remove owner from list.");

					SCLBlobClient l_blobClient = (SCLBlobClient) m_blobClientList.get(owner);

					try {
						l_blobClient.disconnect();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					// remove owner instance and register counter from list
					m_blobClientList.remove(owner);
					m_userCounter.remove(owner);
				} else {
					LOG.log(Level.FINEST, "Instance still needed. Decrease owner counter.");

					m_userCounter.put(owner, l_cnt - 1);
				}
			}
		}
	}
	
	
	/**
	 * Returns number of BlobClient instances in list.
	 * 
	 * @return BlobClient instances
	 */
	int getNumberOfBlobClients() {
		synchronized (m_blobClientList) {
			return m_blobClientList.size();
		}
	}
	
	
	/**
	 * Returns number of registered owners for given
	 * blob client instance.
	 * 
	 * @param owner
	 * 			Device owning the blob client instance
	 * @return number of registrars
	 */
	int getNumberOfRegistrars(IDADevice owner) {
		int l_result = 0;
				
		// An owner that was never registered, or is fully unregistered, gives 0.
		if (m_userCounter.containsKey(owner)) {
			l_result = m_userCounter.get(owner);
		}
		
		return l_result;
	}
}
