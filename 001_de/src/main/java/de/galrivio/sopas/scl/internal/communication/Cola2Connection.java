/*
 * Manages a CoLa-2 connection for its devices. connect() opens a packet connection from the
 * subclass, wraps it in a master telegram connection, and then connects every registered device;
 * disconnect() takes these down again in the opposite order. connectDevice() gives each device its
 * own slave telegram connection along the device's remote path. Any hub address on that path comes
 * from a join-network call on the root device and is cached in a map that is shared across
 * devices. Every timeout is fixed from the settings, and all communication observers share one
 * pair of listeners on the packet connection.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.communication.cola.CoLaProtocol;
import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IErrorListener;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.sync.napi4.Napi4Cola2Translator;
import de.galrivio.sopas.communication.sync.napi4.Napi4TranslatorBase;
import de.galrivio.sopas.device.api.DAConnectionException;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.DAInvalidValueException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.ICommunicationObserver;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.SessionObserver;
import de.galrivio.sopas.scl.TimeoutProvider;
import de.galrivio.sopas.scl.cola2.Cola2Settings;
import de.galrivio.sopas.scl.internal.ICola2DeviceContext;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.deviceapi.Cola2DeviceImpl;
import de.galrivio.sopas.scl.internal.devicedescription.Cola2StandardBlockDescription;
import de.galrivio.sopas.scl.internal.devicedescription.JoinNetworkDescription;
import de.galrivio.sopas.scl.internal.devicedescription.SDDUploader;
import de.galrivio.sopas.serializer.nodes.ArrayHelper;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.SerializerException;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.typesystem.definition.IBasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.BasicTypeType;
import de.galrivio.sopas.typesystem.staticimpl.UDIntType;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ContentType;
import de.galrivio.sopas.utils.ErrorType;
import de.galrivio.sopas.utils.RemotePath;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Subclasses supply only the packet connection through createPacketConnection; the telegram,
 * routing and session layers above it are built here.
 */
abstract class Cola2Connection<S extends Cola2Settings> extends AbstractCola2Connection<S> {
    /**
     * Passed as the timeout of the joinNetwork call in getRemoteAddress.
     */
    private static final int JOIN_NETWORK_TIMEOUT = 5000;
    protected final IConnectionFactory m_connectionFactory;
    /**
     * Built on the packet connection in connect() and null while offline; each device's slave
     * telegram connection runs on top of it.
     */
    protected ITelegramConnection m_masterConnection;
    /** The packet connection below the master connection, null while offline. */
    private IPacketConnection m_packetConnection;
    /** Reports the traffic to the communication observers; null while there are none. */
    private PacketConnectionListener m_conListener;
    /** Reports errors to the communication observers; null while there are none. */
    private IErrorListener m_conErrorListener;
    /**
     * Caches the address resolved for each remote hop. connectDevice fills it,
     * internalDisconnectDevice drops the entries for a device's path, and disconnect() and
     * clearHubaddresses empty it.
     */
    private Map<RemotePath, Long> m_hubAddress = new HashMap<RemotePath, Long>();
    /**
     * Handed to each SCLCoLa2Services that connectDevice creates, so only devices connected after
     * setSessionObserver receive it.
     */
    protected SessionObserver m_sessionObserver;
    private static final Logger LOG = Logger.getLogger(Cola2Connection.class.getName());

    Cola2Connection(final S settings, DescriptionProvider descriptionProvider, IConnectionFactory connectionFactory, boolean evaluateConditions, boolean fireValueChange) {
        super(settings, descriptionProvider, evaluateConditions, fireValueChange);
        // The settings value is in seconds. For example, a setting of 5 makes every getter below
        // return 5000, whatever default or declared timeout it is passed.
        final int l_cola2timeout = settings.getTimeout() * 1000;
        // Calls the super method directly because this class's own setTimeoutProvider always
        // throws.
        super.setTimeoutProvider(new TimeoutProvider() {

            @Override
            public int getMethodExecutionTimeout(IDADevice device, String methodName, IDANode methodArgs, int defaultTimeout) {
                return l_cola2timeout;
            }

            @Override
            public int getReadVariableTimeout(IDADevice device, String variableName, int defaultTimeout) {
                return l_cola2timeout;
            }

            @Override
            public int getMethodResponseTimeout(IDADevice device, String methodName, IDANode methodArgs, int defaultTimeout) {
                return l_cola2timeout;
            }

            @Override
            public int getWriteVariableTimeout(IDADevice device, String variableName, IDANode newValue, int defaultTimeout) {
                return l_cola2timeout;
            }

            @Override
            public int getSetEventStateTimeout(IDADevice device, String elementName, int defaultTimeout) {
                return l_cola2timeout;
            }

            @Override
            public int getMethodExecutionTimeout(IDADevice device, String methodName, IDANode methodArgs, int defaultTimeout, int declaredTimeout) {
                return l_cola2timeout;
            }

            @Override
            public int getAsyncPollingTimeout(IDADevice device, int defaultTimeout) {
                return l_cola2timeout;
            }

            @Override
            public int getTerminateMethodTimeout(IDADevice device, String methodName, int defaultTimeout) {
                return l_cola2timeout;
            }

        });
        m_connectionFactory = connectionFactory;
    }

    // public //

    @Override
    public void reconnect(IDADevice device) throws IOException {
        // Passing false means the old session is not waited for. The device leaves the registered
        // list before connectDevice, which may call connect() when no master connection exists, so
        // that connect() does not connect the device a second time.
        disconnectDevice((AbstractDeviceImpl) device, false);
        getRegisteredDevices().remove(device);
        this.connectDevice((AbstractDeviceImpl) device);
        getRegisteredDevices().add((AbstractDeviceImpl) device);
        startRefresh();
    }

    @Override
    public void connect() throws IOException {
        // Records the devices connected so far, so that the catch block disconnects only those.
        Collection<AbstractDeviceImpl> l_onlineDevices = new ArrayList<AbstractDeviceImpl>();
        setState(State.GOING_ONLINE);

        try {
            final ConnectInfo l_connectInfo = createConnectInfo();
            IPacketConnection l_packetConnection = createPacketConnection(l_connectInfo);
            m_packetConnection = l_packetConnection;
            // The statistics listener is always attached. The observer listeners are attached only
            // while at least one observer exists.
            m_packetConnection.addPacketConnectionListener(getStatisticsBuilder().getPacketConnectionListener());
            if (m_conListener != null) {
                m_packetConnection.addPacketConnectionListener(m_conListener);
                m_packetConnection.addErrorListener(m_conErrorListener);
            }
            m_masterConnection = m_connectionFactory.createTelegramConnection(l_packetConnection, l_connectInfo);
            m_masterConnection.addTelegramConnectionListener(getStatisticsBuilder().getTelegramConnectionListener());
            m_masterConnection.connect();
            // Each device is first disconnected without deregistering, which closes any old
            // session and drops its cached hub addresses, and is then connected over the new
            // master connection.
            for (AbstractDeviceImpl l_device : getRegisteredDevices()) {
                disconnectDeviceWithoutDeregister(l_device, true);
                connectDevice(l_device);
                l_onlineDevices.add(l_device);
            }
            startRefresh();
            setState(State.ONLINE);
        } catch (IOException e) {
            setState(State.OFFLINE);
            for (AbstractDeviceImpl l_deviceImpl : l_onlineDevices) {
                disconnectDevice(l_deviceImpl, true);
            }
            releasePacketConnection();
            if (m_masterConnection != null) {
                m_masterConnection.removeTelegramConnectionListener(getStatisticsBuilder().getTelegramConnectionListener());
                // The finally block clears the field even if disconnect throws; in that case the
                // new exception replaces e.
                try {
                    m_masterConnection.disconnect();
                } finally {
                    m_masterConnection = null;
                }
            }
            throw e;
        }
    }

    /**
     * Called once per connect(), with the info from createConnectInfo.
     */
    protected abstract IPacketConnection createPacketConnection(ConnectInfo connectInfo);

    /** Takes this connection's listeners off the packet connection and drops it. */
    private void releasePacketConnection() {
        if (m_packetConnection != null) {
            m_packetConnection.removePacketConnectionListener(getStatisticsBuilder().getPacketConnectionListener());
            if (m_conListener != null) {
                m_packetConnection.removePacketConnectionListener(m_conListener);
                m_packetConnection.removeErrorListener(m_conErrorListener);
            }
            m_packetConnection = null;
        }
    }

    @Override
    public void disconnect() throws IOException {
        disconnect(true);
    }

    /** {@inheritDoc} */
    @Override
    public void disconnect(boolean waitForSessionClose) throws IOException {
        setState(State.GOING_OFFLINE);
        try {
            stopRefresh();
            for (AbstractDeviceImpl l_device : getRegisteredDevices()) {
                disconnectDeviceWithoutDeregister(l_device, waitForSessionClose);
            }
            if (m_masterConnection != null) {
                m_masterConnection.disconnect();
                m_masterConnection.removeTelegramConnectionListener(getStatisticsBuilder().getTelegramConnectionListener());
                m_masterConnection = null;
            }
            releasePacketConnection();
        } finally {
            setState(State.OFFLINE);
            m_hubAddress.clear();
        }
    }

    @Override
    public void clearHubaddresses() {
        m_hubAddress.clear();
    }

    @Override
    public void connectDevice(AbstractDeviceImpl device) throws IOException {
        Assert.evalAssertion(device instanceof Cola2DeviceImpl);
        Cola2DeviceImpl l_device = (Cola2DeviceImpl) device;

        final List<Long> l_remoteRoute = new ArrayList<Long>();
        ICola2DeviceContext l_context = (ICola2DeviceContext) l_device.getContext();
        List<RemotePath> l_remotePath = l_context.getRemotePath();
        // A null path is treated as empty, so the route stays empty and the device is reached
        // directly over the master connection.
        if (l_remotePath == null) {
            l_remotePath = new ArrayList<RemotePath>();
        }
        for (RemotePath l_remoteHop : l_remotePath) {
            IDADevice l_rootDevice = null;
            try {

                if (!m_hubAddress.containsKey(l_remoteHop)) {
                    l_rootDevice = getRootDevice();
                    Assert.evalAssertion(l_rootDevice instanceof Cola2DeviceImpl);
                    long l_longValue = getRemoteAddress(device, l_remoteHop, l_rootDevice);
                    m_hubAddress.put(l_remoteHop, l_longValue);
                    l_remoteRoute.add(l_longValue);
                    System.out.println("Connectiong to Hub Device with Address: " + l_longValue);
                    // The root device is disconnected right after its join-network call, waiting
                    // for its session to close.
                    disconnectDevice((Cola2DeviceImpl) l_rootDevice, true);
                } else {
                    // a known hub address ends the route lookup
                    l_remoteRoute.add(m_hubAddress.get(l_remoteHop));
                    break;
                }

            } catch (SerializerException | DAException e) {
                // Serializer and device-API failures reach the caller as a single IOException.
                throw new IOException(e);
            }

        }
        // Opens the connection lazily; connect() also connects every device that is already
        // registered.
        if (m_masterConnection == null) {
            connect();
        }
        ITelegramConnection l_slaveConnection = m_connectionFactory.createCola2TelegramConnection(m_masterConnection, l_remotePath);
        int l_timeout = ((Cola2Settings) getSettings()).getTimeout();
        // The cap applies only to remote routes. For example, a setting of 45 becomes 30 with a
        // warning, while 20 stays 20; a direct device keeps the setting unchanged.
        if (!l_remoteRoute.isEmpty()) {
            if (((Cola2Settings) getSettings()).getTimeout() > 30) {
                LOG.warning("Timeout for remote connections cannot be above 30s. Will set to 30s instead of " + ((Cola2Settings) getSettings()).getTimeout() + "s");
                l_timeout = 30;
            } else {
                l_timeout = ((Cola2Settings) getSettings()).getTimeout();
            }
        }
        // The server receives the timeout in seconds as set here, not the millisecond value used
        // by the timeout provider.
        SCLCoLa2Services l_napi4Server = new SCLCoLa2Services(((Cola2Settings) getSettings()).getColaAddressingMode(), ((Cola2Settings) getSettings()).getClientID(), l_timeout, m_sessionObserver, l_remoteRoute);

        // The translator and server are linked both ways: the server is set on the translator, and
        // the server connects the slave connection to the translator's client.
        Napi4TranslatorBase l_napi4Translator = new Napi4Cola2Translator();
        l_napi4Translator.setServer(l_napi4Server);
        l_napi4Server.connect(l_slaveConnection, l_napi4Translator.getClient());
        this.connectDevice0(device, l_napi4Translator);
        // Keeping the server in the device context lets internalDisconnectDevice find and close it
        // later.
        device.getContext().setNapiServer(l_napi4Server);
    }

    public ITelegramConnection getMasterConnection() {
        return m_masterConnection;
    }

    /**
     * Builds a join-network request holding the hop's port-ID high word and its address bytes as
     * the scanID array, serializes it with the device's serializer and sends it through the root
     * device. The reply is read as one UDInt, which becomes the hub address.
     */
    private long getRemoteAddress(AbstractDeviceImpl device, RemotePath remoteHop, IDADevice rootDevice) throws DAException, DAInvalidTypeException, DAInvalidValueException,
                                                                                                                DAInvalidPathException, SerializerException, DAConnectionException {
        IDANode l_node = new NodeFactory().createNode(JoinNetworkDescription.getDescription());
        l_node.getChild("portIDHighword").setNumber(remoteHop.getPortIDHighWord());
        IDANode l_scanIDChild = l_node.getChild("scanID");
        l_scanIDChild.setArrayLength(remoteHop.getAddress().length);
        ArrayHelper l_helper = new ArrayHelper();
        l_helper.setArrayValue(remoteHop.getAddress(), l_scanIDChild, 0, remoteHop.getAddress().length);
        ByteBuffer l_bb = new ByteBuffer();
        device.getContext().getSerializer().serialize(l_node, l_bb, JoinNetworkDescription.getDescription());
        ByteBuffer l_joinNetwork = ((Cola2DeviceImpl) rootDevice).joinNetwork(l_bb, JOIN_NETWORK_TIMEOUT);
        // An empty reply means no address was returned.
        if (l_joinNetwork.getSize() < 1) {
            throw new DAConnectionException("Join Network failed.");
        }
        IBasicTypeType l_answer = new BasicTypeType.Builder(new UDIntType.Builder().build()).name("answer").build();
        IDANode l_answerNode = new NodeFactory().createNode(l_answer);
        device.getContext().getSerializer().deserialize(l_joinNetwork, l_answerNode, l_answer);
        long l_longValue = l_answerNode.getNumber().longValue();
        // The all-ones UDInt value, 4294967295, is treated as a failed join rather than as an
        // address.
        if (l_longValue == 0xFFFFFFFFL) {
            throw new DAConnectionException("Join Network failed.");
        }
        System.out.println("Got new address: " + l_longValue);
        return l_longValue;
    }

    @Override
    public void sendRawData(ByteBuffer rawData) throws IOException {
        if (getState() == State.ONLINE) {
            m_packetConnection.sendPacket(rawData);
        }
    }

    @Override
    public synchronized void addCommunicationObserver(ICommunicationObserver observer) {
        // m_listeners is inherited. Both listener callbacks iterate over it, so adding and
        // removing observers is synchronized here.
        m_listeners.add(observer);
        // One listener pair serves all observers, from the first one added to the last removed.
        if (m_conListener == null) {
            m_conListener = new PacketConnectionListener() {

                @Override
                public void receivingRawData(ByteBuffer data) {
                    for (ICommunicationObserver l_listener : m_listeners) {
                        l_listener.reportDataReceived(ContentType.DATA, data);
                    }
                }

                @Override
                public void sendingPacket(ByteBuffer packet) {
                    for (ICommunicationObserver l_listener : m_listeners) {
                        l_listener.reportDataSent(ContentType.DATA, packet);
                    }
                }
            };
            m_conErrorListener = new IErrorListener() {

                public void onError(String error, Throwable t) {
                    for (ICommunicationObserver l_listener : m_listeners) {
                        l_listener.reportError(ErrorType.GENERAL, error, t);
                    }
                }
            };
            // Without an open packet connection, connect() attaches the listeners.
            if (m_packetConnection != null) {
                m_packetConnection.addPacketConnectionListener(m_conListener);
                m_packetConnection.addErrorListener(m_conErrorListener);
            }
        }
    }

    @Override
    public synchronized boolean removeCommunicationObserver(ICommunicationObserver observer) {
        boolean l_removeSucceded = m_listeners.remove(observer);
        if (m_listeners.isEmpty() && m_conListener != null) {
            if (m_packetConnection != null) {
                m_packetConnection.removePacketConnectionListener(m_conListener);
                m_packetConnection.removeErrorListener(m_conErrorListener);
            }
            m_conListener = null;
            m_conErrorListener = null;
        }
        return l_removeSucceded;
    }

    // AbstractConnection //

    @Override
    protected void disconnectDevice(AbstractDeviceImpl device, boolean waitForSessionClose) {
        super.disconnectDevice(device, waitForSessionClose);
    }

    @Override
    protected void disconnectDeviceWithoutDeregister(AbstractDeviceImpl device, boolean waitForSessionClose) {
        // The CoLa-2 session is closed and its hub entries are dropped before the superclass
        // handles the device.
        internalDisconnectDevice(device, waitForSessionClose);
        super.disconnectDeviceWithoutDeregister(device, waitForSessionClose);
    }

    /**
     * Removing the cache entries for every hop on the path makes the next connection of a device
     * on that path run the join network again. A null server means the device was never connected,
     * so there is nothing to close.
     */
    protected void internalDisconnectDevice(AbstractDeviceImpl device, boolean waitForSessionClose) {
        ICola2DeviceContext l_context = (ICola2DeviceContext) device.getContext();
        List<RemotePath> l_remotePath = l_context.getRemotePath();
        for (RemotePath l_remoteHop : l_remotePath) {
            m_hubAddress.remove(l_remoteHop);
        }
        SCLCoLa2Services l_napiServer = (SCLCoLa2Services) l_context.getNapiServer();
        if (l_napiServer != null) {
            l_napiServer.disconnect(waitForSessionClose);
        }
    }

    @Override
    protected final IByteArrayTransformer createTransformer() {
        // Chooses the CoLa-B transformer that matches the configured byte order; any other value
        // throws IllegalStateException.
        switch (((Cola2Settings) getSettings()).getByteOrder()) {
            case BIG_ENDIAN:
                return new TransformerFactory().createColaBTransformer();
            case LITTLE_ENDIAN:
                return new TransformerFactory().createLittleEndianColaBTransformer();
            default:
                throw new IllegalStateException();
        }
    }

    @Override
    protected ConnectInfo createConnectInfo() {
        // Copies the superclass entries and adds the addressing mode, the CoLa-2 protocol and the
        // byte order. An unknown addressing mode throws, while an unknown byte order leaves
        // BYTE_ORDER out.
        HashMap<String, Object> l_ret = new HashMap<String, Object>(super.createConnectInfo());
        switch (((Cola2Settings) getSettings()).getColaAddressingMode()) {
            case BY_INDEX:
                l_ret.put("ADDRESSING_MODE", AddressingMode.BY_INDEX.getName());
                break;
            case BY_NAME:
                l_ret.put("ADDRESSING_MODE", AddressingMode.BY_NAME.getName());
                break;
            default:
                throw new IllegalArgumentException();
        }
        l_ret.put("COLA_PROTOCOL", CoLaProtocol.COLA_2.getName());
        switch (((Cola2Settings) getSettings()).getByteOrder()) {
            case BIG_ENDIAN:
                l_ret.put("BYTE_ORDER", ByteOrder.BIG_ENDIAN.name());
                break;
            case LITTLE_ENDIAN:
                l_ret.put("BYTE_ORDER", ByteOrder.LITTLE_ENDIAN.name());
                break;
            default:
                break;
        }
        return new ConnectInfo(l_ret);
    }

    protected final IConnectionFactory getConnectionFactory() {
        return m_connectionFactory;
    }

    // internal //

    @Override
    public final void setSessionObserver(SessionObserver sessionObserver) {
        m_sessionObserver = sessionObserver;
    }

    @Override
    public void setTimeoutProvider(TimeoutProvider timeoutProvider) {
        // Always throws, because the timeouts are fixed from the settings in the constructor.
        throw new IllegalArgumentException("A timeout provider is not allowed in the CoLa-2 protocol.");
    }

    @Override
    public IDADevice getDevice(final List<RemotePath> remotePath) throws IOException {
        // A null path or a path of one hop is accepted; two or more hops throw.
        if (remotePath != null && remotePath.size() > 1) {
            throw new UnsupportedOperationException("Only one hop is supported in the moment.");
        }

        // check existing devices
        for (AbstractDeviceImpl l_device : m_registeredDevices) {
            if (((ICola2DeviceContext) l_device.getContext()).getRemotePath().equals(remotePath)) {
                return l_device;
            }
        }

        AbstractDeviceImpl l_device;
        try {
            IDeviceInfo l_deviceInfo = getDeviceInfo(remotePath);
            Cola2DeviceImpl l_staticDevice = createDevice(remotePath, Cola2StandardBlockDescription.getInstance(), l_deviceInfo, true);
            try {
                connectDevice(l_staticDevice);
                IDeviceDescription l_description = m_descriptionProvider.getDescription(l_deviceInfo, new SDDUploader(l_staticDevice));
                l_device = createDevice(remotePath, l_description, l_deviceInfo);
                m_registeredDevices.add(l_device);
            } finally {
                disconnectDevice(l_staticDevice, true);
            }
        } finally {
            // If anything above failed and no device is left registered, the connection is closed.
            if (m_registeredDevices.isEmpty()) {
                disconnect();
            }
        }
        // When the connection is not online, the new device stays registered but unconnected until
        // connect() connects every registered device.
        if (getState() == State.ONLINE) {
            connectDevice(l_device);
            startRefresh();
        }
        return l_device;
    }
}
