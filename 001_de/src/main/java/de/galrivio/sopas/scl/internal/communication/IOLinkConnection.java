/*
 * Manages one IO-Link link. It opens and closes the wrapped IIoLinkConnection and moves the
 * connection state through GOING_ONLINE/ONLINE and GOING_OFFLINE/OFFLINE. For each connected
 * device it builds a napi server, a translator, a message queue and a transaction pool, so device
 * requests pass from the device context through the queue to the server. The root device is built
 * in two stages: a temporary device with the standard block description reads the device info and
 * uploads the full description, is then disconnected, and the real device is built from that
 * description. Only the root hub address is accepted. Communication observers share one forwarding
 * listener, which is registered on the link while the observer set is non-empty.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.iolink.communication.IIoLinkCommunicationListener;
import de.galrivio.iolink.communication.IIoLinkConnection;
import de.galrivio.iolink.communication.IoLinkError;
import de.galrivio.iolink.communication.TmgBoxConnection;
import de.galrivio.sopas.communication.sync.napi4.IErrorListener;
import de.galrivio.sopas.communication.sync.napi4.Napi4Translator;
import de.galrivio.sopas.communication.sync.napi4.Napi4TranslatorBase;
import de.galrivio.sopas.communication.sync.order.MessageQueue;
import de.galrivio.sopas.communication.sync.order.OrderFactory;
import de.galrivio.sopas.communication.sync.transaction.ILockManager;
import de.galrivio.sopas.communication.sync.transaction.ITransactionPool;
import de.galrivio.sopas.communication.sync.transaction.LockManager;
import de.galrivio.sopas.communication.sync.transaction.TransactionPool;
import de.galrivio.sopas.device.api.DAException;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.device.api.IDANode;
import de.galrivio.sopas.device.api.IDAVariable;
import de.galrivio.sopas.scl.CacheFactory;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.ICommLogListener;
import de.galrivio.sopas.scl.ICommunicationObserver;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.IOLinkDescriptionProvider;
import de.galrivio.sopas.scl.TimeoutProvider;
import de.galrivio.sopas.scl.internal.ColaDeviceContext;
import de.galrivio.sopas.scl.internal.IColaDeviceContext;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.deviceapi.DeviceImpl;
import de.galrivio.sopas.scl.internal.devicedescription.SDDUploader;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ContentType;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

public class IOLinkConnection<S extends IOLinkSettings> extends Connection<S> {

	private static final Logger LOG = Logger.getLogger(IOLinkConnection.class.getName());

	/**
	 * The wrapped link. connect opens it and disconnect closes it; when it is a TmgBoxConnection
	 * it is also opened and closed per device.
	 */
	IIoLinkConnection m_internalIolinkConnection;
	/**
	 * Single forwarding listener that fans data out to every entry in m_listeners; it is non-null
	 * only while registered on the link.
	 */
	IIoLinkCommunicationListener m_ioLinkCommunicationListener;

	State m_state = IConnection.State.OFFLINE;
	IDADevice m_device;

	/**
	 * Replaced by every connectDevice call and null before the first one, so the direct-parameter
	 * getters and disconnectDevice need connectDevice to have run.
	 */
	private IOLinkNapiServer m_napi4Server;

	/**
	 * A HashSet, so adding the same observer twice keeps only one entry.
	 */
	private Set<ICommunicationObserver> m_listeners;

	/**
	 * The link is only stored here and is opened later by connect; the new OrderFactory is shared
	 * by the transaction pools of all devices connected afterwards.
	 */
	public IOLinkConnection(DescriptionProvider descriptionProvider, IIoLinkConnection iLink, S settings, boolean evaluateConditions,
			boolean fireValueChangeOnRead) {
		super(settings, descriptionProvider, evaluateConditions, fireValueChangeOnRead);
		m_internalIolinkConnection = iLink;
		m_orderFactory = new OrderFactory();
		m_listeners = new HashSet<ICommunicationObserver>();
	}

	/**
	 * Returns the raw direct Parameters that are relevant for the IOLink connection
	 * 
	 * @return {@link de.galrivio.sopas.utils.ByteBuffer}
	 * @throws IOException
	 */
	public ByteBuffer getDirectParametersPage1() throws IOException {
		// Both IoLinkError and InterruptedException from the server are wrapped in IOException, so
		// callers handle a single checked type.
		try {
			return m_napi4Server.getDirectParameters().getRawData();
		} catch (IoLinkError e) {
			throw new IOException(e);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Returns the raw direct Parameters that are relevant for the IOLink connection
	 *
	 * @return {@link de.galrivio.sopas.utils.ByteBuffer}
	 * @throws IOException
	 */
	public ByteBuffer getDirectParametersPage2() throws IOException {
		// Same path as page 1, but returns the second page of the raw direct-parameter data.
		try {
			return m_napi4Server.getDirectParameters().getRawDataPage2();
		} catch (IoLinkError e) {
			throw new IOException(e);
		} catch (InterruptedException e) {
			throw new IOException(e);
		}
	}

	/**
	 * The state becomes ONLINE only after the link is open and the statistics listener is
	 * attached. On IOException the link is closed, the state goes back to OFFLINE and the same
	 * exception is rethrown.
	 */
	@Override
	public void connect() throws IOException {
		try {
			setState(IConnection.State.GOING_ONLINE);
			m_internalIolinkConnection.open();
			m_internalIolinkConnection.addCommunicationListener(getStatisticsBuilder().getIOLinkComminicationListener());
			setState(IConnection.State.ONLINE);
		} catch (IOException e) {
			// Logs the message of the cause's cause when that two-level chain exists; otherwise
			// logs only the outer message.
			Throwable l_cause2 = e.getCause();
			if (l_cause2 != null) {
				Throwable l_cause = l_cause2.getCause();
				if (l_cause != null) {
					LOG.warning("IOExection occured in connect():" + e.getMessage() + ", cause: " + l_cause.getMessage());
				} else {
					LOG.warning("IOExection occured in connect():" + e.getMessage());
				}
			} else {
				LOG.warning("IOExection occured in connect():" + e.getMessage());
			}

			m_internalIolinkConnection.close();
			setState(IConnection.State.OFFLINE);
			throw e;
		}
	}

	public IIoLinkConnection getInternalIIOLinkConnection() {
		return m_internalIolinkConnection;
	}

	/**
	 * Tears everything down, reconnects, verifies the link, re-registers the given device and
	 * checks that its live DeviceIdent matches the stored info before restarting refresh. Any
	 * IOException on the way, including a name or version mismatch or an unreadable DeviceIdent,
	 * ends in a final disconnect and returns false; errors from that last disconnect are ignored.
	 */
	public boolean reconnect(final IDADevice device) {
		try {
			// disconnect connection.
			disconnect();

			// connect and check connection
			connect();
			try {
				m_internalIolinkConnection.checkConnection();
			} catch (final IOException ex) {
				disconnect();
				throw ex;
			}

			// register remembered devices
			connectDevice(device);
			// connectDevice does not register the device, and the earlier disconnect cleared the
			// registry, so the device is added back here.
			getRegisteredDevices().add((AbstractDeviceImpl)device);

			// check that the connected device has the expected ident. read DeviceIdent
			try {
				final IDAVariable l_deviceIdent = device.getVariable("DeviceIdent");
				final IDANode l_deviceIdentNode = l_deviceIdent.read();
				final String l_name = l_deviceIdentNode.getChild("Name").getString();
				final String l_version = l_deviceIdentNode.getChild("Version").getString();

				// getDeviceInfo(device) returns the info held in the device context, so the
				// freshly read name and version are compared with the remembered ones.
				if (!l_name.equals(getDeviceInfo(device).getDeviceIdent().getName())
						|| !l_version.equals(getDeviceInfo(device).getDeviceIdent().getVersion())) {
					disconnect();
					LOG.warning("Version/Name of the connected sensor is different to sensor from project. Did you connect a different IO-Link sensor?");
					throw new IOException("Version/Name of the connected sensor is different to sensor from project. Did you connect a different IO-Link sensor?");
				}
			} catch (final DAException ex) {
				disconnect();
				LOG.warning("Could not read DeviceIdent: " + ex.getMessage());
				throw new IOException("Could not read DeviceIdent", ex);
			}
			startRefresh();
			return true;
		} catch (final IOException ex) {
			try {
				disconnect();
			} catch (final IOException ex2) {
			}

			return false;
		}
	}

	/**
	 * Each device gets its own started message queue, lock manager and transaction pool, wired
	 * into its context. A polling worker is started only if one is already mapped to this device.
	 */
	@Override
	protected void connectDevice0(final AbstractDeviceImpl device, final Napi4TranslatorBase napi4Translator) {
		final MessageQueue l_messageQueue = new MessageQueue(napi4Translator);
		l_messageQueue.start();
		m_msgQueues.put(device, l_messageQueue);
		final ILockManager l_lockManager = new LockManager();
		final ITransactionPool l_transactionPool = new TransactionPool(m_orderFactory, l_lockManager, l_messageQueue,
				device.getAccessModehelper());
		device.getContext().setTransactionPool(l_transactionPool);
		final AsyncPollingWorker l_asyncPollingWorker = m_asyncPollingWorkers.get(device);
		if (l_asyncPollingWorker != null) {
			l_asyncPollingWorker.start();
		}
	}

	/**
	 * Because of the finally block the state always ends OFFLINE, even if stopping refresh or
	 * detaching a device throws. Devices are detached without deregistering inside the loop, and
	 * the registry is cleared only afterwards.
	 */
	@Override
	public void disconnect() throws IOException {
		setState(IConnection.State.GOING_OFFLINE);

		try {
			stopRefresh();

			for (AbstractDeviceImpl l_device : m_registeredDevices) {
				disconnectDeviceWithoutDeregister(l_device);
			}

			// Errors from removing the statistics listener or from closing the link are swallowed,
			// so the napi server is still disconnected and the registry still cleared.
			try {
				m_internalIolinkConnection.removeCommunicationListener(getStatisticsBuilder().getIOLinkComminicationListener());
				m_internalIolinkConnection.close();
			} catch (final IOException ex) {
			}

			if (m_napi4Server != null) {
				m_napi4Server.disconnect();
			}
			getRegisteredDevices().clear();
		} finally {
			setState(IConnection.State.OFFLINE);
		}
	}

	/**
	 * Returns the registered device at the root address if there is one. Otherwise it gets the
	 * device info, which may itself connect a temporary device. It then connects a temporary
	 * standard block device so SDDUploader can fetch the full description, and builds and
	 * registers the real device. The temporary device is disconnected in finally even when the
	 * upload fails.
	 */
	@Override
	public IDADevice getRootDevice() throws IOException {
		final HubAddress l_hubAddress = HubAddress.ROOT_ADDRESS;
		for (AbstractDeviceImpl l_device : m_registeredDevices) {
			// The cast relies on registered devices carrying an IColaDeviceContext, which the
			// local createDevice always builds.
			if (((IColaDeviceContext)l_device.getContext()).getHubAddress().equals(l_hubAddress)) {
				return l_device;
			}
		}

		IDeviceInfo l_deviceInfo = getDeviceInfo(l_hubAddress);

		final AbstractDeviceImpl l_staticDevice = createDevice(getStandardBlockDescription(), l_deviceInfo);
		DeviceImpl l_device;
		try {
			connectDevice(l_staticDevice);

			final IDeviceDescription l_description = m_descriptionProvider.getDescription(l_deviceInfo, new SDDUploader(l_staticDevice));
			l_device = createDevice(l_description, l_deviceInfo);
			getRegisteredDevices().add(l_device);
		} finally {
			// This also terminates the current napi server and removes the temporary device from
			// the registry, where it was never added.
			disconnectDevice(l_staticDevice);
		}

		// The real device is connected and refresh restarted only while the connection is ONLINE;
		// otherwise only a login provider is attached.
		if (getState() == State.ONLINE) {
			connectDevice(l_device);
			startRefresh();
		} else {
			// connectDevice sets the provider itself; until it runs, the provider keeps the napi
			// server that is current at this point.
			l_device.setLoginProvider(new IOLinkLoginProvider(l_device, m_napi4Server));
		}
		return l_device;
	}

	/**
	 * A null or empty hub address means the root device; any deeper address is rejected.
	 */
	@Override
	public IDADevice getDevice(final List<Integer> hubAddress) throws IOException {
		if ((hubAddress != null) && !hubAddress.isEmpty()) {
			throw new UnsupportedOperationException("HubDevices are not allowed in IOLink"); //$NON-NLS-1$
		}
		return getRootDevice();
	}

	/**
	 * Stored for devices that createDevice builds later, and pushed into every device that is
	 * already registered.
	 */
	@Override
	public void setTimeoutProvider(final TimeoutProvider timeoutProvider) {
		m_timeoutProvider = timeoutProvider;
		for (AbstractDeviceImpl l_device : m_registeredDevices) {
			l_device.getContext().setTimeoutProvider(timeoutProvider);
		}
	}

	/**
	 * Same pattern as setTimeoutProvider: kept for future devices and applied to the registered
	 * ones.
	 */
	@Override
	public void setCacheFactory(final CacheFactory cacheFactory) {
		this.m_cacheFactory = cacheFactory;
		for (AbstractDeviceImpl l_device : m_registeredDevices) {
			l_device.getContext().setCacheFactory(this.m_cacheFactory);
		}
	}

	private DeviceImpl createDevice(final IDeviceDescription description,
			final IDeviceInfo deviceInfo) {
		return createDevice(description, deviceInfo, false);
	}

	/**
	 * Each device gets its own serializer with a new IO-Link transformer and its own node factory.
	 * The context always sits at the root hub address and takes the observer, timeout provider and
	 * cache factory current at creation; later changes reach it only through the setters above.
	 */
	private DeviceImpl createDevice(final IDeviceDescription description,
			final IDeviceInfo deviceInfo, boolean isStandardBlockDevice) {
		final ISerializer l_serializer = new Serializer(createTransformer());
		final INodeFactory l_nodeFactory = new NodeFactory();
		final IDeviceContext l_context = new ColaDeviceContext(description, deviceInfo, l_serializer, this, l_nodeFactory,
				HubAddress.ROOT_ADDRESS, getEvaluateConditions(), getFireValueChangeOnRead(), isStandardBlockDevice);
		l_context.setConnectionObserver(m_connectionObserver);
		l_context.setTimeoutProvider(m_timeoutProvider);
		l_context.setCacheFactory(m_cacheFactory);
		final DeviceImpl l_device = new DeviceImpl(l_context);
		return l_device;
	}

	/**
	 * m_descriptionProvider must be an IOLinkDescriptionProvider, or the cast fails. The new
	 * server is connected to this connection and to the translator's client, translator errors go
	 * to the connection observer, and the device's queue and transaction pool are then set up. The
	 * device is not added to the registry here.
	 */
	@Override
	public void connectDevice(final IDADevice device) {
		if (!(device instanceof AbstractDeviceImpl)) {
			throw new IllegalArgumentException("Device must be a DeviceImpl"); //$NON-NLS-1$
		}

		final AbstractDeviceImpl l_device = (AbstractDeviceImpl)device;
		// Overwrites the previous server; login providers created earlier keep the server they
		// were given.
		m_napi4Server = new IOLinkNapiServer(createTransformer(), ((IOLinkDescriptionProvider)m_descriptionProvider).getMapping());
		final Napi4Translator l_napi4Translator = new Napi4Translator();
		l_napi4Translator.addErrorListener(new IErrorListener() {

			@Override
			public void reportError(final String message, final Throwable cause) {
				if (m_connectionObserver != null) {
					m_connectionObserver.reportError(new ArrayList<>(), message, cause);
				}
			}

		});
		l_napi4Translator.setServer(m_napi4Server);
		m_napi4Server.connect(this, l_napi4Translator.getClient());
		connectDevice0(l_device, l_napi4Translator);
		// The login provider is bound to the server created for this connection.
		l_device.setLoginProvider(new IOLinkLoginProvider(l_device, m_napi4Server));

		try {
			// Only a TmgBoxConnection link is opened per device; an open failure is reported to
			// the observer, not thrown.
			if (m_internalIolinkConnection instanceof TmgBoxConnection) {
				m_internalIolinkConnection.open();
			}
		} catch (IOException e) {
			if (m_connectionObserver != null) {
				m_connectionObserver.reportError(new ArrayList<>(), e.getMessage(), e);
			}
		}
	}

	/**
	 * Detaches the device, terminates the current napi server, closes a TmgBoxConnection link
	 * (logging any failure) and removes the device from the registry.
	 */
	@Override
	public void disconnectDevice(final IDADevice device) {
		if (!(device instanceof AbstractDeviceImpl)) {
			throw new IllegalArgumentException("Device must be a DeviceImpl"); //$NON-NLS-1$
		}

		final AbstractDeviceImpl l_device = (AbstractDeviceImpl)device;
		disconnectDeviceWithoutDeregister(l_device);

		m_napi4Server.terminate();

		try {
			if (m_internalIolinkConnection instanceof TmgBoxConnection) {
				m_internalIolinkConnection.close();
			}
		} catch (IOException e) {
			LOG.severe("Error closing the IOLink connection: " + e.getMessage());
		}

		getRegisteredDevices().remove(l_device);
	}

	/**
	 * Used both for device serializers and for napi servers; each call goes through a new
	 * TransformerFactory.
	 */
	@Override
	protected IByteArrayTransformer createTransformer() {
		return new TransformerFactory().createIOLinkTransformer();
	}

	@Override
	public void setListener(ICommLogListener listener) {
		//TODO implement CommLogListener for IOLink
	}

	/**
	 * Prefers the info of a registered device at that address. Otherwise a temporary standard
	 * block device is connected, DeviceInfoReader reads over it, and the device is disconnected in
	 * finally, even if reading fails.
	 */
	@Override
	public IDeviceInfo getDeviceInfo(final HubAddress hubAddress) throws IOException {
		final Collection<AbstractDeviceImpl> l_registeredDevices = getRegisteredDevices();
		for (AbstractDeviceImpl l_abstractDeviceImpl : l_registeredDevices) {
			if (l_abstractDeviceImpl.getContext().getHubAddress().equals(hubAddress)) {
				return l_abstractDeviceImpl.getContext().getDeviceInfo();
			}
		}

		final AbstractDeviceImpl l_device = createDevice(hubAddress, getStandardBlockDescription(), null);
		try {
			connectDevice(l_device);
			final IDeviceInfo l_deviceInfo = new DeviceInfoReader().readDeviceInfo(l_device, hubAddress);
			return l_deviceInfo;
		} finally {
			disconnectDevice(l_device);
		}
	}

	/**
	 * Reads fresh info over the given device, which must be an AbstractDeviceImpl or the cast
	 * fails.
	 */
	@Override
	public IDeviceInfo getDeviceInfo(final IDADevice device, final HubAddress hubAddress) throws IOException {
		final AbstractDeviceImpl l_device = (AbstractDeviceImpl)device;
		final IDeviceInfo l_deviceInfo = new DeviceInfoReader().readDeviceInfo(l_device, hubAddress);
		return l_deviceInfo;
	}

	/**
	 * Returns the info cached in the device context without any device traffic; returns null for
	 * other device types.
	 */
	@Override
	public IDeviceInfo getDeviceInfo(final IDADevice device) {
		if (device instanceof AbstractDeviceImpl) {
			return ((AbstractDeviceImpl)device).getContext().getDeviceInfo();
		}
		return null;
	}

	/**
	 * Only the first observer creates and registers the link listener; later ones just join the
	 * set.
	 */
	@Override
	public void addCommunicationObserver(final ICommunicationObserver observer) {
		m_listeners.add(observer);
		registerIoLinkCommunicationListener();

	}

	/**
	 * The null check keeps the link from getting a second forwarding listener when more observers
	 * are added.
	 */
	private void registerIoLinkCommunicationListener() {
		if (m_ioLinkCommunicationListener == null && !m_listeners.isEmpty()) {

			m_ioLinkCommunicationListener = new IIoLinkCommunicationListener() {
				@Override
				public void dataSent(final ContentType type, final ByteBuffer data) {
					// Iterates the live set, so observers added after registration also receive
					// data.
					for (final ICommunicationObserver l_listener : m_listeners) {
						l_listener.reportDataSent(type, data);
					}
				}

				@Override
				public void dataReceived(final ContentType type, final ByteBuffer data) {
					for (final ICommunicationObserver l_listener : m_listeners) {
						l_listener.reportDataReceived(type, data);
					}
				}
			};

			m_internalIolinkConnection.addCommunicationListener(m_ioLinkCommunicationListener);
		}
	}

	/**
	 * When the last observer is removed, the forwarding listener is taken off the link and reset
	 * to null, so a later add registers a new one.
	 */
	@Override
	public boolean removeCommunicationObserver(final ICommunicationObserver observer) {
		final boolean l_removeSucceded = m_listeners.remove(observer);
		if (m_listeners.isEmpty()) {
			m_internalIolinkConnection.removeCommunicationListener(m_ioLinkCommunicationListener);
			m_ioLinkCommunicationListener = null;
		}
		return l_removeSucceded;
	}

	@Override
	public void sendRawData(final ByteBuffer rawData) throws IOException {
		throw new UnsupportedOperationException("Sending raw for IOLinkConnections not supported!"); //$NON-NLS-1$
	}

	/**
	 * The display text comes directly from the IO-Link settings.
	 */
	@Override
	public String createDisplayInfo() {
		return ((IOLinkSettings)getSettings()).getDisplayableValue();
	}

	/**
	 * Passes the delay, in milliseconds, to the link's process-data polling.
	 */
	public void setPollDelay(int delayInMillis) {
		this.m_internalIolinkConnection.setProcessDataPollDelay(delayInMillis);
	}
}
