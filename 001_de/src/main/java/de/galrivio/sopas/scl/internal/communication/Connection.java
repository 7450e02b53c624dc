package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.DuplexMode;
import de.galrivio.sopas.communication.sync.napi4.Napi4TranslatorBase;
import de.galrivio.sopas.communication.sync.order.IOrderFactory;
import de.galrivio.sopas.communication.sync.order.MessageQueue;
import de.galrivio.sopas.communication.sync.order.OrderFactory;
import de.galrivio.sopas.communication.sync.transaction.ILockManager;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.LockManager;
import de.galrivio.sopas.communication.sync.transaction.TransactionPool;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.DAInvalidPathException;
import de.galrivio.sopas.device.api.DAInvalidTypeException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.scl.CacheFactory;
import de.galrivio.sopas.scl.ConnectionInterceptor;
import de.galrivio.sopas.scl.ConnectionObserver;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.ICola2Connection;
import de.galrivio.sopas.scl.IColaConnection;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IConnectionStateListener;
import de.galrivio.sopas.scl.IConnectionStatistics;
import de.galrivio.sopas.scl.ICommunicationObserver;
import de.galrivio.sopas.scl.IDeviceStatistics;
import de.galrivio.sopas.device.api.ICola2SecurityEnhancements;
import de.galrivio.sopas.device.apiimpl.DADevice;
import de.galrivio.sopas.scl.internal.statistics.ConnectionStatistics;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.TimeoutProvider;
import de.galrivio.sopas.scl.internal.ColaDeviceContext;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.scl.internal.IColaDeviceContext;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.Util;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.deviceapi.DeviceImpl;
import de.galrivio.sopas.scl.internal.devicedescription.SDDUploader;
import de.galrivio.sopas.scl.internal.devicedescription.StandardBlockDescription;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.ListenerSupport;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract base class of connections.
 * <p>
 * This class is not intended to be extended from clients. It's a framework base class.
 * 
 * @param <S> the settings holder type that is used by the implementation. This must be castable from
 *        the Settings type that can be also used by the interface.
 */
public abstract class Connection<S extends Settings> implements IColaConnection {

	/** Busy wait before accessing a device (in nano seconds). */
	private static final int BUSY_WAIT_IN_NANOS = 3 * 1000000;
	/** Logger. */
	private static final Logger LOG = Logger.getLogger(Connection.class.getName());

	/** Busy timeout for the connect. */
	private static final String BUSY_TIMEOUT = "1000";

	/** Settings. */
	private final S m_settings;
	/** Evaluate conditions. */
	private final boolean m_evaluateConditions;
	/** Fire value-change on order > ResultOfOrder. */
	private final boolean m_fireValueChange;
	/** Source and container for device descriptions. */
	protected final DescriptionProvider m_descriptionProvider;
	/** Observers of the raw communication, see {@link #addCommunicationObserver(ICommunicationObserver)}. */
	protected final Set<ICommunicationObserver> m_listeners = new HashSet<ICommunicationObserver>();
	/** Collects the statistics of this connection. */
	private final ConnectionStatistics.Builder m_statisticsBuilder;
	/** LockManager for half-duplex mode. */
	protected final ILockManager m_halfDuplexLockManager;
	/** Registered devices. */
	protected final Set<AbstractDeviceImpl> m_registeredDevices;
	/** Available MessageQueues */
	protected final Map<AbstractDeviceImpl, MessageQueue> m_msgQueues;
	/** Worker threads for asynchronous polling. */
	protected final Map<AbstractDeviceImpl, AsyncPollingWorker> m_asyncPollingWorkers;
	/** Connection observer. */
	protected ConnectionObserver m_connectionObserver;
	/** Connection interceptor. */
	protected ConnectionInterceptor m_connectionInterceptor;
	/** State changed listener support. */
	private final StateChangedListenerSupport m_stateChangedListener;
	/** Timeout provider. */
	protected TimeoutProvider m_timeoutProvider;
	/** Cache factory. */
	protected CacheFactory m_cacheFactory;
	/** Order factory. */
	protected IOrderFactory m_orderFactory;
	/** Current state. */
	private State m_state;

	{
		// initialize members
		m_connectionObserver = null;
		m_timeoutProvider = null;
		m_cacheFactory = null;
		m_stateChangedListener = new StateChangedListenerSupport();
		// Shared by every transaction pool built in connectDevice0.
		m_orderFactory = new OrderFactory();
		// starting state is offline
		m_state = State.OFFLINE;
	}

	/**
	 * Creates a connection.
	 * 
	 * @param settings the settings holder
	 * @param descriptionProvider source for device descriptions
	 * @param evaluateConditions evaluate conditions flag
	 * @param fireValueChange fire value-change on order > ResultOfOrder flag
	 */
	protected Connection(S settings, DescriptionProvider descriptionProvider, boolean evaluateConditions,
	        boolean fireValueChange) {
		m_settings = settings;
		m_descriptionProvider = descriptionProvider;
		m_evaluateConditions = evaluateConditions;
		m_fireValueChange = fireValueChange;
		// One lock manager per connection, shared by all devices in half-duplex mode.
		m_halfDuplexLockManager = new LockManager();
		// Synchronized views make each single add, get, put or remove atomic.
		m_registeredDevices = Collections.synchronizedSet(new HashSet<AbstractDeviceImpl>());
		m_msgQueues = Collections.synchronizedMap(new HashMap<AbstractDeviceImpl, MessageQueue>());
		m_asyncPollingWorkers = Collections.synchronizedMap(new HashMap<AbstractDeviceImpl, AsyncPollingWorker>());
		m_statisticsBuilder = new ConnectionStatistics.Builder(settings);
		addStateChangedListener(m_statisticsBuilder.getConnectionStateListener());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final List<IDeviceInfo> listDevices() throws IOException {
		return listDevices(true);
	}

	@Override
	public final List<IDeviceInfo> listDevices(boolean recursive) throws IOException {
		return listDevices(Collections.<Integer>emptyList(), recursive);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final List<IDeviceInfo> listDevices(List<Integer> hubAddress) throws IOException {
		return listDevices(hubAddress, true);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final List<IDeviceInfo> listDevices(List<Integer> hubAddress, boolean recursive) throws IOException {
		ArrayList<IDeviceInfo> l_result = new ArrayList<IDeviceInfo>();
		listDevices(l_result, hubAddress, recursive);
		// The depth-first order of the walk is replaced by the order of DeviceInfoComparator.
		Collections.sort(l_result, new DeviceInfoComparator());
		return l_result;
	}

	@Override
	public List<IDeviceInfo> listDevices(List<Integer> hubAddress, boolean recursive, IDADevice rootDevice) throws
	        IOException {
		ArrayList<IDeviceInfo> l_result = new ArrayList<IDeviceInfo>();
		listDevices(l_result, hubAddress, recursive, rootDevice);
		Collections.sort(l_result, new DeviceInfoComparator());
		return l_result;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setEventPollingEnabled(IDADevice device, int period) {
		if (!(device instanceof AbstractDeviceImpl)) {
			throw new IllegalArgumentException("Device not supported.");
		}
		AbstractDeviceImpl l_device = (AbstractDeviceImpl)device;
		// A device keeps its first worker. A second call with another period is ignored until
		// polling is disabled.
		if (!m_asyncPollingWorkers.containsKey(l_device)) {
			AsyncPollingWorker l_worker = new AsyncPollingWorker(period, l_device, l_device.getContext());
			m_asyncPollingWorkers.put(l_device, l_worker);
			// start the polling if the connection is already established
			if (getState() == State.ONLINE) {
				// The worker is started here only while online; otherwise connectDevice0 starts it
				// when the device is connected. The observer is told only in this branch.
				l_worker.start();
				if (m_connectionObserver != null) {
					List<Integer> l_hubAddress = Util.fromHubAddress(((IColaDeviceContext)l_device.getContext()).getHubAddress());
					m_connectionObserver.reportAsyncPollingEnabled(l_hubAddress, period);
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setEventPollingDisabled(IDADevice device) {
		if (!(device instanceof AbstractDeviceImpl)) {
			throw new IllegalArgumentException("Device not supported.");
		}
		AbstractDeviceImpl l_device = (AbstractDeviceImpl)device;
		// The worker is dropped from the map in any state, but it is stopped and reported only
		// while the connection is online.
		AsyncPollingWorker l_worker = m_asyncPollingWorkers.remove(l_device);
		if (l_worker != null && getState() == State.ONLINE) {
			l_worker.stop();
			if (m_connectionObserver != null) {
				List<Integer> l_hubAddress = Util.fromHubAddress(((IColaDeviceContext)l_device.getContext()).getHubAddress());
				m_connectionObserver.reportAsyncPollingDisabled(l_hubAddress, Collections.emptyList());
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final ConnectionObserver getConnectionObserver() {
		return m_connectionObserver;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final ConnectionInterceptor getConnectionInterceptor() {
		return m_connectionInterceptor;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setConnectionObserver(ConnectionObserver connectionObserver) {
		// The old observer is detached before the new one is attached. Every registered device
		// context gets the new value, including null.
		if (m_connectionObserver != null)
			m_connectionObserver.setConnection(null);
		m_connectionObserver = connectionObserver;
		if (m_connectionObserver != null)
			m_connectionObserver.setConnection(this);
		for (AbstractDeviceImpl l_device : m_registeredDevices)
			l_device.getContext().setConnectionObserver(connectionObserver);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final void setConnectionInterceptor(ConnectionInterceptor connectionInterceptor) {
		m_connectionInterceptor = connectionInterceptor;
		for (AbstractDeviceImpl l_device : m_registeredDevices)
			l_device.getContext().setConnectionInterceptor(connectionInterceptor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setTimeoutProvider(TimeoutProvider timeoutProvider) {
		m_timeoutProvider = timeoutProvider;
		for (AbstractDeviceImpl l_device : m_registeredDevices)
			l_device.getContext().setTimeoutProvider(timeoutProvider);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setCacheFactory(final CacheFactory cacheFactory) {
		m_cacheFactory = cacheFactory;
		for (AbstractDeviceImpl l_device : m_registeredDevices) {
			l_device.getContext().setCacheFactory(m_cacheFactory);
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDADevice getRootDevice() throws IOException {
		return getDevice(Collections.<Integer>emptyList());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final State getState() {
		return m_state;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDADevice getDevice(List<Integer> hubAddress) throws IOException {
		HubAddress l_hubAddress = toHubAddress(hubAddress);
		return getDevice(l_hubAddress);
	}

	/**
	 * Gets a device from this connection.
	 * 
	 * @param hubAddress hub address of requested device
	 * @return requested device
	 * @throws IOException when device is not available
	 */
	public IDADevice getDevice(HubAddress hubAddress) throws IOException {
		// check if device is already registered
		for (AbstractDeviceImpl l_device : m_registeredDevices) {
			// A device already registered for this hub address is returned without any device
			// traffic.
			if (((IColaDeviceContext)l_device.getContext()).getHubAddress().equals(hubAddress))
				return l_device;
		}
		// read the device info of the device to be created
		IDeviceInfo l_deviceInfo = getDeviceInfo(hubAddress);

		// create static device
		AbstractDeviceImpl l_staticDevice = createDevice(hubAddress, getStandardBlockDescription(), l_deviceInfo, true);
		// short busy wait before accessing the device
		long s = System.nanoTime();
		// Spins for BUSY_WAIT_IN_NANOS, i.e. 3 * 1000000 ns = 3 ms, keeping the thread busy rather
		// than sleeping. Comparing the nanoTime difference keeps the check correct even if the
		// counter wraps.
		while ((System.nanoTime() - s) < BUSY_WAIT_IN_NANOS)
			;
		// connect to the device
		AbstractDeviceImpl l_device;
		try {
			connectDevice(l_staticDevice);

			// read the device description
			IDeviceDescription l_description = m_descriptionProvider.getDescription(l_deviceInfo, new SDDUploader(l_staticDevice));

			// create the correct device and register it
			l_device = createDevice(hubAddress, l_description, l_deviceInfo);
			// The real device is registered before the finally block disconnects the static probe
			// device. The registered set is then not empty, so disconnectDevice does not also shut
			// down the whole connection. If anything above fails, the set may still be empty, and
			// the probe's disconnect then calls disconnect().
			m_registeredDevices.add(l_device);
		} finally {
			disconnectDevice(l_staticDevice);
		}
		// connect the device if necessary
		if (getState() == State.ONLINE) {
			// When the connection is offline, the device stays registered but unconnected.
			// startRefresh starts refresh for every registered device, not only this one.
			connectDevice(l_device);
			startRefresh();
		}

		return l_device;
	}

	/**
	 * Creates a device of this connection.
	 * 
	 * @param hubAddress hub address of requested device
	 * @param description matching description for the device
	 * @param deviceInfo device info of the device, may be <code>null</code>
	 * @return the created device
	 */
	protected DeviceImpl createDevice(HubAddress hubAddress, IDeviceDescription description, IDeviceInfo deviceInfo) {
		return createDevice(hubAddress, description, deviceInfo, false);
	}

	/**
	 * Creates a device of this connection.
	 * 
	 * @param hubAddress hub address of requested device
	 * @param description matching description for the device
	 * @param deviceInfo device info of the device, may be <code>null</code>
	 * @param isStandardBlockDevice whether the description is the standard block one
	 * @return the created device
	 */
	protected DeviceImpl createDevice(HubAddress hubAddress, IDeviceDescription description, IDeviceInfo deviceInfo,
	        boolean isStandardBlockDevice) {
		ISerializer l_serializer = new Serializer(createTransformer());
		INodeFactory l_nodeFactory = new NodeFactory();
		// deviceInfo is null for probe devices built from the standard block description.
		IDeviceContext l_context = new ColaDeviceContext(description, deviceInfo, l_serializer, this, l_nodeFactory, hubAddress,
		        getEvaluateConditions(), getFireValueChangeOnRead(), isStandardBlockDevice);
		// Copies the connection-wide observer, timeout provider and cache factory into each new
		// context, so devices created later match what the setters pushed to existing ones.
		l_context.setConnectionObserver(m_connectionObserver);
		l_context.setTimeoutProvider(m_timeoutProvider);
		l_context.setCacheFactory(m_cacheFactory);
		return new DeviceImpl(l_context);
	}

	@Override
	public abstract void connectDevice(IDADevice device) throws IOException;

	/**
	 * Sub classes should call this method after they have created the napi4 translator
	 * 
	 * @param device the device
	 * @param napi4Translator the napi4Translator
	 */
	protected void connectDevice0(AbstractDeviceImpl device, Napi4TranslatorBase napi4Translator) {
		MessageQueue l_messageQueue = new MessageQueue(napi4Translator);
		// The queue is started and stored before the transaction pool that wraps it is set on the
		// context.
		l_messageQueue.start();
		m_msgQueues.put(device, l_messageQueue);

		ILockManager l_lockManager = null;
		switch (getSettings().toColaVariant().getDuplexMode())
		{
			case FULL_DUPLEX:
				l_lockManager = new LockManager();
				break;
			case HALF_DUPLEX:
				// In half-duplex mode all devices of this connection share one lock manager, so
				// their transactions contend for the same locks. In full-duplex mode each device
				// gets its own.
				l_lockManager = m_halfDuplexLockManager;
				break;
			default:
				// Only the two duplex modes are supported.
				throw new IllegalStateException();
		}
		ITransactionPool l_transactionPool = new TransactionPool(m_orderFactory,
		        l_lockManager,
		        l_messageQueue,
		        device.getAccessModehelper());
		device.getContext().setTransactionPool(l_transactionPool);

		// A worker enabled while the device was not connected starts here.
		AsyncPollingWorker l_asyncPollingWorker = m_asyncPollingWorkers.get(device);
		if (l_asyncPollingWorker != null) {
			l_asyncPollingWorker.start();
		}
	}

	@Override
	public void disconnectDevice(IDADevice device) {
		if (!(device instanceof AbstractDeviceImpl)) {
			throw new IllegalArgumentException("Device must be a DeviceImpl");
		}
		AbstractDeviceImpl l_device = (AbstractDeviceImpl)device;
		disconnectDeviceWithoutDeregister(l_device);
		getRegisteredDevices().remove(l_device);

		// check if this connection has to be disconnected
		if (getRegisteredDevices().isEmpty()) {
			try {
				LOG.fine("No registered devices found. Disconnecting the complete connection");
				// Removing the last registered device closes the connection. A failure there is
				// only logged, so callers of disconnectDevice never see it.
				disconnect();
			} catch (IOException e) {
				LOG.severe("Problems disconnecting the complete connection: " + e.getMessage());
			}
		}
	}

	/**
	 * Subclasses have to delete the connection itself.
	 * 
	 * @param device the device
	 */
	protected void disconnectDeviceWithoutDeregister(final AbstractDeviceImpl device) {
		AsyncPollingWorker l_asyncPollingWorker = m_asyncPollingWorkers.get(device);
		if (l_asyncPollingWorker != null) {
			// Polling is halted before the context loses its transaction pool and the message
			// queue is stopped. The worker stays in m_asyncPollingWorkers, so the next
			// connectDevice0 for this device starts it again.
			l_asyncPollingWorker.stop();
		}

		device.getContext().setTransactionPool(null);

		MessageQueue l_queue = m_msgQueues.get(device);
		if (l_queue != null) {
			l_queue.stop();
			m_msgQueues.remove(device);
		}
	}

	/**
	 * Gets the settings holder.
	 * 
	 * @return the settings
	 */
	public final S getSettings() {
		return m_settings;
	}

	/**
	 * Connections that carry raw data report it to the observers; the others only keep them.
	 */
	@Override
	public synchronized void addCommunicationObserver(ICommunicationObserver observer) {
		m_listeners.add(observer);
	}

	@Override
	public synchronized boolean removeCommunicationObserver(ICommunicationObserver observer) {
		return m_listeners.remove(observer);
	}

	/**
	 * Only connections that carry raw data can send it.
	 */
	@Override
	public void sendRawData(ByteBuffer data) throws IOException {
		throw new IOException("Raw data can't be sent over a " + getClass().getSimpleName());
	}

	@Override
	public String createDisplayInfo() {
		return getSettings().getDisplayableValue();
	}

	/**
	 * Gets the builder that collects the statistics of this connection; subclasses register its
	 * listeners on their packet and telegram connections.
	 * 
	 * @return the builder
	 */
	protected final ConnectionStatistics.Builder getStatisticsBuilder() {
		return m_statisticsBuilder;
	}

	@Override
	public IConnectionStatistics getStatistics() {
		return m_statisticsBuilder.build(Collections.<IDeviceStatistics>emptyList());
	}

	@Override
	public IConnectionStatistics getAndResetStatistics() {
		synchronized (m_statisticsBuilder) {
			IConnectionStatistics l_statistics = getStatistics();
			resetStatistics();
			return l_statistics;
		}
	}

	@Override
	public void resetStatistics() {
		m_statisticsBuilder.reset();
	}

	/**
	 * Only devices that offer the CoLa 2 security enhancements themselves support them.
	 */
	@Override
	public boolean isCola2SecurityEnhancementsSupported(IDADevice device) {
		return (device instanceof DADevice) && ((DADevice)device).isCola2SecurityEnhancementsSupported();
	}

	@Override
	public ICola2SecurityEnhancements getCola2SecurityEnhancements(IDADevice device) {
		return isCola2SecurityEnhancementsSupported(device) ? ((DADevice)device).getCola2SecurityEnhancements() : null;
	}

	/**
	 * Gets the evaluate conditions flag.
	 * 
	 * @return the value
	 */
	protected final boolean getEvaluateConditions() {
		return m_evaluateConditions;
	}

	/**
	 * Gets the fire value-change on order > ResultOfOrder flag.
	 * 
	 * @return the value
	 */
	protected final boolean getFireValueChangeOnRead() {
		return m_fireValueChange;
	}

	/**
	 * Sets the new state.
	 * 
	 * @param newState new state
	 */
	protected final void setState(State newState) {
		State l_oldState = m_state;
		m_state = newState;
		// The observer is told before the listeners, and both see the new state already stored in
		// m_state.
		if (m_connectionObserver != null)
			m_connectionObserver.reportStateChanged(newState);
		m_stateChangedListener.stateChanged(l_oldState, newState);
	}

	/**
	 * Starts refresh threads for all open devices.
	 */
	protected final void startRefresh() throws IOException {
		for (AbstractDeviceImpl l_device : m_registeredDevices) {
			try {
				// The first DAException ends the loop. Devices after it are not started, and the
				// error surfaces as an IOException.
				l_device.getContext().getRefreshController().start();
			} catch (DAException e) {
				throw new IOException(e);
			}
		}
	}

	/**
	 * Stops refresh threads for all open devices.
	 */
	protected final void stopRefresh() throws IOException {
		for (AbstractDeviceImpl l_device : m_registeredDevices) {
			try {
				l_device.getContext().getRefreshController().stop();
			} catch (DAException e) {
				throw new IOException(e);
			}
		}
	}

	/**
	 * Creates the correct implementation of the byte transformer.
	 * 
	 * @return a transformer
	 */
	protected abstract IByteArrayTransformer createTransformer();

	/**
	 * Creates the connect info for the io of this device.
	 * 
	 * @return fully initialized connect info
	 */
	protected ConnectInfo createConnectInfo() {
		HashMap<String, String> l_ret = new HashMap<String, String>();
		switch (getSettings().toColaVariant().getDuplexMode())
		{
			case FULL_DUPLEX:
				l_ret.put("DUPLEX_MODE", DuplexMode.FULL.getName());
				break;
			case HALF_DUPLEX:
				l_ret.put("DUPLEX_MODE", DuplexMode.HALF.getName());
				// The busy timeout is sent only in half-duplex mode, as the string "1000".
				l_ret.put("BUSY_TIMEOUT", BUSY_TIMEOUT);
				break;
			default:
				// Any duplex mode other than the two above is rejected.
				throw new IllegalArgumentException();
		}
		return new ConnectInfo(l_ret);
	}

	/**
	 * Gets the registered devices.
	 * 
	 * @return the registered devices
	 */
	protected final Collection<AbstractDeviceImpl> getRegisteredDevices() {
		return m_registeredDevices;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDeviceInfo getDeviceInfo(HubAddress hubAddress) throws IOException {
		// create static device
		AbstractDeviceImpl l_device = createDevice(hubAddress, getStandardBlockDescription(), (IDeviceInfo)null, true);
		try {
			connectDevice(l_device);
			return new DeviceInfoReader().readDeviceInfo(l_device, hubAddress);
		} finally {
			// The probe device was never registered, so removing it changes nothing. But when no
			// device is registered at all, this call also disconnects the whole connection, so a
			// lookup made before any device exists ends with disconnect().
			disconnectDevice(l_device);
		}
	}

	/**
	 * Gets the standard block description for this connection.
	 * 
	 * @return the standard block description
	 */
	protected IDeviceDescription getStandardBlockDescription() {
		return StandardBlockDescription.getInstance();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDeviceInfo getDeviceInfo(IDADevice device, HubAddress hubAddress) throws IOException {
		// Throws ClassCastException for devices not derived from AbstractDeviceImpl. The given
		// device is used as is and is neither connected nor disconnected here.
		AbstractDeviceImpl l_device = (AbstractDeviceImpl)device;
		DeviceInfoReader l_reader = new DeviceInfoReader();
		IDeviceInfo l_deviceInfo = l_reader.readDeviceInfo(l_device, hubAddress);
		return l_deviceInfo;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IDeviceInfo getDeviceInfo(IDADevice device) {
		// Devices of other implementations yield null instead of an exception.
		if (!(device instanceof AbstractDeviceImpl)) {
			return null;
		} else {
			AbstractDeviceImpl l_device = (AbstractDeviceImpl)device;
			// Returns what the context holds; no device is contacted.
			return l_device.getContext().getDeviceInfo();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public final DeviceIdent checkConnection(HubAddress hubAddress) throws IOException {
		// remove listeners from device to avoid disturbing the listener
		ConnectionInterceptor l_connectionInterceptor = getConnectionInterceptor();
		ConnectionObserver l_connectionObserver = getConnectionObserver();
		// create static device
		AbstractDeviceImpl l_device = createDevice(hubAddress, getStandardBlockDescription(), (IDeviceInfo)null, true);
		try {
			connectDevice(l_device);
			// Observer and interceptor are cleared only after connectDevice, so the connect itself
			// is still reported and only the DeviceIdent read is not. Clearing them also clears
			// them on every registered device until the finally block restores the saved values.
			setConnectionInterceptor(null);
			setConnectionObserver(null);
			IDANode l_read = l_device.getVariable("DeviceIdent").read();
			return new DeviceIdent(l_read.getChild("Name").getString(), l_read.getChild("Version").getString());
		} catch (DAInvalidTypeException e) {
			throw new IOException(e);
		} catch (DAInvalidPathException e) {
			throw new IOException(e);
		} catch (DAException e) {
			throw new IOException(e);
		} finally {
			// The probe is disconnected before observer and interceptor are restored. The restore
			// also runs when connectDevice failed before they were cleared, and then simply sets
			// the same values again.
			disconnectDevice(l_device);
			setConnectionInterceptor(l_connectionInterceptor);
			setConnectionObserver(l_connectionObserver);
		}
	}

	/**
	 * Sets the given device on-line/off-line.
	 * 
	 * @param hubAddress The hub address.
	 * @param isOnline whether the device should be set online (true) or off-line (false).
	 */
	public final void setDeviceOnline(final List<Integer> hubAddress, final boolean isOnline) {
		HubAddress l_hubAddress = toHubAddress(hubAddress);
		// check against all registered devices
		for (AbstractDeviceImpl l_device : m_registeredDevices) {
			// compare registered device hub address with provided hub address
			if (((IColaDeviceContext)l_device.getContext()).getHubAddress().equals(l_hubAddress)) {
				// is the state equal to the wanted state?
				if (l_device.isOnline() != isOnline) {
					// set device to the wanted state
					l_device.setOnlineState(isOnline);
					// if it belongs to an async polling worker manage it: stop/start
					// check if the device is in collection
					if (m_asyncPollingWorkers.containsKey(l_device)) {
						AsyncPollingWorker l_asyncPollingWorker = m_asyncPollingWorkers.get(l_device);
						if (isOnline) {
							// activation
							l_asyncPollingWorker.start();
							LOG.log(Level.INFO, "AsyncPollingWorker was suspended, was now reactivated");
						} else {
							// deactivation
							l_asyncPollingWorker.stop();
							LOG.log(Level.INFO, "AsyncPollingWorker was active, is now suspended");
						}
					}
				}
				// device was already at the state as wanted: do nothing
				else {
					// If the state is unchanged, this only logs and leaves the polling worker as
					// it is.
					LOG.log(Level.INFO, "The online state of the device: " + l_device.toString() + " was already " + isOnline + ", nothing changed,");
				}
				// Only the first device with this hub address is handled.
				return;
			}
		}
		// if there was no device by the given hub address registered then exception
		throw new IllegalArgumentException("No device with hubaddress " + l_hubAddress + " found. Is it registered already?");
	}

	/**
	 * Sets the given device on-line/off-line.
	 * 
	 * @param device the device to be set online or offline
	 * @param isOnline whether the device should be set online (true) or off-line (false).
	 */
	public final void setDeviceOnline(final IDADevice device, final boolean isOnline) {
		// check against all registered devices
		for (AbstractDeviceImpl l_device : m_registeredDevices) {
			// compare registered device with provided device
			if (l_device.equals(device)) {
				// is the state equal to the wanted state?
				if (l_device.isOnline() != isOnline) {
					// set device state
					l_device.setOnlineState(isOnline);
					// The worker map is looked up with the caller's device, which matched a
					// registered one by equals.
					if (m_asyncPollingWorkers.containsKey(device)) {
						if (isOnline) {
							// activation
							m_asyncPollingWorkers.get(device).start();
							LOG.log(Level.INFO, "AsyncPollingWorker was suspended, was now reactivated");
						} else {
							// deactivation
							m_asyncPollingWorkers.get(device).stop();
							LOG.log(Level.INFO, "AsyncPollingWorker was active, is now suspended");
						}
					}
				}
				// device was already at the state as wanted: do nothing
				else {
					LOG.log(Level.INFO, "The online state of the device: " + l_device.toString() + " was already " + isOnline + ", nothing changed,");
				}
				return;
			}
		}
		// if there was no registered device equal to the given device then exception
		throw new IllegalArgumentException("No device " + device + " in internal map found. Is it registered already?");
	}

	/**
	 * Recursively looks through the whole hub-tree and returns all devices that are attached to
	 * to this connection. (at least the root device)
	 * 
	 * @param result to add the devices with information
	 * @param hubAddress to check
	 * @param recursive if all devices shall be collected, if false only the device on the given
	 *        hubAddress
	 * @throws IOException
	 */
	private void listDevices(List<IDeviceInfo> result, List<Integer> hubAddress, boolean recursive) throws IOException {
		try {
			// short busy wait before accessing the device
			long s = System.nanoTime();
			while ((System.nanoTime() - s) < BUSY_WAIT_IN_NANOS)
				;

			IDeviceInfo l_standardBlock = getDeviceInfo(toHubAddress(hubAddress));
			result.add(l_standardBlock);
			if (recursive) {
				// Depth-first walk: a root [] with sub-devices 1 and 2, where [1] has sub-device
				// 3, adds [], [1], [1,3], [2] in that order.
				for (int subDevice : l_standardBlock.getSubDevices()) {
					List<Integer> l_subAddress = new ArrayList<Integer>(hubAddress);
					l_subAddress.add(subDevice);
					listDevices(result, l_subAddress, recursive);
				}
			}
		} catch (IOException e) {
			// A device whose standard block cannot be read is logged and skipped together with its
			// whole subtree. Siblings are still listed, so the result can be partial and this
			// method never throws.
			LOG.log(Level.WARNING, "Can't read standard block for device " + hubAddress);
		}
	}

	/**
	 * List all devices using the {@link IDADevice} given as root device
	 * 
	 * @param result
	 * @param hubAddress
	 * @param recursive
	 * @param rootDevice the {@link IDADevice} to use as root device
	 */
	private void listDevices(List<IDeviceInfo> result, List<Integer> hubAddress, boolean recursive, IDADevice rootDevice) {
		try {
			// short busy wait before accessing the device
			long s = System.nanoTime();
			while ((System.nanoTime() - s) < BUSY_WAIT_IN_NANOS)
				;

			IDeviceInfo l_standardBlock = getDeviceInfo(rootDevice, toHubAddress(hubAddress));
			result.add(l_standardBlock);
			if (recursive) {
				for (int subDevice : l_standardBlock.getSubDevices()) {
					List<Integer> l_subAddress = new ArrayList<Integer>(hubAddress);
					l_subAddress.add(subDevice);
					// Only the top level uses rootDevice. Sub-devices are probed through the
					// three-argument variant, each with a fresh static device.
					listDevices(result, l_subAddress, recursive);
				}
			}
		} catch (IOException e) {
			LOG.log(Level.WARNING, "Can't read standard block for device " + hubAddress);
		}

	}

	/**
	 * Converts list of integers to a hub address.
	 * 
	 * @param list list
	 * @return hub address
	 */
	protected static final HubAddress toHubAddress(List<Integer> list) {
		if (list.isEmpty())
			return HubAddress.ROOT_ADDRESS;
		int[] l_elements = new int[list.size()];
		for (int i = 0; i < l_elements.length; i++) {
			l_elements[i] = list.get(i);
		}
		// A non-empty list such as [1, 3] becomes HubAddress.create(0, {1, 3}). An empty list maps
		// to ROOT_ADDRESS, and a null list or null element throws NullPointerException.
		return HubAddress.create(0, l_elements);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addStateChangedListener(IConnectionStateListener listener) {
		m_stateChangedListener.addListener(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeStateChangedListener(IConnectionStateListener listener) {
		m_stateChangedListener.removeListener(listener);
	}

	/**
	 * Implementation to support connection state listeners.
	 */
	private final class StateChangedListenerSupport extends ListenerSupport<IConnectionStateListener> {

		/**
		 * Calls all referenced state changed listeners.
		 * 
		 * @param oldState old state
		 * @param newState new state
		 */
		public void stateChanged(State oldState, State newState) {
			Object[] l_listenerArray;
			// The listener array is copied under the lock and the listeners are called outside it.
			// This lets a listener add or remove listeners during the callback.
			synchronized (this) {
				l_listenerArray = getListenerArray();
			}
			for (Object l_listener : l_listenerArray) {
				((IConnectionStateListener)l_listener).connectionStateChanged(oldState, newState);
			}
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isCola2Connection() {
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isColaConnection() {
		return true;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ICola2Connection toCola2Connection() {
		// Null, consistent with isCola2Connection() returning false.
		return null;
	}

	@Override
	public IColaConnection toColaConnection() {
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() + "[" + m_settings + "]";
	}
}
