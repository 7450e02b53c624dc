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
 * Implements the BlobClient interface.
 */
final class SCLBlobClient implements IBlobClient
{
  private static final Logger LOG = Logger.getLogger(SCLBlobClient.class
      .getName());
  
  /**
   * Passed to the connection as BUSY_TIMEOUT, so 8000 ms here means 8 seconds.
   */
  private static final int FRAGMENTATION_TIMEOUT = 8000; //in msec.

  private static final ByteBuffer HEART_BEAT_PACKET = new ByteBuffer().append("BlbReq".getBytes());

  private final BlobListenerSupport m_blobListenerSupport; //I fire events on all BlobListeners.
  private final HeartBeatListenerSupport m_heartBeatListenerSupport;
  
  private final BlobClientConfig m_config;
  
  //BlobMachine
  private final PacketConnectionListener m_packetListener; //my listener for fragmented telegrams
  private final IErrorListener m_errorListener; //my listener to fire on all BlobListeners
  
  private IPacketConnection m_fragmentedConnection; //connection to send fragmented Telegrams (UDP, TCP).
  private HeartBeatWorker m_heartBeatWorker;

  /**
   * Constructor. Create BlobClient, BlobMachine and configure the connection.
   */
  SCLBlobClient(BlobClientConfig config)
  {
    m_config = config;
    
    m_blobListenerSupport = new BlobListenerSupport();
    m_heartBeatListenerSupport = new HeartBeatListenerSupport();
    
    m_errorListener = new BlobErrorListener();

    // Receives the fragmented packets and reports results to the blob listeners.
    m_packetListener = new BlobMachine(m_blobListenerSupport);

    initConnection(m_config.getCommServerVariant(), 
				   		m_config.getDeviceIPAddress(), 
				   		m_config.getLocalPort(), 
				   		m_config.getPeerPort(), 
				   		m_config.getFragmentSize(),
				   		m_config.getTcpPort());
  }

  /** internal constructor using a given connection **/
  SCLBlobClient(IPacketConnection connection)
  {
  	// No config and no initConnection() call: the given connection is used as is.
  	m_config = null; //no real config
  	
  	m_blobListenerSupport = new BlobListenerSupport();
  	m_heartBeatListenerSupport = new HeartBeatListenerSupport();
  	
  	m_errorListener = new BlobErrorListener();
  	
  	m_packetListener = new BlobMachine(m_blobListenerSupport);
  	
  	m_fragmentedConnection = connection;
  }

  /**
   * @see IBlobClient#connect()
   */
  public void connect() throws IOException
  {
    // Calling this while already connected does nothing, so no second worker or duplicate
    // listeners are added.
    if (!isConnected())
    {
      LOG.log(Level.FINE, "BlobClient.connect()");
      try
      {
      	// Listeners are attached before connect() so that errors raised while connecting already
      	// reach the blob listeners. They are attached on each connect and detached in disconnect
      	// or when connecting fails.
      	m_fragmentedConnection.addPacketConnectionListener(m_packetListener); // private field.
      	
      	//register error Listener to forward errors to all listeners when they occur.
      	m_fragmentedConnection.addErrorListener(m_errorListener);
      	
        m_fragmentedConnection.connect();

        //Start Heart Beat worker here
        if (m_heartBeatWorker != null)
        {
        	// A worker left from an earlier connect is told to stop first, so only the new worker
        	// keeps sending. The old thread ends at its next flag check.
        	m_heartBeatWorker.requestInterrupt();
        }
        m_heartBeatWorker = new HeartBeatWorker(m_fragmentedConnection);
        m_heartBeatWorker.start();
      }
      catch (IOException e)
      {
        // The failure is both reported to the blob listeners and rethrown to the caller.
        LOG.log(Level.SEVERE, "Failed to connect " + m_fragmentedConnection);
        m_fragmentedConnection.removeErrorListener(m_errorListener);
        m_fragmentedConnection.removePacketConnectionListener(m_packetListener);
        m_blobListenerSupport.onError("Error on connecting BLOB client.", e);
        throw e;
      }
    }
  }

  /**
   * @see IBlobClient#disconnect()
   */
  public void disconnect() throws IOException
  {
  	LOG.log(Level.FINE,"BlobClient.disconnect()");
  	
    // When not connected, the heartbeat worker is still stopped and the listeners are detached.
    // The heartbeat is stopped before the connection closes, so the worker does not send on a
    // connection being torn down.
    if (m_heartBeatWorker != null)
    {
      m_heartBeatWorker.requestInterrupt();
    }
    if (m_fragmentedConnection != null)
    {
      try
      {
        if (isConnected())
        {
          m_fragmentedConnection.disconnect();
        }
        
        m_fragmentedConnection.removeErrorListener(m_errorListener);
        
        //explicitly unregister my own listeners.
        m_fragmentedConnection.removePacketConnectionListener(m_packetListener);
      }
      catch (IOException e)
      {
        LOG.log(Level.SEVERE, "Failed to disconnect " + m_fragmentedConnection);
        m_blobListenerSupport.onError("Error on disconnecting BLOB client.", e);
        throw e;
      }
    }
  }
  
  /** 
   * @return boolean, if IPacketConnection is valid and connected 
   **/
  private boolean isConnected()
  {
  	boolean result = false;
  	if (m_fragmentedConnection != null)
  	{
			result = m_fragmentedConnection.isConnected();
  	}
  	return result;
  }
  
  /**
   * Create a new connection to the device. All the given configuration parameters are required!
   */
  private void initConnection(String commServerVariant, String ipAddress, int localPort, int peerPort, int fragmentSize, int tcpPort)
  {
   	//create Telegram connection
	  Object[] l_newConfig = { commServerVariant, ipAddress, new Integer(localPort), new Integer(peerPort), new Integer(fragmentSize), new Integer(tcpPort)};
	                                                                                  
    // The {0}..{5} placeholders are filled from l_newConfig in array order.
    LOG.log(Level.FINE, "BlobClient configuration changed. New values: " +
        "CSVariant={0}, IP={1}, local port={2}, peer port={3},fragment size={4}, TCP port={5}", l_newConfig);

    HashMap<String, String> l_tmp = new HashMap<String, String>();
    
    // Variant names must match exactly, including case. Anything else throws, and a null variant
    // fails with NullPointerException. "TCP" maps to variant TCP plus TCP_PORT. Both UDP names map
    // to variant UDP, with UDP_MODE telling multicast from unicast.
    if (commServerVariant.equals("TCP"))
    { 
      l_tmp.put("COMMSERVER_VARIANT", "TCP");
      l_tmp.put("TCP_PORT", Integer.toString(tcpPort));
    }
    else if (commServerVariant.equals("UDP_MULTICAST"))
    {
      l_tmp.put("COMMSERVER_VARIANT", "UDP");
      l_tmp.put("UDP_MODE", "Multicast");
    }
    else if (commServerVariant.equals("UDP_UNICAST"))
    { 
      l_tmp.put("COMMSERVER_VARIANT", "UDP");
      l_tmp.put("UDP_MODE", "Unicast");
    }
    else
    {
    	throw new IllegalArgumentException("Unknown CommServer variant: " + commServerVariant);
    }
    
    // These keys are set for every variant, so a TCP connection also gets the UDP ports.
    l_tmp.put("IP_ADDRESS", ipAddress); 
    l_tmp.put("UDP_PEERPORT", Integer.toString(peerPort));
    l_tmp.put("UDP_LOCALPORT", Integer.toString(localPort));
    l_tmp.put("FRAGMENT_SIZE", Integer.toString(fragmentSize));
    l_tmp.put("BUSY_TIMEOUT", Integer.toString(FRAGMENTATION_TIMEOUT));
    
    ConnectInfo l_connectInfo = new ConnectInfo(l_tmp);
    LOG.log(Level.FINE, "Create new connection [" + l_connectInfo + "]");

    m_fragmentedConnection = new ConnectionFactory()
      .createPacketConnection(l_connectInfo);
  }

  
  /**
   * Register a BlobListener to receive events.
   * @see IBlobClient#addBlobListener(IBlobListener)
   */
  @Override
  public void addBlobListener(IBlobListener listener)
  {
    m_blobListenerSupport.addListener(listener);
  }

  @Override
  public void removeBlobListener(IBlobListener listener)
  {
    m_blobListenerSupport.removeListener(listener);
  }
  
  public void addHeartBeatListener(IBlobHeartBeatListener listener)
  {
  	m_heartBeatListenerSupport.addListener(listener);
  }
  
  public void removeHeartBeatListener(IBlobHeartBeatListener listener)
  {
  	m_heartBeatListenerSupport.removeListener(listener);
  }

  //helper to delegate errors from the fragmentedConnection to the blobListeners
  private final class BlobErrorListener implements IErrorListener
  {
    public void onError(String error, Throwable t)
    {
      LOG.log(Level.FINEST, "Error received");
      m_blobListenerSupport.onError(error, t);
    }
  }
  
  /**
   * Sends the heartbeat packet once right after start and then every WAIT_TICK ms. It stops on an
   * interrupt request, an InterruptedException or a send IOException. Listeners get a started
   * event and a stopped event for each run.
   */
  private class HeartBeatWorker extends Thread
  {
  	private static final int WAIT_TICK = 3000; //msec
  	
  	private boolean m_interruptRequested = false;
  	/**
  	 * The first pass skips the wait, so the first heartbeat goes out right after start.
  	 */
  	private boolean m_bIsFirstLoop; //to avoid an unnecessary wait 
  	private IPacketConnection m_packetConnection;
  	
  	HeartBeatWorker(IPacketConnection packetConnection)
  	{
  		super("BlobClient-HeartBeatWorker");
  		m_packetConnection = packetConnection;
  		m_bIsFirstLoop = true;
  	}

  	/**
  	 * The flag is set before notify() so that the woken wait() sees it at once. Stopping then
  	 * takes effect immediately instead of after up to 3000 ms.
  	 */
  	void requestInterrupt()
  	{
  		m_interruptRequested = true;
  		synchronized (this)
  		{
  			this.notify();
  		}
  		LOG.log(Level.FINE,"Interrupt for heart beat worker requested");
  	}
  	
  	@Override
  	public void run()
  	{
  		LOG.log(Level.FINE,"Start heart beat worker");
  		m_heartBeatListenerSupport.fireHeartBeatStarted();
  		while (!m_interruptRequested)
  		{
  			try
  			{
  				if (!m_bIsFirstLoop)
  				{
	  				synchronized (this)
						{
	  					LOG.log(Level.FINER,"Wait " + WAIT_TICK + "ms");
  						this.wait(WAIT_TICK);
						}
  				}
  				m_bIsFirstLoop = false;
  				
  				
  				// The flag is checked again after the wait, because requestInterrupt() ends the
  				// wait early.
  				if (!m_interruptRequested)
  				{
  					LOG.log(Level.FINER,"Continue in HeartBeatWorker");
  					// While the connection is down, the send is skipped but the loop keeps
  					// running.
  					if (m_packetConnection != null && m_packetConnection.isConnected())
  					{
  						m_packetConnection.sendPacket(HEART_BEAT_PACKET);
  						LOG.log(Level.FINER,"Heart beat sent");
  						m_heartBeatListenerSupport.fireHeartBeatSent();
  					}
  				}
  				else //thread was interrupted for disconnect
  				{
  					break;
  				}
   			}
  			catch (InterruptedException e)
				{
  				Thread.currentThread().interrupt(); //restore interruption
  				LOG.log(Level.SEVERE,"Heart beat worker exceptionally interrupted");
  				// exit
  				break;
					
				} //send error occurred
  			catch (IOException e)
				{
  				LOG.log(Level.INFO,"IOException on sending heart beat");
  				m_heartBeatListenerSupport.fireHeartBeatError(e);
  				// One failed send ends the worker. A new worker starts only on the next connect().
  				break;
				}
				
  		}
  		LOG.log(Level.FINE,"Heart beat worker stopped");
  		m_heartBeatListenerSupport.fireHeartBeatStopped();
  	}
  }
  
  private static class HeartBeatListenerSupport extends ListenerSupport<IBlobHeartBeatListener>
  {

		void fireHeartBeatStarted()
		{
		  IBlobHeartBeatListener[] l_array = getListeners();
		  for (IBlobHeartBeatListener l_listener : l_array)
		  {
		    l_listener.heartBeatStarted();
		  }
		}
		
		void fireHeartBeatStopped()
		{
		  IBlobHeartBeatListener[] l_array = getListeners();
		  for (IBlobHeartBeatListener l_listener : l_array)
		  {
		    l_listener.heartBeatStopped();
		  }
		}
		
		void fireHeartBeatSent()
		{
		  IBlobHeartBeatListener[] l_array = getListeners();
		  for (IBlobHeartBeatListener l_listener : l_array)
		  {
		    l_listener.heartBeatSent();
		  }
		}
		
		void fireHeartBeatError(IOException e)
		{
		  IBlobHeartBeatListener[] l_array = getListeners();
		  for (IBlobHeartBeatListener l_listener : l_array)
		  {
		    l_listener.heartBeatError(e);
		  }
		}
	  
  }
  	
}
