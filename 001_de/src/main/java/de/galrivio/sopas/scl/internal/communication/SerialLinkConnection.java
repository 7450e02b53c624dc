/*
 * Connects to one serial-port device, optionally waking it first by sending activation requests
 * under separate activation line settings until a matching reply arrives or a timeout passes.
 * connect then opens a packet connection and a telegram connection from the configured port
 * settings, links a Napi4Translator with a SerialLinkNapiServer, and gives each registered device
 * a running message queue and transaction pool bound to that translator. getRootDevice first
 * connects a temporary device built from the standard block description, loads the real
 * description through it, then registers the real device. Communication observers see raw traffic
 * through a packet listener pair that is created lazily and attached to the current or next packet
 * connection.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.ConnectionFactory;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IErrorListener;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.communication.cola.SerialLinkCommand;
import de.galrivio.sopas.communication.cola.SerialLinkTelegram;
import de.galrivio.sopas.communication.cola.Telegram;
import de.galrivio.sopas.communication.cola.TelegramConnectionListener;
import de.galrivio.sopas.communication.sync.napi4.Napi4Translator;
import de.galrivio.sopas.communication.sync.napi4.Napi4TranslatorBase;
import de.galrivio.sopas.communication.sync.order.MessageQueue;
import de.galrivio.sopas.communication.sync.order.OrderFactory;
import de.galrivio.sopas.communication.sync.transaction.ILockManager;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.LockManager;
import de.galrivio.sopas.communication.sync.transaction.TransactionPool;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.Baudrate;
import de.galrivio.sopas.scl.CacheFactory;
import de.galrivio.sopas.scl.Databits;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.ICommLogListener;
import de.galrivio.sopas.scl.ICommunicationObserver;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.Parity;
import de.galrivio.sopas.scl.Stopbits;
import de.galrivio.sopas.scl.TimeoutProvider;
import de.galrivio.sopas.scl.internal.ColaDeviceContext;
import de.galrivio.sopas.scl.internal.IColaDeviceContext;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.deviceapi.DeviceImpl;
import de.galrivio.sopas.scl.internal.devicedescription.SDDUploader;
import de.galrivio.sopas.scl.seriallink.SerialLinkSettings;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ContentType;
import de.galrivio.sopas.utils.ErrorType;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.SafeSync;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Connection class for SerialLink devices.
 */
public class SerialLinkConnection<S extends SerialLinkSettings>
        extends Connection<S> {

    private static final Logger LOG = Logger.getLogger(SerialLinkConnection.class.getName());

    /**
     * Shared static request that every SendActivationTask sends unchanged on each timer tick while
     * activation runs.
     */
    private static final SerialLinkTelegram ACTIVATION_REQUEST = new SerialLinkTelegram(
            SerialLinkCommand.MI_RQ,
            32,
            -1,
            null);

    /**
     * Reference reply that ActivationListener compares with equals; only a received telegram equal
     * to this one ends the activation wait early.
     */
    private static final SerialLinkTelegram ACTIVATION_RESPONSE = new SerialLinkTelegram(
            SerialLinkCommand.MR_RQ,
            32,
            0,
            new ByteBuffer());

    /**
     * Timer period in milliseconds between activation requests; the first request goes out at
     * once, since activateDevice schedules with delay 0.
     */
    private static final long ACTIVATION_TICK = 100;

    /**
     * Monitor shared by activateDevice, which waits on it, and ActivationListener, which sets its
     * flag and notifies while holding it.
     */
    private final SafeSync m_activationSync = new SafeSync();

    IConnection.State m_state = IConnection.State.OFFLINE;
    IDADevice m_device;
    private final IConnectionFactory m_connectionFactory;
    /**
     * The server, translator, telegram connection and packet connection are all replaced by each
     * connect call and stay null until the first one.
     */
    private SerialLinkNapiServer m_napi4Server;
    private ITelegramConnection m_telegrammConnection;
    private Napi4Translator m_napi4Translator;
    private IPacketConnection m_packetConnection;
    /**
     * This listener and the error listener below are created by registerConnectionListener when
     * observers exist and are set back to null when the last observer is removed; connect attaches
     * them to every new packet connection.
     */
    private PacketConnectionListener m_packetConnectionListener;
    private IErrorListener m_packetErrorListener;

    public SerialLinkConnection(
            final DescriptionProvider descriptionProvider,
            final S settings,
            final boolean evaluateConditions,
            final boolean fireValueChange) {
        super(settings, descriptionProvider, evaluateConditions, fireValueChange);
        // One order factory for the whole connection, passed to every TransactionPool built in
        // connectDevice0.
        m_orderFactory = new OrderFactory();
        m_connectionFactory = new ConnectionFactory();
    }

    @Override
    protected ConnectInfo createConnectInfo() {
        // Starts from the base class entries and then adds or overwrites the serial keys; each
        // enum setting becomes a string through resolve, for example Baudrate._9600 gives "9600".
        final HashMap<String, Object> l_ret = new HashMap<String, Object>(super.createConnectInfo());
        l_ret.put("COMMSERVER_VARIANT", "SerialLink");
        l_ret.put("PORTNAME", getSettings().getPortName());
        l_ret.put("BAUDRATE", resolve(getSettings().getBaudrate()));
        l_ret.put("DATABITS", resolve(getSettings().getDatabits()));
        l_ret.put("PARITY", resolve(getSettings().getParity()));
        l_ret.put("STOPBITS", resolve(getSettings().getStopbits()));
        return new ConnectInfo(l_ret);
    }

    private ConnectInfo createActivationConnectInfo() {
        // Same keys as createConnectInfo but read from the activation settings, so the wake-up
        // exchange can run at different line parameters from normal traffic.
        final HashMap<String, Object> l_ret = new HashMap<String, Object>(super.createConnectInfo());
        l_ret.put("COMMSERVER_VARIANT", "SerialLink");
        l_ret.put("PORTNAME", getSettings().getPortName());
        l_ret.put("BAUDRATE", resolve(getSettings().getActivationBaudrate()));
        l_ret.put("DATABITS", resolve(getSettings().getActivationDatabits()));
        l_ret.put("PARITY", resolve(getSettings().getActivationParity()));
        l_ret.put("STOPBITS", resolve(getSettings().getActivationStopbits()));
        return new ConnectInfo(l_ret);
    }

    @Override
    public void connect() throws IOException {
        // Activation uses its own short-lived connection, which is closed again before the main
        // connection opens; if it throws, the state has not yet left its old value.
        activateIfNeeded();
        this.setState(IConnection.State.GOING_ONLINE);
        try {
            final ConnectInfo l_connectInfo = createConnectInfo();
            LOG.log(Level.FINE, "Connecting SerialLink: " + l_connectInfo);

            m_packetConnection = this.m_connectionFactory.createPacketConnection(l_connectInfo);
            // Listeners exist here only if observers were added before connect; otherwise
            // registerConnectionListener attaches them later to this packet connection.
            if (this.m_packetConnectionListener != null) {
                m_packetConnection.addPacketConnectionListener(m_packetConnectionListener);
            }

            if (this.m_packetErrorListener != null) {
                m_packetConnection.addErrorListener(m_packetErrorListener);
            }

            // The telegram connection is layered on the packet connection just created and uses
            // the same connect info.
            m_telegrammConnection = this.m_connectionFactory.createTelegramConnection(m_packetConnection, l_connectInfo);
            m_telegrammConnection.connect();
            m_napi4Server = new SerialLinkNapiServer();
            m_napi4Translator = new Napi4Translator();
            // Translator and server are linked in both directions: the translator gets the server,
            // and the server is connected with this connection and the translator's client.
            m_napi4Translator.setServer(m_napi4Server);
            m_napi4Server.connect(this, m_napi4Translator.getClient());
            // Each already registered device gets a new message queue and transaction pool bound
            // to the new translator, with refresh stopped before and restarted after each device.
            for (final AbstractDeviceImpl l_device: this.getRegisteredDevices()) {
                this.stopRefresh();
                this.connectDevice(l_device);
                this.startRefresh();
            }

            // ONLINE is set only after every registered device has been reconnected; an
            // IOException anywhere above sets OFFLINE and is rethrown.
            this.setState(IConnection.State.ONLINE);
        } catch (final IOException e) {
            this.setState(IConnection.State.OFFLINE);
            throw e;
        }
    }

    /**
     * Returns null until connect has created the telegram connection.
     */
    public ITelegramConnection getTelegramConnection() {
        return m_telegrammConnection;
    }

    /**
     * Creates the message queue and transaction pool for the given device
     * and starts its polling worker, if any.
     *
     * @param device will be connected to the connection.
     */
    @Override
    protected void connectDevice0(final AbstractDeviceImpl device, final Napi4TranslatorBase napi4Translator) {
        // The queue is started before it is stored, so it is running once the transaction pool
        // below begins to use it.
        MessageQueue l_messageQueue = new MessageQueue(napi4Translator);
        l_messageQueue.start();
        this.m_msgQueues.put(device, l_messageQueue);

        // Each device gets its own lock manager, so locks taken for one device do not block
        // another.
        ILockManager l_lockManager = new LockManager();
            
        ITransactionPool l_transactionPool = new TransactionPool(m_orderFactory,
                l_lockManager, 
                l_messageQueue,
                device.getAccessModehelper());
        // From here the device context sends its transactions through this pool; disconnectDevice
        // sets it back to null.
        device.getContext().setTransactionPool(l_transactionPool);

        // A worker exists only if one was stored for this device in m_asyncPollingWorkers; it is
        // started here and stopped in disconnectDevice.
        final AsyncPollingWorker l_asyncPollingWorker = this.m_asyncPollingWorkers.get(device);
        if (l_asyncPollingWorker != null) {
            l_asyncPollingWorker.start();
        }
    }

    @Override
    public void disconnect() throws IOException {
        // Order: refresh stops, the telegram link closes, each device's queue and pool are torn
        // down, then the server disconnects; the finally block sets OFFLINE even when a step
        // throws.
        this.setState(IConnection.State.GOING_OFFLINE);
        try {
            this.stopRefresh();

            getTelegramConnection().disconnect();
            for (final AbstractDeviceImpl l_device: this.m_registeredDevices) {
                this.disconnectDevice(l_device);
            }
            // Null if connect never reached the point where the server is created.
            if (m_napi4Server != null) {
                m_napi4Server.disconnect();
            }
        } finally {
            this.setState(IConnection.State.OFFLINE);
        }
    }

    @Override
    public IDADevice getRootDevice() throws IOException {
        // A device already registered at ROOT_ADDRESS is returned at once, so the description is
        // loaded only the first time.
        final HubAddress l_hubAddress = HubAddress.ROOT_ADDRESS;
        for (final AbstractDeviceImpl l_device: this.m_registeredDevices) {
            if (((IColaDeviceContext) l_device.getContext()).getHubAddress().equals(l_hubAddress)) {
                return l_device;
            }
        }
        final IDeviceInfo l_deviceInfo = this.getDeviceInfo(l_hubAddress);
        // Temporary device built from the standard block description; it is connected only so
        // SDDUploader can read the real description through it.
        final AbstractDeviceImpl l_staticDevice = this.createDevice(
                this.getStandardBlockDescription(),
                l_deviceInfo);
        final AbstractDeviceImpl l_device;
        try {
            this.connectDevice(l_staticDevice);
            final IDeviceDescription l_description = this.m_descriptionProvider.getDescription(l_deviceInfo,
                    new SDDUploader(l_staticDevice));
            l_device = this.createDevice(l_description, l_deviceInfo);
            this.m_registeredDevices.add(l_device);
        } finally {
            // The temporary device is always disconnected, even when loading the description
            // fails; in that case nothing is registered and the exception propagates.
            this.disconnectDevice(l_staticDevice);
        }
        // When offline, the new device is only registered, and the next connect call connects it
        // together with the other registered devices.
        if (this.getState() == IConnection.State.ONLINE) {
            this.connectDevice(l_device);
            this.startRefresh();
        }
        return l_device;
    }

    @Override
    public IDADevice getDevice(final List<Integer> hubAddress) throws IOException {
        // Only a null or empty hub address is accepted: null or [] returns the root device, while
        // [1] throws UnsupportedOperationException.
        if (hubAddress != null && !hubAddress.isEmpty()) {
            throw new UnsupportedOperationException("HubDevices are not allowed in SerialLink");
        }
        return this.getRootDevice();
    }

    @Override
    public void setTimeoutProvider(TimeoutProvider timeoutProvider) {
        // Stored so that devices created later get it in createDevice, and pushed into every
        // device already registered.
        m_timeoutProvider = timeoutProvider;
        for (final AbstractDeviceImpl l_device: this.m_registeredDevices) {
            l_device.getContext().setTimeoutProvider(timeoutProvider);
        }
    }

    @Override
    public void setCacheFactory(CacheFactory cacheFactory) {
        // As with the timeout provider: kept for devices created later and applied to all
        // registered ones now.
        m_cacheFactory = cacheFactory;
        for (final AbstractDeviceImpl l_device: this.m_registeredDevices) {
            l_device.getContext().setCacheFactory(m_cacheFactory);
        }
    }

    private DeviceImpl createDevice(
            final IDeviceDescription description,
            final IDeviceInfo deviceInfo) {
        return this.createDevice(description, deviceInfo, false);
    }

    private DeviceImpl createDevice(
            final IDeviceDescription description,
            final IDeviceInfo deviceInfo,
            final boolean isStandardBlockDevice) {
        // Each device gets its own serializer, using the serial link transformer from
        // createTransformer, and its own node factory; the hub address is always ROOT_ADDRESS.
        final ISerializer l_serializer = new Serializer(createTransformer());
        final INodeFactory l_nodeFactory = new NodeFactory();
        final IDeviceContext l_context = new ColaDeviceContext(description,
                deviceInfo,
                l_serializer,
                this,
                l_nodeFactory,
                HubAddress.ROOT_ADDRESS,
                this.getEvaluateConditions(),
                this.getFireValueChangeOnRead(),
                isStandardBlockDevice);
        // Observer, timeout provider and cache factory are copied from the current fields; later
        // setter calls reach only devices in m_registeredDevices.
        l_context.setConnectionObserver(m_connectionObserver);
        l_context.setTimeoutProvider(m_timeoutProvider);
        l_context.setCacheFactory(m_cacheFactory);
        return new DeviceImpl(l_context);
    }

    @Override
    public void connectDevice(final IDADevice device) {
        // Only AbstractDeviceImpl instances are accepted, because connectDevice0 needs their
        // context and access mode helper.
        if (!(device instanceof AbstractDeviceImpl)) {
            throw new IllegalArgumentException("Device must be a DeviceImpl");
        }
        final AbstractDeviceImpl l_device;
        l_device = (AbstractDeviceImpl) device;
        // Uses the translator from the most recent connect, which is null before connect has run.
        this.connectDevice0(l_device, m_napi4Translator);
    }

    /**
     * Disconnect the given device.
     *
     * @param device will be disconnected from the connection.
     */
    @Override
    public void disconnectDevice(IDADevice device) {
        Assert.evalAssertion(
               device instanceof AbstractDeviceImpl, 
               "Device must be a SCL based device");
        final AbstractDeviceImpl l_deviceImpl = (AbstractDeviceImpl) device;

        // Teardown runs in reverse order of connectDevice0: the polling worker stops, the
        // transaction pool is detached, then the queue is stopped and removed.
        final AsyncPollingWorker l_asyncPollingWorker = this.m_asyncPollingWorkers.get(l_deviceImpl);
        if (null != l_asyncPollingWorker) {
            l_asyncPollingWorker.stop();
        }

        l_deviceImpl.getContext().setTransactionPool(null);

        // A device with no queue, for example one that was never connected, is skipped here, so
        // disconnecting twice does nothing more.
        MessageQueue l_queue = this.m_msgQueues.get(l_deviceImpl);
        if (null != l_queue) {
            l_queue.stop();
            this.m_msgQueues.remove(l_deviceImpl);
        } 
    }
    
    @Override
    protected IByteArrayTransformer createTransformer() {
        // Every device created by this connection serializes through a transformer from this
        // factory.
        return new TransformerFactory().createSerialLinkTransformer();
    }

    /**
     * Turns the enum into the decimal string stored under BAUDRATE; any constant not listed here
     * throws IllegalArgumentException.
     */
    private static String resolve(final Baudrate baudrate) {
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
     * Gives the DATABITS string, from "5" to "8"; any other constant throws
     * IllegalArgumentException.
     */
    private static String resolve(final Databits databits) {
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
     * Gives the lower-case PARITY string, such as "odd" for Parity.ODD.
     */
    private static String resolve(final Parity parity) {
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
     * Gives the STOPBITS string, "1" or "2".
     */
    private static String resolve(final Stopbits stopbits) {
        switch (stopbits) {
            case _1:
                return "1";
            case _2:
                return "2";
            default:
                throw new IllegalArgumentException();
        }
    }

    private void activateIfNeeded() throws IOException {
        // The result of activateDevice is not checked, so connect goes on whether or not a reply
        // arrived.
        if (getSettings().getActivationEnabled()) {
            this.activateDevice();
        }
    }

    /**
     * Activates the connected device. Repeatedly sends an activation request
     * with the activation settings until a response arrives or the activation
     * timeout elapses.
     *
     * @return whether an activation response was received.
     */
    private boolean activateDevice() throws IOException {
        // Uses a separate packet and telegram connection with the activation settings; it never
        // becomes m_packetConnection, so observers do not see this traffic.
        final ConnectInfo l_activationConnectInfo = createActivationConnectInfo();
        final IPacketConnection l_packetConnection =
                this.m_connectionFactory.createPacketConnection(l_activationConnectInfo);
        final ITelegramConnection l_telegramConnection =
                this.m_connectionFactory.createTelegramConnection(l_packetConnection, l_activationConnectInfo);
        final ActivationListener l_activationListener = new ActivationListener();

        // The listener is registered before connect, so a reply that arrives right after the link
        // opens is still seen.
        l_telegramConnection.addTelegramConnectionListener(l_activationListener);
        l_telegramConnection.connect();
        try {
            synchronized (m_activationSync) {
                final Timer l_sendTimer = new Timer();

                // Requests are sent from the timer's own thread, first at once and then every
                // ACTIVATION_TICK milliseconds, until the wait below ends.
                l_sendTimer.schedule(new SendActivationTask(l_telegramConnection), 0, ACTIVATION_TICK);
                try {
                    m_activationSync.safeWait(getSettings().getActivationTimeout());
                } catch (final InterruptedException e) {
                    // Restores the interrupt flag; the method then returns whatever the listener
                    // has recorded so far.
                    Thread.currentThread().interrupt();
                } finally {
                    // The timer is cancelled in every case: reply received, timeout reached or
                    // thread interrupted.
                    l_sendTimer.cancel();
                }
            }
            // False when the timeout passed with no telegram equal to ACTIVATION_RESPONSE.
            return l_activationListener.hasReceivedResponse();
        } finally {
            // The activation connection is closed before its listener is removed, and this runs
            // whether the wait ended normally or threw.
            l_telegramConnection.disconnect();
            l_telegramConnection.removeTelegramConnectionListener(l_activationListener);
        }
    }

    /**
     * Comm log listeners are ignored; traffic reaches observers only through
     * addCommunicationObserver.
     */
    @Override
    public void setListener(ICommLogListener listener) {
    }

    @Override
    public synchronized void addCommunicationObserver(final ICommunicationObserver observer) {
        m_listeners.add(observer);
        this.registerConnectionListener();
    }

    private void registerConnectionListener() {
        // The pair is built only once while observers exist; later observers reuse it, because the
        // callbacks walk m_listeners each time they fire.
        if ((m_packetConnectionListener == null) &&
                !m_listeners.isEmpty()) {
            m_packetConnectionListener = new PacketConnectionListener() {
                @Override
                public void receivingInvalidData(final ByteBuffer data) {
                }

                @Override
                public void receivingPacket(final ByteBuffer packet) {
                }

                // Raw bytes in both directions are reported as ContentType.DATA; parsed packets
                // and invalid data are not forwarded.
                @Override
                public void receivingRawData(final ByteBuffer data) {
                    for (final ICommunicationObserver l_listeners: m_listeners) {
                        l_listeners.reportDataReceived(ContentType.DATA, data);
                    }
                }

                @Override
                public void sendingPacket(final ByteBuffer packet) {
                    for (final ICommunicationObserver l_listeners: m_listeners) {
                        l_listeners.reportDataSent(ContentType.DATA, packet);
                    }
                }
            };

            m_packetErrorListener = new IErrorListener() {
                @Override
                public void onError(String error, Throwable t) {
                    for (final ICommunicationObserver l_listener: m_listeners) {
                        l_listener.reportError(ErrorType.GENERAL, error, t);
                    }
                }
            };

            // With no packet connection yet, the pair is attached by the next connect call.
            if (this.m_packetConnection != null) {
                this.m_packetConnection.addPacketConnectionListener(m_packetConnectionListener);
                this.m_packetConnection.addErrorListener(m_packetErrorListener);
            }
        }
    }

    @Override
    public synchronized boolean removeCommunicationObserver(final ICommunicationObserver observer) {
        // When the list becomes empty, the pair is detached and cleared, so the next added
        // observer builds a new one.
        boolean l_removeSucceded = m_listeners.remove(observer);
        if (m_listeners.isEmpty()) {
            // Removed last observer
            if (this.m_packetConnection != null) {
                this.m_packetConnection.removePacketConnectionListener(m_packetConnectionListener);
                this.m_packetConnection.removeErrorListener(m_packetErrorListener);
            }     
            m_packetConnectionListener = null;
            m_packetErrorListener = null;
        }
        return l_removeSucceded;
    }

    @Override
    public void sendRawData(final ByteBuffer rawData) throws IOException {
        // Data is dropped without notice unless the state is ONLINE, and it goes straight to the
        // packet connection, bypassing the telegram layer.
        if (this.getState().equals(IConnection.State.ONLINE)) {
            this.m_packetConnection.sendPacket(rawData);
        }
    }

    @Override
    public String createDisplayInfo() {
        return this.getSettings().getDisplayableValue();
    }

    /**
     * Created once for each activateDevice call; its flag is written while m_activationSync is
     * held, then read after the wait ends.
     */
    final class ActivationListener extends TelegramConnectionListener {

        private boolean m_receivedResponse = false;

        @Override
        public void receivingTelegram(final Telegram telegram) {
            // Any telegram other than one equal to ACTIVATION_RESPONSE is ignored and does not
            // wake the waiting thread.
            if (ACTIVATION_RESPONSE.equals(telegram)) {
                synchronized (m_activationSync) {
                    this.m_receivedResponse = true;
                    m_activationSync.safeNotify();
                }
            }
        }

        boolean hasReceivedResponse() {
            return m_receivedResponse;
        }
     }

     /**
      * Task that sends activation requests to the connected device with the
      * provided connection.
      */
    static final class SendActivationTask extends TimerTask {

        /**
         * The activation telegram connection, which activateDevice owns and closes after the timer
         * is cancelled.
         */
        private final ITelegramConnection m_connection;

        public SendActivationTask(final ITelegramConnection connection) {
            m_connection = connection;
        }

        @Override
        public void run() {
            // The IOException is only logged, because an uncaught exception in a TimerTask ends
            // the Timer thread and would stop all later ticks.
            try {
                m_connection.sendTelegram(ACTIVATION_REQUEST);
            } catch (final IOException e) {
                LOG.log(Level.WARNING, e.toString());
            }
        }
     }
}
