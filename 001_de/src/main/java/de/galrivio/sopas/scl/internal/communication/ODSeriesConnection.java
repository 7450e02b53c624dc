package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.odseries.ResponseWorker;
import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.communication.sync.napi4.INapi4Server;
import de.galrivio.sopas.communication.sync.napi4.Napi4Translator;
import de.galrivio.sopas.communication.sync.napi4.Napi4TranslatorBase;
import de.galrivio.sopas.communication.sync.order.MessageQueue;
import de.galrivio.sopas.communication.sync.transaction.ILockManager;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.LockManager;
import de.galrivio.sopas.communication.sync.transaction.TransactionPool;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.ICommLogListener;
import de.galrivio.sopas.scl.ICommunicationObserver;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.devicedescription.StandardBlockDescription;
import de.galrivio.sopas.scl.odseries.BankSwitch;
import de.galrivio.sopas.scl.odseries.IODNapiServer;
import de.galrivio.sopas.scl.odseries.ODSeriesSettings;
import de.galrivio.sopas.scl.odseries.SpecialFeatures;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ContentType;
import de.galrivio.sopas.utils.SafeSync;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * connection (Napi4 communication) to an OD series computing devices
 * 
 * @param <S> connection settings
 */
public final class ODSeriesConnection<S extends ODSeriesSettings> extends Connection<S> {

    /**
     * The probe packet is "huhu" framed by byte 2 before it and byte 3 after it.
     */
    private static final ByteBuffer CHECK_CONNECTION_REQUEST = new ByteBuffer().append((byte) 2).append("huhu".getBytes()).append((byte) 3);
    /**
     * Only a packet equal to this whole three-byte frame counts as a reply; other packets are
     * ignored.
     */
    private static final ByteBuffer CHECK_CONNECTION_RESULT = new ByteBuffer().append((byte) 2).append((byte) 0x3F).append((byte) 3);
    /**
     * Wait passed to safeWait after the probe is sent.
     */
    private static final long CHECK_CONNECTION_TICK = 200;

    private IODNapiServer m_napi4Server;
    private final IPacketConnection m_packetConnection;
    private final IByteArrayTransformer m_transformer;

    private ResponseWorker m_responseWorker;
    private Napi4Translator m_napi4Translator;

    /**
     * ctor
     * 
     * @param descriptionProvider block description provider
     * @param settings connection settings
     * @param evaluateConditions add conditions onto the default Napi4 conditions
     * @param fireValueChange add value changed semantic onto the default internal value changed semantic
     */
    public ODSeriesConnection(
        DescriptionProvider descriptionProvider,
        S settings,
        boolean evaluateConditions,
        boolean fireValueChange)
    {
        super(settings, descriptionProvider, evaluateConditions, fireValueChange);

        // All calls from this class go to SpecialFeatures, which wraps BankSwitch, which wraps the
        // plain server.
        m_napi4Server = new SpecialFeatures(new BankSwitch(new ODSeriesNapi4Server()));
        // Built once from the settings at construction time. Each setting is copied as a string,
        // so later changes to the settings do not reach this connection.
        m_packetConnection = new ConnectionFactory().createPacketConnection(createConnectInfo());
        // Reports the traffic to the communication observers, if there are any.
        m_packetConnection.addPacketConnectionListener(new PacketConnectionListener() {
            @Override
            public void receivingRawData(ByteBuffer data) {
                synchronized (ODSeriesConnection.this) {
                    for (ICommunicationObserver l_listener : m_listeners) {
                        l_listener.reportDataReceived(ContentType.DATA, data);
                    }
                }
            }

            @Override
            public void sendingPacket(ByteBuffer packet) {
                synchronized (ODSeriesConnection.this) {
                    for (ICommunicationObserver l_listener : m_listeners) {
                        l_listener.reportDataSent(ContentType.DATA, packet);
                    }
                }
            }
        });
        // This instance is what getTransformer returns. createTransformer builds a separate one on
        // each call.
        m_transformer = new TransformerFactory().createODTransformer();
    }

    @Override
    public void sendRawData(ByteBuffer rawData) throws IOException {
        // Data is dropped silently unless the state is ONLINE.
        if (getState() == IConnection.State.ONLINE) {
            m_packetConnection.sendPacket(rawData);
        }
    }

    /**
     * create connect info for packet connection
     * 
     * @return connect info
     */
    @Override
    protected ConnectInfo createConnectInfo() {
        // Each serial setting is turned into text by the matching resolve overload. A null setting
        // makes its switch throw NullPointerException.
        Map<String, Object> l_ret = new HashMap<String, Object>();
        l_ret.put("COMMSERVER_VARIANT", "ODSeries");
        l_ret.put("PORTNAME", this.getSettings().getPortName());
        l_ret.put("BAUDRATE", resolve(this.getSettings().getBaudrate()));
        l_ret.put("DATABITS", resolve(this.getSettings().getDatabits()));
        l_ret.put("PARITY", resolve(this.getSettings().getParity()));
        l_ret.put("STOPBITS", resolve(this.getSettings().getStopbits()));
        return new ConnectInfo(l_ret);
    }

    /**
     * resolve baudrate to its associated string
     * 
     * @param baudrate
     * @return baudrate as string
     */
    private static String resolve(Baudrate baudrate) {
        // Each constant maps to its decimal text, e.g. _115200 gives "115200". A constant without
        // a case fails with IllegalArgumentException instead of passing an unknown value on. The
        // other overloads follow the same rule.
        switch (baudrate) {
            case _1200:
                return "1200";
            case _2400:
                return "2400";
            case _4800:
                return "4800";
            case _9600:
                return "9600";
            case _19200:
                return "19200";
            case _38400:
                return "38400";
            case _57600:
                return "57600";
            case _115200:
                return "115200";
            case _230400:
                return "230400";
            case _460800:
                return "460800";
            case _921600:
                return "921600";
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * resolve databits to its associated string
     * 
     * @param databits
     * @return databits as string
     */
    private static String resolve(Databits databits) {
        switch (databits) {
            case _5:
                return "5";
            case _6:
                return "6";
            case _7:
                return "7";
            case _8:
                return "8";
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * resolve parity to its associated string
     * 
     * @param parity
     * @return parity as string
     */
    private static String resolve(Parity parity) {
        // Parity is given as a lower-case word, unlike the numeric texts of the other settings.
        switch (parity) {
            case NONE:
                return "none";
            case ODD:
                return "odd";
            case EVEN:
                return "even";
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * resolve stopbits to its associated string
     * 
     * @param stopbits
     * @return stopbits as string
     */
    private static String resolve(Stopbits stopbits) {
        switch (stopbits) {
            case _1:
                return "1";
            case _2:
                return "2";
            default:
                throw new IllegalArgumentException();
        }
    }

    /**
     * register's Napi4 server at a COLA connection
     * 
     * @return Napi4 server
     * @throws IOException on any IO error
     */
    public INapi4Server register() throws IOException {
        m_napi4Translator = new Napi4Translator();
        m_responseWorker = new ResponseWorker();
        // The worker is started before initialize, which requires an already started worker.
        m_responseWorker.start();
        try {
            m_packetConnection.connect();
            // The firmware version is not known before the device is asked, so the server answers
            // the device ident from its default table.
            m_napi4Server.initialize(m_napi4Translator.getClient(), m_packetConnection, m_responseWorker, null);
        } catch (final IOException ex) {
            try {
                m_responseWorker.interrupt();
                m_responseWorker.join();
                if (m_packetConnection.isConnected()) {
                    m_packetConnection.disconnect();
                }
                throw ex;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        return m_napi4Server;
    }

    /**
     * unregisters a Napi4 server at a COLA connection
     * 
     * @param server Napi4 server
     * @throws IOException on any IO error
     */
    public void unregister(final INapi4Server server) throws IOException {
        // Order: the server is terminated before the packet connection closes, and the worker
        // stops last. The parameter is not used; m_napi4Server is always the one terminated.
        m_napi4Server.terminate();
        m_packetConnection.disconnect();
        try {
            // Null before the first register or after an earlier unregister. It is cleared in
            // finally even when the join is interrupted, so a second call skips the join.
            if (m_responseWorker != null) {
                m_responseWorker.interrupt();
                m_responseWorker.join();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            m_responseWorker = null;
        }
    }

    /** @return napi4 block description for the sopas connection */
    @Override
    protected IDeviceDescription getStandardBlockDescription() {
        return StandardBlockDescription.getODSeriesInstance();
    }

    /**
     * checks a connection for validity by sending a request packet and waiting for the expected response.
     *
     * @param server the Napi4 server
     * @return true if the connection is valid, else false
     */
    public boolean checkConnection(final INapi4Server server) {
        try {
            // initial sanity check
            if (!m_packetConnection.isConnected()) {
                return false;
            }

            final SafeSync l_sync = new SafeSync();

            // create and install a listener
            final CheckConnectionListener l_listener = new CheckConnectionListener(l_sync);
            m_packetConnection.addPacketConnectionListener(l_listener);
            try {
                // send initial packet
                synchronized (l_sync) {
                    m_packetConnection.sendPacket(CHECK_CONNECTION_REQUEST);
                    // wait a while
                    l_sync.safeWait(ODSeriesConnection.CHECK_CONNECTION_TICK);
                }
            } catch (final InterruptedException ex) {
                // interrupted
                Thread.currentThread().interrupt();
            } finally {
                // remove listener again
                m_packetConnection.removePacketConnectionListener(l_listener);
            }

            // check for proper response
            return l_listener.hasReceivedResponse();
        } catch (final IOException ex) {
            // An IOException counts as an invalid connection and is not passed to the caller.
            return false;
        }
    }

    /**
     * return the transformer for the napi4 byte serialisation
     *
     * @param server the Napi4 server
     * @return the transformer
     */
    public IByteArrayTransformer getTransformer(final INapi4Server server) {
        return m_transformer;
    }

    /** @return the packet connection */
    final IPacketConnection getPacketConnection() {
        return m_packetConnection;
    }

    /**
     * helper class that listens to COLA communication messages in order to find a specific packet.
     */
    private final static class CheckConnectionListener extends PacketConnectionListener {
        /** sync object */
        private final SafeSync m_sync;
        /** has a response was received? */
        private volatile boolean m_receivedResponse;

        /**
         * create a listener
         *
         * @param lSync safe sync object
         */
        private CheckConnectionListener(final SafeSync lSync) {
            m_sync = lSync;
            m_receivedResponse = false;
        }

        /** @see de.galrivio.sopas.communication.cola.PacketConnectionListener#receivingPacket(de.galrivio.sopas.utils.ByteBuffer) */
        @Override
        public void receivingPacket(final ByteBuffer packet) {
            synchronized (m_sync) {
                if (CHECK_CONNECTION_RESULT.equals(packet)) {
                    m_receivedResponse = true;
                    m_sync.safeNotify();
                }
            }
        }

        /**
         * @return true if a response was received, else false
         */
        boolean hasReceivedResponse() {
            return m_receivedResponse;
        }
    }

    @Override
    public void connect() throws IOException {
        // State reaches ONLINE only after registration, connecting every registered device and
        // starting refresh. An IOException at any of these steps sets OFFLINE and is rethrown.
        setState(IConnection.State.GOING_ONLINE);
        try {
            // register must run first, because connectDevice uses the translator that register
            // creates.
            register();

            for (final AbstractDeviceImpl l_device : getRegisteredDevices()) {
                connectDevice(l_device);
            }
            startRefresh();
            setState(IConnection.State.ONLINE);    
        } catch (final IOException e) {
            setState(IConnection.State.OFFLINE);
            throw e;
        }
    }

    @Override
    public void disconnect() throws IOException {
        stopRefresh();
        // Devices are disconnected before unregister stops the server and closes the packet
        // connection.
        final Collection<AbstractDeviceImpl> l_registeredDevices = getRegisteredDevices();
        // for registered and connected devices
        for (final AbstractDeviceImpl l_deviceImpl : l_registeredDevices) {
            disconnectDevice(l_deviceImpl);
        }
 
        // for registered but NOT connected devices
        for (final AbstractDeviceImpl l_device : m_msgQueues.keySet()) {
            disconnectDevice(l_device);
        }
              
        try {
            unregister(m_napi4Server);
        } finally {
            setState(IConnection.State.OFFLINE);
        }
    }

    @Override
    public void disconnectDevice(IDADevice device) {
        if (!(device instanceof AbstractDeviceImpl)) {
            throw new IllegalArgumentException("Device must be a DeviceImpl");
        }

        final AbstractDeviceImpl l_device = (AbstractDeviceImpl) device;
        // Removing the queue makes a later connectDevice0 build a new one. The transaction pool is
        // cleared even if no queue existed.
        final MessageQueue l_messageQueue = m_msgQueues.remove(l_device);
        if (l_messageQueue != null) {
            l_messageQueue.stop();
        }
        l_device.getContext().setTransactionPool(null);
        // The polling worker is only stopped; it stays in the map so connectDevice0 can start it
        // again.
        final AsyncPollingWorker l_asyncPollingWorker = m_asyncPollingWorkers.get(device);
        if (l_asyncPollingWorker != null) {
            l_asyncPollingWorker.stop();
        }
    }

    @Override
    public void connectDevice(IDADevice device) {
        if (!(device instanceof AbstractDeviceImpl)) {
            throw new IllegalArgumentException("Device must be a DeviceImpl");
        }

        final AbstractDeviceImpl l_device = (AbstractDeviceImpl) device;
        // m_napi4Translator exists only after register, so connecting a device needs a prior
        // connect.
        m_napi4Translator.setServer(m_napi4Server);
        connectDevice0(l_device, m_napi4Translator);
    }

    @Override
    protected IByteArrayTransformer createTransformer() {
        return new TransformerFactory().createODTransformer();
    }

    @Override
    protected void connectDevice0(
        AbstractDeviceImpl device,
        Napi4TranslatorBase napi4Translator)
    {
        // A kept queue is restarted; otherwise a new one is started and stored. Each call installs
        // a new LockManager and TransactionPool in the device context.
        MessageQueue l_messageQueue = m_msgQueues.get(device);
        if (l_messageQueue != null) {
            l_messageQueue.start();
        } else {
            l_messageQueue = new MessageQueue(napi4Translator);
            l_messageQueue.start();
            m_msgQueues.put(device, l_messageQueue);
        }

        final ILockManager l_lockManager = new LockManager();
        final ITransactionPool l_transactionPool = new TransactionPool(m_orderFactory, l_lockManager, l_messageQueue, device.getAccessModehelper());
        device.getContext().setTransactionPool(l_transactionPool);
        final AsyncPollingWorker l_asyncPollingWorker = m_asyncPollingWorkers.get(device);
        if (l_asyncPollingWorker != null) {
            l_asyncPollingWorker.start();
        }

    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.scl.IConnection#setListener(de.galrivio.sopas.scl.ICommLogListener)
     */
    @Override
    public void setListener(final ICommLogListener listener) {
        // do nothing
    }

}
