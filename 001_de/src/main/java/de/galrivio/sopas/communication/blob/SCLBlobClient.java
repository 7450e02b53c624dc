/*
 * Implements a BLOB protocol client on top of a packet connection that it either builds from a
 * BlobClientConfig or receives ready-made. connect() registers a BlobMachine (built around the
 * blob listener set) as packet listener and an error forwarder on that connection, opens it, and
 * starts a HeartBeatWorker thread. The worker sends a fixed request packet right away and then
 * after each wait tick. disconnect() stops that worker before closing the connection and
 * unregistering the listeners. Connection errors go to the blob listeners; heartbeat life-cycle
 * events go to a separate heartbeat listener set.
 */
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
 * BLOB Client implementation.
 * <p>
 * This class implements the BLOB protocol interface defined in {@link IBlobClient}.
 * It uses the packet connection layer of the cola package.
 * <p>
 * Use a {@link BlobClientConfig} object to configure the client.
 * Hand that object to the {@link SCLBlobClient}'s constructor.<br>
 * <br>
 * This object implements a heart beat.
 * The interval will be fixed to 3 Seconds.
 *
 */
final class SCLBlobClient implements IBlobClient
{
    private static final Logger LOG = Logger.getLogger(SCLBlobClient.class.getName());
    /**
     * Handed to the connection as its BUSY_TIMEOUT entry in initConnection.
     */
    private static final int  FRAGMENTATION_TIMEOUT = 8000;
    /**
     * One shared payload, the bytes of "BlbReq", sent by every heartbeat worker of every client
     * instance.
     */
    private static final ByteBuffer HEART_BEAT_PACKET = new ByteBuffer().append("BlbReq".getBytes());

    private final BlobListenerSupport                       m_blobListenerSupport;
    private final HeartBeatListenerSupport                  m_heartBeatListenerSupport;
    private final BlobClientConfig                          m_config;
    private final PacketConnectionListener                  m_packetListener;
    private final IErrorListener                            m_errorListener;

    private IPacketConnection                                       m_fragmentedConnection;
    /**
     * Replaced on each successful connect() and not cleared by disconnect(), so after a disconnect
     * it still refers to the stopped worker.
     */
    private HeartBeatWorker                                 m_heartBeatWorker;

    //-------------------------------------------------------------------------
    // INIT

    SCLBlobClient ( BlobClientConfig config)
    {
        m_config = config;

        m_blobListenerSupport = new BlobListenerSupport();
        m_heartBeatListenerSupport = new HeartBeatListenerSupport();
        m_errorListener = new BlobErrorListener();
        m_packetListener = new BlobMachine(m_blobListenerSupport);

        // An unknown variant makes initConnection throw IllegalArgumentException, so construction
        // fails and no client exists.
        initConnection(   m_config.getCommServerVariant(),
                          m_config.getDeviceIPAddress(),
                          m_config.getLocalPort(),
                          m_config.getPeerPort(),
                          m_config.getFragmentSize(),
                          m_config.getTcpPort());
    }

    // Uses the given connection instead of creating one from a configuration
    SCLBlobClient (IPacketConnection connection)
    {
        // No configuration exists on this path; the caller's connection is used as given, and
        // listeners go onto it only in connect().
        m_config = null;

        m_blobListenerSupport = new BlobListenerSupport();
        m_heartBeatListenerSupport = new HeartBeatListenerSupport();
        m_errorListener = new BlobErrorListener();
        m_packetListener = new BlobMachine(m_blobListenerSupport);
        m_fragmentedConnection = connection;
    }

    //-------------------------------------------------------------------------
    // CONNECTION

    public void connect () throws IOException
    {
        // Calling connect() on a connected client does nothing, so listeners and a second worker
        // are not added twice.
        if (!isConnected())
        {
            LOG.log(Level.FINE, "BlobClient.connect()");
            try
            {
                // Listeners are registered before connect() so packets or errors that arrive
                // during connecting already reach them.
                m_fragmentedConnection.addPacketConnectionListener(m_packetListener);
                m_fragmentedConnection.addErrorListener(m_errorListener);
                m_fragmentedConnection.connect();
                // A worker from an earlier session is asked to stop before its reference is
                // overwritten; otherwise two workers would send heartbeats on the same connection.
                if (m_heartBeatWorker != null)
                    m_heartBeatWorker.requestInterrupt();
                m_heartBeatWorker = new HeartBeatWorker(m_fragmentedConnection);
                m_heartBeatWorker.start();
            }
            catch (IOException e)
            {
                LOG.log(Level.SEVERE, "Failed to connect " + m_fragmentedConnection);
                // Undoes the registrations made just above, so a later connect() starts from the
                // same listener state as before this attempt. The error is then reported to the
                // blob listeners and rethrown to the caller.
                removeListeners();
                m_blobListenerSupport.onError("Error on connecting BLOB client.", e);
                throw e;
            }
        }
    }

    public void disconnect () throws IOException
    {
        LOG.log(Level.FINE, "BlobClient.disconnect()");
        // The heartbeat stops before the connection closes, also when the peer already dropped
        // it. Its pending wait is cut short.
        if (m_heartBeatWorker != null)
            m_heartBeatWorker.requestInterrupt();
        // Only a connected connection is closed. If disconnect() throws, removeListeners() is
        // skipped and the listeners stay registered.
        if (isConnected())
        {
            try
            {
                m_fragmentedConnection.disconnect();
                removeListeners();
            }
            catch (IOException e)
            {
                LOG.log(Level.SEVERE, "Failed to disconnect " + m_fragmentedConnection);
                m_blobListenerSupport.onError("Error on disconnecting BLOB client.", e);
                throw e;
            }
        }
        else if (m_heartBeatWorker != null)
        {
            // A worker exists only after an earlier connect() got past connecting, so this
            // unregisters that session's listeners when the peer has already dropped the
            // connection.
            removeListeners();
        }
    }

    /** Takes off the listeners that connect() registers on the fragmented connection. */
    private void removeListeners ()
    {
        m_fragmentedConnection.removeErrorListener(m_errorListener);
        m_fragmentedConnection.removePacketConnectionListener(m_packetListener);
    }

    private boolean isConnected ()
    {
        // A null connection counts as not connected instead of throwing.
        if (m_fragmentedConnection != null)
            return m_fragmentedConnection.isConnected();
        else
            return false;
    }

    private void initConnection ( String commServerVariant, String ipAddress, int localPort, int peerPort, int fragmentSize, int tcpPort)
    {
        // Array elements fill the {0} to {5} placeholders of the log message in order.
        Object[] l_newConfig = new Object[] { commServerVariant, ipAddress, localPort, peerPort, fragmentSize, tcpPort };
        LOG.log(Level.FINE, "BlobClient configuration changed. New values: CSVariant={0}, IP={1}, local port={2}, peer port={3}," +
                            "fragment size={4}, TCP port={5}", l_newConfig);

        HashMap<String, String> l_tmp = new HashMap<String, String>();

        // Communication variant
        if(commServerVariant.equals("TCP"))
        {
            l_tmp.put("COMMSERVER_VARIANT", "TCP");
            l_tmp.put("TCP_PORT", Integer.toString(tcpPort));
        }
        else if(commServerVariant.equals("UDP_MULTICAST"))
        {
            l_tmp.put("COMMSERVER_VARIANT", "UDP");
            l_tmp.put("UDP_MODE", "Multicast");
        }
        else if(commServerVariant.equals("UDP_UNICAST"))
        {
            l_tmp.put("COMMSERVER_VARIANT", "UDP");
            l_tmp.put("UDP_MODE", "Unicast");
        }
        else
        {
            throw new IllegalArgumentException("Unknown CommServer variant: " + commServerVariant);
        }

        // These entries are written for every variant, so a TCP configuration still carries the
        // UDP port and fragment size values.
        l_tmp.put("IP_ADDRESS", ipAddress);
        l_tmp.put("UDP_PEERPORT", Integer.toString(peerPort));
        l_tmp.put("UDP_LOCALPORT", Integer.toString(localPort));
        l_tmp.put("FRAGMENT_SIZE", Integer.toString(fragmentSize));
        l_tmp.put("BUSY_TIMEOUT", Integer.toString(FRAGMENTATION_TIMEOUT));

        ConnectInfo l_connectInfo = new ConnectInfo(l_tmp);
        LOG.log(Level.FINE, "Create new connection [" + l_connectInfo + "]");
        m_fragmentedConnection = new ConnectionFactory().createPacketConnection(l_connectInfo);
    }

    //-------------------------------------------------------------------------
    // ACCESSOR

    @Override public void addBlobListener (IBlobListener listener)
    {
        m_blobListenerSupport.addListener(listener);
    }

    @Override public void removeBlobListener (IBlobListener listener)
    {
        m_blobListenerSupport.removeListener(listener);
    }

    public void addHeartBeatListener (IBlobHeartBeatListener l)
    {
        m_heartBeatListenerSupport.addListener(l);
    }

    public void removeHeartBeatListener (IBlobHeartBeatListener l)
    {
        m_heartBeatListenerSupport.removeListener(l);
    }

    //-------------------------------------------------------------------------
    // PRIVATE CLASSES

    /**
     * Specialized listener to receive raw error messages.
     */
    private final class BlobErrorListener implements IErrorListener
    {
        @Override public void onError (String error, Throwable t)
        {
            LOG.log(Level.FINEST, "Error received");
            // Raw connection errors reach the same blob listeners that connect() and disconnect()
            // report their own failures to.
            m_blobListenerSupport.onError(error, t);
        }
    }

    /**
     * This is a heart beat worker implementation.
     * <p>
     * It runs in its own thread, so sending the heart beat does not depend on the reception.
     */
    private class HeartBeatWorker extends Thread
    {
        /**
         * Pause between two heartbeats; it matches the three-second interval in the constructor's
         * documentation.
         */
        private static final int WAIT_TICK = 3000;

        private final SafeSync              m_sync;
        /**
         * Set by the thread calling requestInterrupt() and read by the worker loop before and
         * after each wait.
         */
        private boolean                     m_interruptRequested = false;
        /**
         * The first pass skips the wait, so the first heartbeat goes out as soon as the thread
         * starts.
         */
        private boolean                     m_bIsFirstLoop;
        private IPacketConnection                   m_packetConnection;

        /**
         * Creates a heart beat worker that sends the heart beat every three seconds.
         * This worker ends when it is explicitly terminated by {@link #requestInterrupt()} or when sending fails.
         * @param   packetConnection    packet connection to use for client-server-communication
         */
        HeartBeatWorker (IPacketConnection packetConnection)
        {
            super("BlobClient-HeartBeatWorker");
            m_packetConnection = packetConnection;
            m_bIsFirstLoop = true;
            m_sync = new SafeSync();
        }

        void requestInterrupt ()
        {
             // The flag is set before the notify, so a worker woken from its wait sees the
             // request. The notify runs while holding m_sync's monitor, the same one the worker
             // holds while waiting.
             m_interruptRequested = true;
             synchronized (m_sync)
             {
                 m_sync.safeNotify();
             }
             LOG.log(Level.FINE, "Interrupt for heart beat worker requested");
        }

        @Override public void run ()
        {
            LOG.log(Level.FINE, "Start heart beat worker");
            // Runs on the worker thread, as do all heartbeat events fired below.
            m_heartBeatListenerSupport.fireHeartBeatStarted();
            try
            {
                while(!m_interruptRequested)
                {
                    if (!m_bIsFirstLoop)
                    {
                        synchronized (m_sync)
                        {
                            LOG.log(Level.FINER, "Wait " + WAIT_TICK + "ms");
                            m_sync.safeWait(WAIT_TICK);
                        }
                    }
                    m_bIsFirstLoop = false;
                    // Checked again after the wait, so a stop requested during the wait skips the
                    // send and leaves the loop.
                    if (!m_interruptRequested)
                    {
                        LOG.log(Level.FINER, "Continue in HeartBeatWorker");
                        // While the connection is down, nothing is sent, but the worker keeps
                        // running and checks again after each tick.
                        if(m_packetConnection != null && m_packetConnection.isConnected())
                        {
                            m_packetConnection.sendPacket(HEART_BEAT_PACKET);
                            LOG.log(Level.FINER, "Heart beat sent");
                            m_heartBeatListenerSupport.fireHeartBeatSent();
                        }
                    }
                    else
                    {
                        break;
                    }
                }
            }
            catch (InterruptedException e)
            {
                // Only a thread interrupt reaches here; requestInterrupt() never calls
                // Thread.interrupt(), it only sets the flag and notifies.
                LOG.log(Level.SEVERE, "Heart beat worker exceptionally interrupted");
            }
            catch (IOException e)
            {
                // A failed send ends the worker for good; listeners get heartBeatError and then
                // heartBeatStopped.
                LOG.log(Level.INFO, "IOException on sending heart beat");
                m_heartBeatListenerSupport.fireHeartBeatError(e);
            }
            LOG.log(Level.FINE, "Heart beat worker stopped");
            // Fired after a requested stop, an InterruptedException or an IOException, so
            // listeners see one stop for each start.
            m_heartBeatListenerSupport.fireHeartBeatStopped();
        }
    }

    /**
     * Helper class to manage the users and do the forwarding of incoming events.
     */
    private static class HeartBeatListenerSupport extends ListenerSupport<IBlobHeartBeatListener>
    {
        void fireHeartBeatStarted ()
        {
            // Each fire method calls the listeners on the caller's thread, here the heartbeat
            // worker, in the order getListeners() returns them.
            for (IBlobHeartBeatListener l_listener : getListeners())
                l_listener.heartBeatStarted();
        }

        void fireHeartBeatStopped ()
        {
            for (IBlobHeartBeatListener l_listener : getListeners())
                l_listener.heartBeatStopped();
        }

        void fireHeartBeatSent ()
        {
            for (IBlobHeartBeatListener l_listener : getListeners())
                l_listener.heartBeatSent();
        }

        void fireHeartBeatError (IOException e)
        {
            for (IBlobHeartBeatListener l_listener : getListeners())
                l_listener.heartBeatError(e);
        }
    }
}
