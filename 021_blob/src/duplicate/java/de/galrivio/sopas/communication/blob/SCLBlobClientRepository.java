package de.galrivio.sopas.communication.blob;

import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The BlobClientRepository is responsible for managing created instances of the {@link IBlobClient}.
 */
public final class SCLBlobClientRepository
{
  private static final Logger LOG = Logger.getLogger(SCLBlobClientRepository.class.getName());
  
  private static SCLBlobClientRepository ms_instance = null;
  
  /**
   * Both maps are keyed by device and guarded by the m_blobClientList monitor. Every device in
   * m_blobClientList has a count of at least 1 in m_userCounter.
   */
  private final HashMap<IDADevice, IBlobClient> m_blobClientList = new HashMap<IDADevice, IBlobClient>();
  private final HashMap<IDADevice, Integer> m_userCounter = new HashMap<IDADevice, Integer>();
  
  /**
   * Factory method: The getInstance method returns only one instance of the repository.
   * Singleton pattern.
   */
  public static SCLBlobClientRepository getInstance()
  {
    if (ms_instance == null)
    {
      ms_instance = new SCLBlobClientRepository();
    }
    LOG.log(Level.FINEST,"Instance loaded");
    return ms_instance;
  }

  /**
   * Package-private, so instances other than the getInstance() one can be created inside the
   * package.
   */
  SCLBlobClientRepository()
  {
  }
  
  /**
   * Register a BlobClient for the owner.
   * If the BlobClient already exists, the BlobClient will not be created. But a new ClientConfig will be ignored.
   * Increase the owner counter only.
   * @param device The da device instance.
   * @param config configuration parameters for BlobClient.
   * @return BlobClient, which can later be identified via the owner object.
   */
  public IBlobClient registerBlobClient(IDADevice device, BlobClientConfig config) throws DAException
  {
  	// The device must not be null, since toString() is called on it.
  	LOG.log(Level.FINE,"Register BlobClient for owner " + device.toString());
  	synchronized (m_blobClientList)
		{
  		SCLBlobClient l_blobClient = null;
  		// An existing client is returned unchanged and the given config is ignored; only the user
  		// count grows. For example, a second registration takes the count from 1 to 2.
  		if (m_blobClientList.containsKey(device))
  		{
  			//If BlobClient exists for the owner => increase counter for the user
  			LOG.log(Level.FINEST,"Instance available. Increase owner counter.");
  			l_blobClient = (SCLBlobClient) m_blobClientList.get(device);
  			int l_cnt = m_userCounter.get(device);
  			m_userCounter.put(device, l_cnt+1);
  		}
  		else
  		{
  			//Create and enlist BlobClient instance
  			LOG.log(Level.FINEST,"Instance not available. Create BlobClient and set owner counter to 1.");
  			// A new client is connected right away, before it is enlisted.
  			l_blobClient = new SCLBlobClient(config);
        try
				{
					l_blobClient.connect();
				} 
        catch (IOException e)
				{
        	throw new DAException("Connecting BlobClient for owner " + device + " failed", e);
				}

  			m_blobClientList.put(device, l_blobClient);
  			m_userCounter.put(device,1); //first user
  		}
  		return l_blobClient;
		}
  }
  
  /**
	 * Unregister a BlobClient for the owner. The BlobClient will be deleted if no further user exists.
	 * Decrease the owner counter.
	 * @param device The owner reference object.
	 */
  public void unregisterBlobClient(IDADevice device)
  {
  	LOG.log(Level.FINE,"Unregister BlobClient for owner " + device.toString());
  	synchronized (m_blobClientList)
		{			
  		if (m_blobClientList.containsKey(device))
	  	{
  			int l_cnt = m_userCounter.get(device);
  			// Only the last user's unregister disconnects the client and drops both entries. An
  			// unknown device is a no-op.
  			if (l_cnt == 1) 
  			{
  				//Last user. Remove is possible.
  	  		LOG.log(Level.FINEST,"Instance can be terminated. Remove owner from list.");
  				SCLBlobClient l_blobClient = (SCLBlobClient) m_blobClientList.get(device);
  				try
					{
	  				l_blobClient.disconnect();
					}
  				catch (IOException e)
  				{
  					e.printStackTrace(); //TODO how to handle this exception? 
  				}
  				m_blobClientList.remove(device);
  				m_userCounter.remove(device);
  			}
  			else    //further users exist => decrease counter
  			{
  				LOG.log(Level.FINEST,"Instance still needed. Decrease owner counter.");
  				m_userCounter.put(device, l_cnt - 1);
  			}
	  	}
		}
  }
  
  /**
   * The getter method delivers the number of registered BlobClients
   */
  int getNumberOfBlobClients()
  {
  	synchronized (m_blobClientList)
		{
  		return m_blobClientList.size();
		}
  }
  
  /**
   * The getter method delivers the number of registrars (user counter) for the owner
   */
  int getNumberOfRegistrars(IDADevice device)
  {
  	// Returns 0 for a device that was never registered or is fully unregistered.
  	if (m_userCounter.containsKey(device))
  	{
  		return m_userCounter.get(device);
  	}
  	return 0;
  }
}
