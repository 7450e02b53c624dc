/*
 * Connects devices through TalreVia over TCP. connect builds connection parameters from the
 * settings, creates one master telegram connection and then connects each registered device.
 * connectDevice layers a per-device telegram connection, a Napi4 server and translator, a started
 * message queue and a transaction pool on that master. The message queue is kept in m_msgQueues
 * and the Napi4 server in the device context, and internalDisconnectDevice stops both.
 * getDeviceInfo returns fixed values, and getDevice creates and registers a device from them,
 * connecting it at once if the connection is ONLINE. A failed connect undoes the devices already
 * connected and the master connection, then rethrows.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.sync.napi4.Napi4Cola2Translator;
import de.galrivio.sopas.communication.sync.napi4.Napi4TranslatorBase;
import de.galrivio.sopas.communication.sync.order.MessageQueue;
import de.galrivio.sopas.communication.sync.transaction.ILockManager;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.LockManager;
import de.galrivio.sopas.communication.sync.transaction.TransactionPool;
import de.galrivio.sopas.device.api.ChallengeResponseVersion;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.ICola2DeviceInfo;
import de.galrivio.sopas.scl.ICola2EthernetDeviceInfo;
import de.galrivio.sopas.scl.ICola2USBDeviceInfo;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.IFirmwareDownloadIdent;
import de.galrivio.sopas.scl.IHttpDeviceInfo;
import de.galrivio.sopas.scl.IIOLinkDeviceInfo;
import de.galrivio.sopas.scl.talrevia.TalreviaTCPSettings;
import de.galrivio.sopas.scl.talrevia.integrator.TalreviaIntegrator;
import de.galrivio.sopas.scl.talrevia.transport.Transport;
import de.galrivio.sopas.scl.internal.ICola2DeviceContext;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.deviceapi.Cola2DeviceImpl;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.RemotePath;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Implements a TCP TalreVia connection.
 */
public class TalreviaTCPConnection<S extends TalreviaTCPSettings>
    extends Cola2Connection<S>
{

    /**
     * When true, getDevice leaves new devices without a TalreVia login provider. Because this is a
     * compile-time constant, the branch is fixed for each build.
     */
    public static final boolean DEBUG_PREVENT_WRITES = false;
    
    /**
     * Used by connectDevice to warn when a settings timeout is cut to 30 seconds.
     */
    private static final Logger LOG = Logger.getLogger(TalreviaTCPConnection.class.getName());
    
    /**
     * An empty string.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Creates the TCP connection. 
     * @param descriptionProvider 
     * @param settings
     * @param evaluateConditions
     * @param fireValueChange
     */
    public TalreviaTCPConnection(DescriptionProvider descriptionProvider,
        S settings,
        boolean evaluateConditions,
        boolean fireValueChange)
    {
        // The superclass takes settings first and the description provider second, the reverse of
        // this constructor's order; each connection is given a new ConnectionFactory of its own.
        super(settings, descriptionProvider, new ConnectionFactory(), evaluateConditions, fireValueChange);
    }
    /**
     * Targets to go online mode (multiple calls are possible and each call increments an internal connection-counter)
     * "Go online" means here that all added devices are logged in and all uploaded parameters are cached, the polling threads for events and parameter-cache updates are started.
     */
    @Override
    public void connect() throws IOException
    {
        // Collects only devices whose connectDevice returned normally, so the rollback in the
        // catch block disconnects just those; the device whose connect threw is never added.
        Collection<AbstractDeviceImpl> l_onlineDevices = new ArrayList<AbstractDeviceImpl>();

        setState(State.GOING_ONLINE);
        try
        {
            // Connection parameters come from createConnectInfo, which adds the TCP address, port,
            // connect timeout and SSL flag to the superclass map.
            ConnectInfo l_connectInfo = createConnectInfo();
            IPacketConnection l_packetConnection = createPacketConnection(l_connectInfo);
            // The master connection is assigned before any device is connected because
            // connectDevice builds each device's connection on top of m_masterConnection and calls
            // connect itself when it is null.
            m_masterConnection = m_connectionFactory.createTelegramConnection(l_packetConnection, l_connectInfo);
             //login first, start polling second
            for(AbstractDeviceImpl l_device : getRegisteredDevices())
            {
                //force disconnect even if not connected, init off all collections etc. 
                disconnectDeviceWithoutDeregister(l_device, true);
                // Devices are connected in registration order; the first IOException ends the loop
                // and leaves the later devices untouched.
                connectDevice(l_device);
                l_onlineDevices.add(l_device);
            }
            //all logins ok, start polling
            startRefresh();
            // ONLINE is set only after every device connected and refresh started, so getDevice
            // connects new devices immediately only from this point on.
            setState(State.ONLINE);
        }
        catch(IOException l_e)
        {
        	//there is something wrong
        	//disconnect all devices which were connected before
        	setState(State.OFFLINE);
            // Rolls back in the order the devices were connected, using the two-argument
            // disconnectDevice with true rather than the single-argument overload below.
            for (AbstractDeviceImpl l_deviceImpl : l_onlineDevices) 
            {
                disconnectDevice(l_deviceImpl, true);
            }
            // m_masterConnection can still be null here when creating it was what failed, hence
            // the check; clearing it makes a later connectDevice call connect again.
            if (m_masterConnection != null)
            {
                m_masterConnection.disconnect();
                m_masterConnection = null;
            }
            // The original exception is rethrown after rollback so callers see the real cause,
            // with the state already OFFLINE.
            throw l_e;
        }
    }
    /**
     * Just mock implementation
     */
    @Override
    public IDeviceInfo getDeviceInfo(List<RemotePath> remotePath) throws IOException
    {
        // Returns fixed values no matter what remotePath holds, as a new instance on every call.
        // The Cola2, TalreVia and TalreVia TCP conversions return this object. The Ethernet, USB,
        // IO-Link and HTTP conversions return null, matching their is...() flags being false.
        IDeviceInfo sds = new ITalreviaTCPDeviceInfo()
        {
            
            @Override
            public ICola2DeviceInfo toCola2DeviceInfo()
            {
                return this;
            }
            
            @Override
            public boolean isSystem()
            {
                return false;
            }
            
            @Override
            public boolean isCola2DeviceInfo()
            {
                return true;
            }
            
            @Override
            public boolean hasSimultaneousMethodsSupport()
            {
                return false;
            }
            
            @Override
            public boolean hasShortCidUploadSupport()
            {
                return false;
            }
            
            @Override
            public boolean hasSDDUploadSupport()
            {
                return false;
            }
            
            @Override
            public boolean hasProcIndexSupport()
            {
                return false;
            }
            
            @Override
            public boolean hasPmdUploadSupport()
            {
                return false;
            }
            
            @Override
            public boolean hasHashValueSupport()
            {
                return false;
            }
            
            @Override
            public boolean hasEventPollingSupport()
            {
                return false;
            }
            
            @Override
            public boolean hasCidUploadSupport()
            {
                return false;
            }
            
            @Override
            public boolean hasCidChecksumSupport()
            {
                return false;
            }
            
            @Override
            public boolean hasCheckPasswordMethodSupport()
            {
                return false;
            }
            
            @Override
            public boolean hasBulkTransferSupport()
            {
                return false;
            }
            
            // Returns null rather than an empty list, so callers must handle null; the version,
            // hub, remote path and scan-interface getters below behave the same way.
            @Override
            public List<Integer> getSubDevices()
            {
                return null;
            }
            
            @Override
            public IDANode getSopasVersion()
            {
                return null;
            }
            
            @Override
            public String getSerialNumber()
            {
                return "123456";
            }
            
            @Override
            public String getTypeCode()
            {
                // Uses the outer class's empty-string constant, so the type code is empty rather
                // than null.
                return TalreviaTCPConnection.EMPTY_STRING;
            }
            
            @Override
            public SegmentSize getSegmentSize()
            {
                // Reports a fixed segment size of SegmentSize._1024 whatever device is behind the
                // path.
                return IDeviceInfo.SegmentSize._1024;
            }
            
            @Override
            public String getLocationName()
            {
                return "MyLocation";
            }
            
            @Override
            public HubFunctionality getHubFunctionality()
            {
                return null;
            }
            
            @Override
            public List<Integer> getHubAddress()
            {
                return null;
            }
            
            @Override
            public String getFirmwareVersion()
            {
                return "0.0.0.1A"; 
            }
            
            @Override
            public IFirmwareDownloadIdent getFirmwareDownloadIdent()
            {
                return null;
            }
            
            // Each call creates a new identity object; its version string matches
            // getFirmwareVersion.
            @Override
            public IDeviceIdent getDeviceIdent()
            {
                return new IDeviceIdent()
                {
                    
                    @Override
                    public String getVersion()
                    {
                        return "0.0.0.1A";
                    }
                    
                    @Override
                    public String getName()
                    {
                        return "TalreViaMockDevice";
                    }
                };
            }
            
            @Override
            public long getAdditionalTimeout()
            {
                return 0;
            }
            
            @Override
            public ByteOrder getFraming(String protocol)
            {
                return null;
            }
            
            @Override
            public String getOrderNumber()
            {
                return "55555";
            }
            
            @Override
            public String getProjectName()
            {
                return "TalreVia_SCL_Integration";
            }
            
            // Always reports normal operation, while every check, setup and wait flag below is
            // false.
            @Override
            public DeviceStatus getDeviceStatus()
            {
                return ICola2DeviceInfo.DeviceStatus.DS_NormalOperation;
            }
            
            @Override
            public boolean isConfirmConfiguration()
            {
                return false;
            }
            
            @Override
            public boolean isCheckConfiguration()
            {
                return false;
            }
            
            @Override
            public boolean isCheckEnvironment()
            {
                return false;
            }
            
            @Override
            public boolean isCheckApplicationInterfaces()
            {
                return false;
            }
            
            @Override
            public boolean isCheckDevice()
            {
                return false;
            }
            
            @Override
            public boolean isRunSetupProcedure()
            {
                return false;
            }
            
            @Override
            public boolean isCheckFirmware()
            {
                return false;
            }
            
            @Override
            public boolean isWait()
            {
                return false;
            }
            
            @Override
            public boolean isCola2EthernetDeviceInfo()
            {
                return false;
            }
            
            // Challenge-response support is reported false, while getChallengeResponseVersion
            // still returns VERSION_0.
            @Override
            public boolean hasChallengeResponseSupport()
            {
                return false;
            }
            
            @Override
            public ICola2EthernetDeviceInfo toCola2EthernetDeviceInfo()
            {
                return null;
            }
            
            @Override
            public boolean isCola2USBDeviceInfo()
            {
                return false;
            }
            
            @Override
            public ICola2USBDeviceInfo toCola2USBDeviceInfo()
            {
                return null;
            }
            
            @Override
            public String getDeviceName()
            {
                return "TalreViaDevice";
            }
            
            @Override
            public boolean isTalrevia()
            {
                return true;
            }
            
            @Override
            public ITalreviaDeviceInfo toTalreviaDeviceInfo()
            {
                return this;
            }
            
            @Override
            public boolean isTalreviaTCPBased()
            {
                return true;
            }
            
            @Override
            public ITalreviaTCPDeviceInfo toTalreviaTCPDeviceInfo()
            {
                return this;
            }
            
            // No address or port is carried here (null and 0); the connection takes its IP address
            // and port from the settings in createConnectInfo and napi4Server instead.
            @Override
            public InetAddress getIPAddress()
            {
                return null;
            }
            
            @Override
            public int getPort()
            {
                return 0;
            }
            
            // Fixed to BY_INDEX addressing; the Cola addressing mode used for the Napi4 server is
            // read separately from the settings in napi4Server.
            @Override
            public AddressingMode getAddressingMode()
            {
                return AddressingMode.BY_INDEX;
            }
            
            @Override
            public boolean isReachable()
            {
                return false;
            }
            
            @Override
            public List<RemotePath> getRemotePath()
            {
                return null;
            }
            
            @Override
            public Map<Integer, String> getScanInterfaces()
            {
                return null;
            }
            
            @Override
            public boolean hasSSDUploadSupport()
            {
                return false;
            }
            
            @Override
            public boolean isIOLinkDeviceInfo()
            {
                return false;
            }
            
            @Override
            public IIOLinkDeviceInfo toIOLinkDeviceInfo()
            {
                return null;
            }
            
            @Override
            public boolean isHttpDeviceInfo()
            {
                return false;
            }
            
            @Override
            public IHttpDeviceInfo toHttpDeviceInfo()
            {
                return null;
            }
            
            @Override
            public ChallengeResponseVersion getChallengeResponseVersion()
            {
                return ChallengeResponseVersion.VERSION_0;
            }
        }; 
        
        return sds;
    }

   
    @Override
    public void disconnect() throws IOException
    {
        // Passes true as waitForSessionClose, which reaches each device's Napi4 server disconnect
        // through internalDisconnectDevice; the state is OFFLINE after a normal return.
        setState(State.GOING_OFFLINE);
        disconnect(true);
        setState(State.OFFLINE);
    }

    /**
     * Refresh is stopped before any device is disconnected, the reverse of connect, which starts
     * it only after all devices are connected.
     */
    @Override
    public void disconnect(boolean waitForSessionClose) throws IOException
    {
        setState(State.GOING_OFFLINE);
        try
        {
            stopRefresh();
            for (AbstractDeviceImpl l_device : getRegisteredDevices())
            {
                internalDisconnectDevice(l_device, waitForSessionClose);
            }
            if (m_masterConnection != null)
            {
                m_masterConnection.disconnect();
                m_masterConnection = null;
            }
            // Emptying the registered devices means a later connect has nothing to connect until
            // getDevice registers devices again.
            getRegisteredDevices().clear();
        }
        finally
        {
            // The finally block leaves the state OFFLINE even when a device or the master
            // connection throws; the exception still propagates to the caller.
            setState(State.OFFLINE);
        }
    }

   
    /**
     * Disconnects one device but leaves it registered; a null or non-SCL device is rejected with
     * IllegalArgumentException, since instanceof is false for null.
     */
    public void disconnectDevice(IDADevice device)
    {
        if (!(device instanceof AbstractDeviceImpl))
        {
            throw new IllegalArgumentException("Can only disconnect SCL based devices.");
        }
        AbstractDeviceImpl l_deviceImpl = (AbstractDeviceImpl) device;
        // The transaction pool is cleared from the context before the session is disconnected, so
        // the context no longer refers to the pool built in connectDevice0.
        l_deviceImpl.getContext().setTransactionPool(null);
        internalDisconnectDevice(l_deviceImpl, true);
        MessageQueue l_queue = m_msgQueues.get(l_deviceImpl);
        if (l_queue != null)
        {
            l_queue.stop();
            m_msgQueues.remove(l_deviceImpl);
        }
    }

    @Override
    public void connectDevice(AbstractDeviceImpl sopasDevice) throws IOException
    {
        // Only Cola2DeviceImpl instances are accepted; the cast on the next line throws
        // ClassCastException for any other type.
        Assert.evalAssertion(sopasDevice instanceof Cola2DeviceImpl);
        Cola2DeviceImpl l_device = (Cola2DeviceImpl)sopasDevice;
        List<Long> l_remoteRoute = new ArrayList< Long >();
        ICola2DeviceContext l_context = (ICola2DeviceContext) l_device.getContext();
        List<RemotePath> l_remotePath = l_context.getRemotePath();
        // A device without a remote path gets an empty list, so the factory always receives a
        // non-null path.
        if(l_remotePath == null)
        {
            l_remotePath = new ArrayList< RemotePath >();
        }
        
        // When no master connection exists yet, connect creates one and connects all registered
        // devices before this device's connection is built on it.
        if (m_masterConnection == null)
        {
            connect();
        }
        // Each device gets its own telegram connection routed over the shared master along its
        // remote path.
        ITelegramConnection l_slaveConnection = m_connectionFactory.createCola2TelegramConnection(m_masterConnection,
        																						  l_remotePath);
        // The timeout is taken from the settings and passed on unchanged unless the cap below
        // applies.
        int l_timeout = ((TalreviaTCPSettings) getSettings()).getTimeout();

        // With a non-empty remote route, timeouts above 30 are cut to 30 with a warning: 45
        // becomes 30, while 20 stays 20.
        if (!l_remoteRoute.isEmpty())
        {
            if (((TalreviaTCPSettings) getSettings()).getTimeout() > 30)
            {
                LOG.warning("Timeout for remote connections cannot be above 30s. Will set to 30s instead of "
                    + ((TalreviaTCPSettings) getSettings()).getTimeout() + "s");
                l_timeout = 30;
            }
            else
            {
                l_timeout = ((TalreviaTCPSettings) getSettings()).getTimeout();
            }
        }
        // The translator is given its server before its client is handed to the server's connect,
        // linking the two in both directions over the slave connection.
        SCLCoLa2TalreViaServices l_napi4Server = napi4Server(l_remoteRoute, l_timeout);
        Napi4TranslatorBase l_napi4Translator = new Napi4Cola2Translator();
        l_napi4Translator.setServer(l_napi4Server);
        l_napi4Server.connect(l_slaveConnection, l_napi4Translator.getClient());
        // connectDevice0 starts the message queue and installs the transaction pool for this
        // device.
        connectDevice0(sopasDevice, l_napi4Translator);
        // The Napi4 server is stored in the context last; internalDisconnectDevice reads it from
        // there to disconnect it.
        sopasDevice.getContext().setNapiServer(l_napi4Server);
    }

    /**
     * Builds a Napi4 server for one device from the settings' addressing mode, client ID and IP
     * address, with a default TalreVia integrator for that IP and the shared session observer; a
     * new integrator is created on each call.
     */
    private SCLCoLa2TalreViaServices napi4Server(List<Long> remoteRoute, int timeout) throws IOException
    {
        ColaAddressingMode l_addrMode = ((TalreviaTCPSettings) getSettings()).getColaAddressingMode();
        String l_clientID = ((TalreviaTCPSettings)getSettings()).getClientID();
        
        InetAddress ip = ((TalreviaTCPSettings)getSettings()).getIpAddress();
        TalreviaIntegrator.ITalreviaIntegrator l_integrator = TalreviaIntegrator.createDefault(ip, m_descriptionProvider);

        return new SCLCoLa2TalreViaServices(l_integrator, l_addrMode, l_clientID, timeout, m_sessionObserver);

    }

    /**
     * Starts a message queue over the translator and records it in m_msgQueues so
     * internalDisconnectDevice can stop it, then gives the device a transaction pool with its own
     * new lock manager; a polling worker is started only if one is already registered for the
     * device.
     */
    @Override
    protected void connectDevice0(AbstractDeviceImpl device, Napi4TranslatorBase napi4Translator)
    {
        MessageQueue l_messageQueue = new MessageQueue(napi4Translator);
        l_messageQueue.start();
        m_msgQueues.put(device, l_messageQueue);
        ILockManager l_lockManager = new LockManager();
        ITransactionPool l_transactionPool = new TransactionPool(m_orderFactory, l_lockManager, l_messageQueue, device
            .getAccessModehelper());
        device.getContext().setTransactionPool(l_transactionPool);
        AsyncPollingWorker l_asyncPollingWorker = m_asyncPollingWorkers.get(device);
        if (l_asyncPollingWorker != null)
        {
            l_asyncPollingWorker.start();
        }
    }

    /**
     * Builds device info from the fixed values of getDeviceInfo, looks up a description for it and
     * creates a Cola2 device, which is always registered, so two calls with the same path register
     * two devices; it is connected and refresh restarted only when already ONLINE, otherwise the
     * next connect picks it up.
     */
    @Override
    public IDADevice getDevice(List<RemotePath> remotePath) throws IOException
    {
        IDeviceInfo l_deviceInfo = getDeviceInfo(remotePath);
        IDeviceDescription l_description = m_descriptionProvider.getDescription(l_deviceInfo, null);
        Cola2DeviceImpl l_staticDevice = createDevice(remotePath, l_description, l_deviceInfo);
        if (!DEBUG_PREVENT_WRITES)
        {
        	l_staticDevice.setLoginProvider(new TalreViaLoginProvider());
        }
        m_registeredDevices.add(l_staticDevice);
        if (getState() == State.ONLINE)
        {
            connectDevice(l_staticDevice);
            startRefresh();
        }
        return l_staticDevice;
    }

    /**
     * Copies the superclass parameters and adds TCP entries as strings, replacing any base entry
     * with the same key: a port of 2112 becomes "2112" and SSL on becomes "true"; the settings
     * must hold an IP address, since its host address is read directly.
     */
    @Override
    protected ConnectInfo createConnectInfo()
    {
        HashMap<String, Object> l_ret = new HashMap<String, Object>(super.createConnectInfo());
        l_ret.put("COMMSERVER_VARIANT", "TCP");
        l_ret.put("IP_ADDRESS", ((TalreviaTCPSettings) getSettings()).getIpAddress().getHostAddress());
        l_ret.put("TCP_PORT", Integer.toString(((TalreviaTCPSettings) getSettings()).getPort()));
        l_ret.put("CONNECT_TIMEOUT", Integer.toString(((TalreviaTCPSettings) getSettings()).getConnectTimeout()));
        l_ret.put("SSL_ENABLED", Boolean.toString(((TalreviaTCPSettings) getSettings()).isSSLEnabled()));
        return new ConnectInfo(l_ret);
    }

    /**
     * Creates packet connection based on the packet data.
     * @param connectInfo
     * @return Returns the packet connection.
     */
    @Override
    protected IPacketConnection createPacketConnection(ConnectInfo connectInfo)
    {
        return getConnectionFactory().createPacketConnection(connectInfo);
    }

    /**
     * This method will be called by super class to properly disconnect the device from Talrevia.
     * @param device
     * @param waitForSessionClose 
     */
	@Override
	protected void internalDisconnectDevice(AbstractDeviceImpl device, boolean waitForSessionClose)
	{
		// Stops and removes the device's message queue first, then disconnects its Napi4 server,
		// passing waitForSessionClose through; either may be absent, for instance when
		// connectDevice failed partway.
		ICola2DeviceContext   l_context = (ICola2DeviceContext) device.getContext();
        
        MessageQueue l_queue =  m_msgQueues.get(device);
        
        if (l_queue != null)
        {
            l_queue.stop();
            m_msgQueues.remove(device);
        }
       
        // The context must be an ICola2DeviceContext and its Napi4 server a
        // SCLCoLa2TalreViaServices, as set by connectDevice; other types make these casts throw
        // ClassCastException.
        SCLCoLa2TalreViaServices l_napiServer = (SCLCoLa2TalreViaServices) l_context.getNapiServer();
        
        if(l_napiServer != null)
        {
        	// The library-wide reset below runs for every device disconnected, so
        	// disconnect(boolean) triggers it once per registered device.
        	l_napiServer.disconnect(waitForSessionClose);
        }
        //will take TalreVia to the default values.
        Transport.rebootLibDefaults();
	}
}
