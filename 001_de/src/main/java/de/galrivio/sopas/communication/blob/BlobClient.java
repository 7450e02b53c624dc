package de.galrivio.sopas.communication.blob;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IErrorListener;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ListenerSupport;
import de.galrivio.sopas.utils.SafeSync;

import java.io.IOException;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Class for receiving BLOB data from the device.
 * It uses {@link IPacketConnection} to realize the data transfer.
 * Default values for BLOB connection are: UDP Multicast, IP-Address: 224.1.2.3, Port: 2021 (Receiving), 2022 (Sending), Fragment-Size: 1024 Bytes.
 * 
 * <h4>Basic example:</h4>
 * 
 * <pre>
 * final class BlobListener implements IBlobListener {
 * 
 *    public void onReceive(ByteBuffer packet) {
 *       // Your code ...
 *    }
 * 
 *    public void onError(String error, Throwable t) {
 *       // Your code ...
 *    }
 * }
 * 
 * BlobClientConfig l_blobcConfig = new BlobClientConfig();
 * BlobClient l_blobClient = new BlobClient(l_blobcConfig);
 * l_blobClient.addBlobListener(new BlobListener());
 * l_blobClient.connect();
 * 
 * ...
 * // to close
 * ...
 * 
 * l_blobClient.disconnect();
 * </pre>
 * 
 * <h3>Multi-thread support:</h3>
 * 
 * This class doesn't manage concurrent access from different threads itself,
 * so that all calls of the public interface of the object must be synchronized
 * with user threads from the outside if needed.
 * 
 * <h3>Error handling:</h3>
 * 
 * For error handling use an implementation of the {@linkplain IBlobListener}.
 * Add it by {@link BlobClient#addBlobListener(IBlobListener)} to {@link BlobClient}
 * 
 * @note can throw java.io.IOException when the socket fails.
 */
public final class BlobClient implements IBlobClient {
   private static final Logger LOG = Logger.getLogger(BlobClient.class.getName());
   
   /**
    * Eight seconds, handed to the connection as BUSY_TIMEOUT in milliseconds (8000).
    */
   private static final int FRAGMENTATION_TIMEOUT = 8 * 1000;
   /**
    * One shared packet that every heartbeat worker sends unchanged on each tick.
    */
   private static final ByteBuffer HEART_BEAT_PACKET = new ByteBuffer().append("BlbReq".getBytes());

   private final BlobListenerSupport m_blobListenerSupport;
   private final HeartBeatListenerSupport m_heartBeatListenerSupport;
   /** Reference to class specific configuration values. */
   private final BlobClientConfig m_config;
   private final PacketConnectionListener m_packetListener;
   private final IErrorListener m_errorListener;
   /** Connection used by connect() and disconnect(). */
   private IPacketConnection m_fragmentedConnection;
   private HeartBeatWorker m_heartBeatWorker;

   /**
    * Constructor of the class.
    * @param config specific configuration for this class. 
    */
   public BlobClient(BlobClientConfig config) {
      m_config = config;
      m_blobListenerSupport = new BlobListenerSupport();
      m_heartBeatListenerSupport = new HeartBeatListenerSupport();
      m_errorListener = new BlobErrorListener();
      m_packetListener = new BlobMachine(m_blobListenerSupport);
      // The connection is created here from the config, not in connect(). A null variant throws
      // NullPointerException and an unknown one IllegalArgumentException.
      initConnection(m_config.getCommServerVariant(), 
                     m_config.getDeviceIPAddress(), 
                     m_config.getLocalPort(), 
                     m_config.getPeerPort(),
                     m_config.getFragmentSize(),
                     m_config.getTcpPort());
   }

   /**
    * Constructor of the class for test purposes.
    * @param connection connection given from test class.
    */
   BlobClient(IPacketConnection connection) {
      // This constructor has no config. initConnection is skipped and the given connection is used
      // as is.
      m_config = null;
      m_blobListenerSupport = new BlobListenerSupport();
      m_heartBeatListenerSupport = new HeartBeatListenerSupport();
      m_errorListener = new BlobErrorListener();
      m_packetListener = new BlobMachine(m_blobListenerSupport);
      m_fragmentedConnection = connection;
   }

   /**
    * Connects to the device and starts the heartbeat worker.
    * ATTENTION: If device is already connected, no new connection is created.
    * @throws IOException if connecting fails.
    */
   public void connect() throws IOException {
      // A second connect() while connected does nothing, so the listeners are not registered
      // twice.
      if(!isConnected()) {
         LOG.log(Level.FINE, "BlobClient.connect()"); //$NON-NLS-1$
         try {
            // Listeners are added before connect() so packets and errors raised while connecting
            // already reach the BLOB listeners.
            m_fragmentedConnection.addPacketConnectionListener(m_packetListener);
            m_fragmentedConnection.addErrorListener(m_errorListener);
            m_fragmentedConnection.connect();

            // Stops a worker left over from an earlier connection, so only one heartbeat thread
            // sends on the connection.
            if (m_heartBeatWorker != null) {
               m_heartBeatWorker.requestInterrupt();
            }
            // The new worker sends its first heartbeat at once, then one every three seconds.
            m_heartBeatWorker = new HeartBeatWorker(m_fragmentedConnection);
            m_heartBeatWorker.start();
            
         } catch(IOException e) {
            LOG.log(Level.SEVERE, new StringBuilder("Failed to connect ").append(m_fragmentedConnection).toString()); //$NON-NLS-1$
            removeListeners();
            // Listeners learn of the failure, and the caller still gets the exception.
            m_blobListenerSupport.onError("Error on connecting BLOB client.", e); //$NON-NLS-1$
            throw e;
         }
      }
   }

   
   /**
    * Disconnects from the device and stops the heartbeat worker.
    * @throws IOException if disconnecting fails.
    */
   public void disconnect() throws IOException {
      LOG.log(Level.FINE, "BlobClient.disconnect()"); //$NON-NLS-1$

      // The worker is stopped before the connection closes, so no new heartbeat starts on a
      // closing connection. It is stopped also when the connection is already lost.
      if (m_heartBeatWorker != null) {
         m_heartBeatWorker.requestInterrupt();
      }
      // When not connected, the worker is stopped and the listeners are removed.
      if(isConnected()) {
         try {
            m_fragmentedConnection.disconnect();
            removeListeners();
         } catch (IOException e) {
            LOG.log(Level.SEVERE, new StringBuilder("Failed to disconnect ").append(m_fragmentedConnection).toString()); //$NON-NLS-1$
            m_blobListenerSupport.onError("Error on disconnecting BLOB client.", e); //$NON-NLS-1$
            throw e;
         }
      } else if (m_heartBeatWorker != null) {
         removeListeners();
      }
   }

   /** Takes off the listeners that connect() registers on the fragmented connection. */
   private void removeListeners() {
      m_fragmentedConnection.removeErrorListener(m_errorListener);
      m_fragmentedConnection.removePacketConnectionListener(m_packetListener);
   }

   /**
    * Indicates whether this device is connected or not.
    * @return true if device is connected
    */
   private boolean isConnected() {
      // False before a connection exists, e.g. for a test instance built with null.
      if(m_fragmentedConnection != null) {
         return m_fragmentedConnection.isConnected();
      } else {
         return false;
      }
   }



   /**
    * Sets new values for connecting the device via BLOB protocol and creates
    * the packet connection. Called from the constructor.
    * 
    * @param commServerVariant
    *           TCP, UDP_MULTICAST or UDP_UNICAST
    * @param ipAddress
    *           IP address of the device
    * @param localPort
    *           Local port of communication settings
    * @param peerPort
    *           Peer port of communication settings
    * @param fragmentSize
    *           This defines the block size of the transfer packets
    * @param tcpPort
    *           Port number for TCP connection.
    */
   private void initConnection(String commServerVariant, String ipAddress, int localPort, int peerPort, int fragmentSize, int tcpPort) {
      // log new values
      Object[] l_newConfig = {commServerVariant,ipAddress,new Integer(localPort),new Integer(peerPort),new Integer(fragmentSize), new Integer(tcpPort)};
      LOG.log(Level.FINE, "BlobClient configuration changed. New values: CSVariant={0}, IP={1}, local port={2}, peer port={3},fragment size={4}, TCP port={5}", l_newConfig); //$NON-NLS-1$

      // save values in connect info class
      HashMap<String, String> l_commInfoHashMap = new HashMap<String, String>();

      // set values as expected by the ConnectionFactory
      if(commServerVariant.equals(BlobClientConfig.COMMSERVER_VARIANT_TCP)) {
         // Only TCP carries a TCP port. The UDP variants carry their mode instead.
         l_commInfoHashMap.put("COMMSERVER_VARIANT", "TCP"); //$NON-NLS-1$ //$NON-NLS-2$
         l_commInfoHashMap.put("TCP_PORT", Integer.toString(tcpPort)); //$NON-NLS-1$
      } else if(commServerVariant.equals(BlobClientConfig.COMMSERVER_VARIANT_UDP_MULTICAST)) {
         l_commInfoHashMap.put("COMMSERVER_VARIANT", "UDP"); //$NON-NLS-1$ //$NON-NLS-2$
         l_commInfoHashMap.put("UDP_MODE", "Multicast"); //$NON-NLS-1$ //$NON-NLS-2$
      } else if(commServerVariant.equals(BlobClientConfig.COMMSERVER_VARIANT_UDP_UNICAST)) {
         l_commInfoHashMap.put("COMMSERVER_VARIANT", "UDP"); //$NON-NLS-1$ //$NON-NLS-2$
         l_commInfoHashMap.put("UDP_MODE", "Unicast"); //$NON-NLS-1$ //$NON-NLS-2$
      } else {
         throw new IllegalArgumentException(new StringBuilder("Unknown CommServer variant: ").append(commServerVariant).toString()); //$NON-NLS-1$
      }
      // These keys are set for every variant, TCP included.
      l_commInfoHashMap.put("IP_ADDRESS", ipAddress); //$NON-NLS-1$
      l_commInfoHashMap.put("UDP_PEERPORT", Integer.toString(peerPort)); //$NON-NLS-1$
      l_commInfoHashMap.put("UDP_LOCALPORT", Integer.toString(localPort)); //$NON-NLS-1$
      l_commInfoHashMap.put("FRAGMENT_SIZE",  Integer.toString(fragmentSize)); //$NON-NLS-1$
      l_commInfoHashMap.put("BUSY_TIMEOUT",  Integer.toString(FRAGMENTATION_TIMEOUT)); //$NON-NLS-1$

      // create and save new connection
      ConnectInfo l_connectInfo = new ConnectInfo(l_commInfoHashMap);
      LOG.log(Level.FINE, new StringBuilder("Create new connection [").append(l_connectInfo).append("]").toString()); //$NON-NLS-1$
      // Only the constructor calls this, so changed settings need a new BlobClient.
      m_fragmentedConnection = new ConnectionFactory().createPacketConnection(l_connectInfo);
   }
   

   @Override
   public void addBlobListener(IBlobListener listener) {
      m_blobListenerSupport.addListener(listener);
   }

   @Override
   public void removeBlobListener(IBlobListener listener) {
      m_blobListenerSupport.removeListener(listener);
   }

   public void addHeartBeatListener(IBlobHeartBeatListener listener) {
      m_heartBeatListenerSupport.addListener(listener);
   }

   public void removeHeartBeatListener(IBlobHeartBeatListener listener) {
      m_heartBeatListenerSupport.removeListener(listener);      
   }

   /**
    * Sends connection-level errors to the same listeners that receive BLOB data.
    */
   private final class BlobErrorListener implements IErrorListener {
      @Override
      public void onError(String error, Throwable t) {
         LOG.log(Level.FINEST, "Error received"); //$NON-NLS-1$
         // forward connection errors to the BLOB listeners
         BlobClient.this.m_blobListenerSupport.onError(error, t);
      }
   }


   /**
    * Sends HEART_BEAT_PACKET until requestInterrupt() is called or a send fails. All heartbeat
    * events fire on this thread.
    */
   private class HeartBeatWorker extends Thread {

      private static final int WAIT_TICK = 3000; // 3 seconds

      private final SafeSync m_sync;
      private boolean m_interruptRequested = false;
      /**
       * The first pass skips the wait, so a heartbeat goes out right after connect.
       */
      private boolean m_isFirstLoop;
      private IPacketConnection m_packetConnection;

      HeartBeatWorker(IPacketConnection packetConnection) {
         super("BlobClient-HeartbeatWorker"); //$NON-NLS-1$
         m_packetConnection = packetConnection;
         m_isFirstLoop = true;
         m_sync = new SafeSync();
      }

      void requestInterrupt() {
         // The flag is set before the notify, so a worker woken from its wait sees it and leaves
         // without sending.
         m_interruptRequested = true;
         synchronized (m_sync) {
            m_sync.safeNotify();
         }
         LOG.log(Level.FINE, "Interrupt for heartbeat worker requested"); //$NON-NLS-1$
      }

      @Override
      public void run() {
         LOG.log(Level.FINE, "Start heartbeat worker"); //$NON-NLS-1$
         BlobClient.this.m_heartBeatListenerSupport.fireHeartBeatStarted();
         while (!m_interruptRequested) {
            try {
               if (!m_isFirstLoop) {
                  synchronized (m_sync) {
                     LOG.log(Level.FINER, "Wait for 3000ms"); //$NON-NLS-1$
                     // Waits up to WAIT_TICK (3000 ms). requestInterrupt() cuts the wait short.
                     m_sync.safeWait(WAIT_TICK);
                  }
               }
               m_isFirstLoop = false;
               // Checked again after the wait, because an interrupt request usually arrives during
               // it.
               if (!m_interruptRequested) {
                  LOG.log(Level.FINER, "Continue in HeartbeatWorker");  //$NON-NLS-1$
                  // While disconnected the loop keeps ticking without sending and without ending.
                  if (m_packetConnection != null && m_packetConnection.isConnected()) {
                     m_packetConnection.sendPacket(HEART_BEAT_PACKET);
                     LOG.log(Level.FINER, "Heart beat sent"); //$NON-NLS-1$
                     BlobClient.this.m_heartBeatListenerSupport.fireHeartBeatSent();
                  }
               } else {
                  break;
               }
            } catch (InterruptedException e) {
               LOG.log(Level.SEVERE, "Heartbeat worker exceptionally interrupted");  //$NON-NLS-1$
               break;
            } catch (IOException e) {
               LOG.log(Level.INFO, "IOException on sending heartbeat");  //$NON-NLS-1$
               BlobClient.this.m_heartBeatListenerSupport.fireHeartBeatError(e);
               // A failed send ends the worker. No new worker starts until connect() runs while
               // disconnected.
               break;
            }
         }
         LOG.log(Level.FINE, "Heartbeat worker stopped"); //$NON-NLS-1$
         // Fired on every exit path, after an error too.
         BlobClient.this.m_heartBeatListenerSupport.fireHeartBeatStopped();
      }
   }


   /**
    * Each fire method calls the listeners on the calling thread. An exception from one listener
    * skips the rest.
    */
   private static class HeartBeatListenerSupport extends ListenerSupport<IBlobHeartBeatListener> {
      void fireHeartBeatStarted() {
         for (IBlobHeartBeatListener l_listener : getListeners()) {
            l_listener.heartBeatStarted();
         }
      }

      void fireHeartBeatStopped() {
         for (IBlobHeartBeatListener l_listener : getListeners()) {
            l_listener.heartBeatStopped();
         }
      }

      void fireHeartBeatSent() {
         for (IBlobHeartBeatListener l_listener : getListeners()) {
            l_listener.heartBeatSent();
         }
      }

      void fireHeartBeatError(IOException e) {
         for (IBlobHeartBeatListener l_listener : getListeners()) {
            l_listener.heartBeatError(e);
         }
      }
   }
}
