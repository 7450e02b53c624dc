package de.galrivio.sopas.scl.internal.communication;

import com.google.common.primitives.Ints;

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
import de.galrivio.sopas.device.api.ICola2SecurityEnhancements;
import de.galrivio.sopas.device.apiimpl.DADevice;
import de.galrivio.sopas.device.api.IDADevice;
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
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.TimeoutProvider;
import de.galrivio.sopas.scl.internal.Cola2DeviceContext;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.deviceapi.Cola2DeviceImpl;
import de.galrivio.sopas.scl.internal.devicedescription.StandardBlockDescription;
import de.galrivio.sopas.scl.internal.statistics.ConnectionStatistics;
import de.galrivio.sopas.serializer.nodes.INodeFactory;
import de.galrivio.sopas.serializer.nodes.ISerializer;
import de.galrivio.sopas.serializer.nodes.NodeFactory;
import de.galrivio.sopas.serializer.nodes.Serializer;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.utils.HubAddress;
import de.galrivio.sopas.utils.ListenerSupport;
import de.galrivio.sopas.utils.RemotePath;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <b>(Internal) Represents a connection to a Sick device.</b> <br>
 * This class was used to manage an open connection to a sick device using the
 * RPC channel
 * 
 * 
 */
public abstract class AbstractCola2Connection<S extends Settings> implements ICola2Connection {
  
  private final static Logger LOG =
      Logger.getLogger(Connection.class.getName());

  private final S m_settings;
  /** Desired behavior of evaluation of conditions */
  private final boolean m_evaluateConditions;
  /** Desired behavior of firing value changes */
  private final boolean m_fireValueChange;
  /** To generate DeviceDescription */
  protected final DescriptionProvider m_descriptionProvider;
  /**
   * Lock to ensure that only one half-duplex transaction is active at a time.
   */
  protected final ILockManager m_halfDuplexLockManager;
  /**
   * Registered devices.
   */
  protected final HashSet<AbstractDeviceImpl> m_registeredDevices;
  /** Message queue for each device. */
  protected final HashMap<AbstractDeviceImpl, MessageQueue> m_msgQueues;
  /**
   * Polling worker for each device, if polling for events is enabled.
   */
  protected final HashMap<AbstractDeviceImpl, AsyncPollingWorker> m_asyncPollingWorkers;
  /**
   * Optional observer for reporting the connection state. Default is null.
   */
  protected ConnectionObserver m_connectionObserver;
  /**
   * Optional interceptor for device operations. Default is null.
   */
  protected ConnectionInterceptor m_connectionInterceptor;
  private final StateChangedListenerSupport m_stateChangedListener;
  /**
   * Optional timeout provider. Default is null.
   */
  protected TimeoutProvider m_timeoutProvider;
  /**
   * Optional cache factory. Default is null.
   */
  protected CacheFactory m_cacheFactory;
  /**
   * Order factory. Can be set to use a different algorithm.
   * Default is the internal order factory.
   */
  protected IOrderFactory m_orderFactory;
  /** Actual state */
  private State m_state;
  /** Observers of the raw communication. */
  protected final Set<ICommunicationObserver> m_listeners = new HashSet<ICommunicationObserver>();
  /** Collects the statistics of this connection. */
  private final ConnectionStatistics.Builder m_statisticsBuilder;

  /**
   * Create a connection to a network interface on a Sick device.
   * 
   * @param settings connection settings
   * @param descriptionProvider provides device description
   * @param evaluateConditions desired behavior of evaluation of conditions
   * @param fireValueChange desired behavior of firing value changes
   */
  protected AbstractCola2Connection(final S settings,
      final DescriptionProvider descriptionProvider,
      final boolean evaluateConditions, final boolean fireValueChange) {

    this.m_settings = settings;
    this.m_descriptionProvider = descriptionProvider;
    this.m_evaluateConditions = evaluateConditions;
    this.m_fireValueChange = fireValueChange;
    // One lock manager for the whole connection. Each device gets its own separate one in
    // connectDevice0.
    m_halfDuplexLockManager = new LockManager();
    m_registeredDevices = new HashSet<AbstractDeviceImpl>();
    m_msgQueues = new HashMap<AbstractDeviceImpl, MessageQueue>();
    m_asyncPollingWorkers = new HashMap<AbstractDeviceImpl, AsyncPollingWorker>();
    this.m_stateChangedListener = new StateChangedListenerSupport();

    m_connectionObserver = null;
    m_timeoutProvider = null;
    m_cacheFactory = null;
    m_orderFactory = new OrderFactory();
    // A connection starts OFFLINE. Polling workers registered in this state run only once a device
    // is connected.
    m_state = State.OFFLINE;
    m_statisticsBuilder = new ConnectionStatistics.Builder(settings);
    addStateChangedListener(m_statisticsBuilder.getConnectionStateListener());
  }

  /**
   * @see IConnection#setEventPollingEnabled(IDADevice, int)
   */
  @Override
  public final void setEventPollingEnabled(final IDADevice device,
      final int period) {

    if (!(device instanceof Cola2DeviceImpl)) {
      throw new IllegalArgumentException("Device not supported.");
    }

    final Cola2DeviceImpl l_device = (Cola2DeviceImpl) device;

    // Only the first call per device creates a worker. Later calls with another period are ignored
    // until polling is disabled.
    if (!m_asyncPollingWorkers.containsKey(l_device)) {
      final AsyncPollingWorker l_worker =
          new AsyncPollingWorker(period, l_device, l_device.getContext());
      m_asyncPollingWorkers.put(l_device, l_worker);

      // When offline, the worker is only stored here. connectDevice0 starts it when the device
      // connects, without reporting to the observer.
      if (getState() == State.ONLINE) {
        l_worker.start();
        if (m_connectionObserver != null) {
          m_connectionObserver.reportAsyncPollingEnabled(Ints.asList(l_device.getContext().getHubAddress().getSubAddresses()), period);
        }
      }
    }
  }

  /**
   * @see IConnection#setEventPollingDisabled(IDADevice)
   */
  @Override
  public final void setEventPollingDisabled(final IDADevice device) {

    if (!(device instanceof AbstractDeviceImpl)) {
      throw new IllegalArgumentException("Device not supported.");
    }

    final AbstractDeviceImpl l_device = (AbstractDeviceImpl) device;

    // The worker is always removed from the map, but it is stopped and reported only while ONLINE.
    final AsyncPollingWorker l_worker = m_asyncPollingWorkers.remove(l_device);
    if (l_worker != null && getState() == State.ONLINE) {
      l_worker.stop();
      if (m_connectionObserver != null) {
        m_connectionObserver.reportAsyncPollingDisabled(Ints.asList(l_device.getContext().getHubAddress().getSubAddresses()), Collections.<DAException>emptyList());
      }
    }
  }

  /**
   * Returns the external connection observer.
   * 
   * @return observer if present, null otherwise
   */
  @Override
  public final ConnectionObserver getConnectionObserver() {
    return m_connectionObserver;
  }

  /**
   * Returns the external connection interceptor.
   * 
   * @return the interceptor or null
   */
  @Override
  public final ConnectionInterceptor getConnectionInterceptor() {
    return m_connectionInterceptor;
  }

  /**
   * Sets external connection observer.
   * 
   * @param connectionObserver concrete observer
   */
  @Override
  public final void setConnectionObserver(final ConnectionObserver connectionObserver) {
    // The previous observer is detached before being replaced. The new observer must not be null,
    // because it is dereferenced directly below.
    if (m_connectionObserver != null) {
      m_connectionObserver.setConnection(null);
    }
    this.m_connectionObserver = connectionObserver;
    connectionObserver.setConnection(this);
    // Already registered devices take the new observer. Devices created later inherit it in
    // createDevice.
    for (final AbstractDeviceImpl l_device : m_registeredDevices) {
      l_device.getContext().setConnectionObserver(connectionObserver);
    }
  }

  /**
   * Sets external connection interceptor.
   * 
   * @param connectionInterceptor concrete interceptor
   */
  @Override
  public final void setConnectionInterceptor(
      final ConnectionInterceptor connectionInterceptor) {
    this.m_connectionInterceptor = connectionInterceptor;
    for (final AbstractDeviceImpl l_device : m_registeredDevices) {
      l_device.getContext().setConnectionInterceptor(connectionInterceptor);
    }
  }

  /**
   * Use this method to determine the global timeout settings.
   * 
   * @param timeoutProvider the provider
   */
  @Override
  public void setTimeoutProvider(final TimeoutProvider timeoutProvider) {
    this.m_timeoutProvider = timeoutProvider;
    for (final AbstractDeviceImpl l_device : m_registeredDevices) {
      l_device.getContext().setTimeoutProvider(timeoutProvider);
    }
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void setCacheFactory(final CacheFactory cacheFactory) {
    this.m_cacheFactory = cacheFactory;
    for (final AbstractDeviceImpl l_device : m_registeredDevices) {
      l_device.getContext().setCacheFactory(m_cacheFactory);
    }
  }

  /**
   * @see IConnection#getRootDevice()
   */
  @Override
  public final IDADevice getRootDevice() throws IOException {
    return getDevice(Collections.<RemotePath> emptyList());
  }

  /**
   * @see IConnection#getState()
   */
  @Override
  public final State getState() {
    return m_state;
  }

  /**
   * Creates a new device for a given path. Must no be registered in
   * {@link #m_registeredDevices} here.
   * 
   * @param remotePath the remote path
   * @return the new device
   */
  protected Cola2DeviceImpl createDevice(final List<RemotePath> remotePath,
      final IDeviceDescription description, final IDeviceInfo deviceInfo) {
    return createDevice(remotePath, description, deviceInfo, false);
  }

  /**
   * As {@link #createDevice(List, IDeviceDescription, IDeviceInfo)}; isStandardBlockDevice tells
   * whether the description is the standard block one.
   */
  protected Cola2DeviceImpl createDevice(final List<RemotePath> remotePath,
      final IDeviceDescription description, final IDeviceInfo deviceInfo, final boolean isStandardBlockDevice) {
    // Create the connection specific components
    final ISerializer l_serializer = new Serializer(createTransformer());
    final INodeFactory l_nodeFactory = new NodeFactory();

    // Create the device context
    final IDeviceContext l_context =
        new Cola2DeviceContext(description, deviceInfo,
            l_serializer, this, l_nodeFactory, remotePath,
            getEvaluateConditions(), getFireValueChangeOnRead(), isStandardBlockDevice);
    // A new context picks up whatever observer, timeout provider and cache factory are set at this
    // moment.
    l_context.setConnectionObserver(m_connectionObserver);
    l_context.setTimeoutProvider(m_timeoutProvider);
    l_context.setCacheFactory(m_cacheFactory);

    // Create the device and return
    return new Cola2DeviceImpl(l_context);
  }

  /**
   * Connects a device to the remote device.
   * 
   * @param device the device to connect
   * @throws IOException
   */
  @Override
  public abstract void connectDevice(final AbstractDeviceImpl device) throws IOException;

  /**
   * Connects a device to the remote device. Called by implementation classes.
   * 
   * @param device the device to connect
   * @param napi4Translator the translator used by the message queue
   */
  protected void connectDevice0(final AbstractDeviceImpl device,
      final Napi4TranslatorBase napi4Translator) {
    // The queue is started before the transaction pool is built on it and handed to the context.
    final MessageQueue l_messageQueue = new MessageQueue(napi4Translator);
    l_messageQueue.start();
    m_msgQueues.put(device, l_messageQueue);

    final ILockManager l_lockManager = new LockManager();
    final ITransactionPool l_transactionPool =
        new TransactionPool(m_orderFactory, l_lockManager, l_messageQueue,
            device.getAccessModehelper());

    device.getContext().setTransactionPool(l_transactionPool);

    // Start asynchronous polling
    final AsyncPollingWorker l_asyncPollingWorker =
        m_asyncPollingWorkers.get(device);
    // A worker exists only if polling was enabled for this device beforehand.
    if (l_asyncPollingWorker != null) {
      l_asyncPollingWorker.start();
    }
  }

  /**
   * Disconnects a device from the remote device and deregisters it, waiting for the session to
   * close.
   * 
   * @param device the device to disconnect
   */
  @Override
  public void disconnectDevice(final AbstractDeviceImpl device) {
    disconnectDevice(device, true);
  }

  /**
   * Disconnects a device from the remote device and deregisters it.
   * 
   * @param device the device to disconnect
   * @param waitForSessionClose wait for a closing message
   */
  protected void disconnectDevice(final AbstractDeviceImpl device,
      final boolean waitForSessionClose) {
    // The device is removed from the registered set even if it was never in it.
    disconnectDeviceWithoutDeregister(device, waitForSessionClose);
    getRegisteredDevices().remove(device);
  }

  /**
   * Disconnects a device from the remote device.
   * 
   * @param device the device to disconnect
   * @param waitForSessionClose wait for a closing message
   */
  protected void disconnectDeviceWithoutDeregister(
      final AbstractDeviceImpl device, final boolean waitForSessionClose) {

    // Stop asynchronous polling
    final AsyncPollingWorker l_asyncPollingWorker =
        m_asyncPollingWorkers.get(device);
    // Teardown reverses connectDevice0: polling stops first, then the pool is cleared, then the
    // queue stops.
    if (l_asyncPollingWorker != null) {
      l_asyncPollingWorker.stop();
    }

    device.getContext().setTransactionPool(null);

    final MessageQueue l_queue = m_msgQueues.get(device);
    // No queue exists if the device was never connected. In that case there is nothing to stop.
    if (l_queue != null) {
      l_queue.stop();
      m_msgQueues.remove(device);
    }
  }

  /**
   * Returns the settings used to establish the connection.
   * 
   * @return the settings
   */
  public final S getSettings() {
    return m_settings;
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
      final IConnectionStatistics l_statistics = getStatistics();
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
  public boolean isCola2SecurityEnhancementsSupported(final IDADevice device) {
    return (device instanceof DADevice) && ((DADevice) device).isCola2SecurityEnhancementsSupported();
  }

  @Override
  public ICola2SecurityEnhancements getCola2SecurityEnhancements(final IDADevice device) {
    return isCola2SecurityEnhancementsSupported(device) ? ((DADevice) device).getCola2SecurityEnhancements() : null;
  }

  @Override
  public String createDisplayInfo() {
    return m_settings.getDisplayableValue();
  }

  /**
   * Returns the desired behavior how to treat value conditions on write.
   * 
   * @return the decision
   */
  protected final boolean getEvaluateConditions() {
    return m_evaluateConditions;
  }

  /**
   * Returns the desired behavior how to treat value changes on read.
   * 
   * @return the decision
   */
  protected final boolean getFireValueChangeOnRead() {
    return m_fireValueChange;
  }

  /**
   * Changes the state. To be called only from subclasses.
   * 
   * @param newState new state
   */
  protected final void setState(final State newState) {
    // The observer is told before listeners. Listeners receive both the old and the new state,
    // even when the two are equal.
    final State l_oldState = m_state;
    m_state = newState;

    if (m_connectionObserver != null) {
      m_connectionObserver.reportStateChanged(newState);
    }

    m_stateChangedListener.stateChanged(l_oldState, newState);
  }

  /**
   * Starts refresh for all devices.
   * 
   * @throws IOException refresh did not start
   */
  protected final void startRefresh() throws IOException {
    // Devices are started in set order. The first DAException stops the loop, so the remaining
    // devices are not started.
    for (final AbstractDeviceImpl l_device : m_registeredDevices) {
      try {
        l_device.getContext().getRefreshController().start();
      } catch (final DAException e) {
        throw new IOException(e);
      }
    }
  }

  /**
   * Stops refresh for all devices.
   * 
   * @throws IOException refresh did not stop
   */
  protected final void stopRefresh() throws IOException {
    for (final AbstractDeviceImpl l_device : m_registeredDevices) {
      try {
        l_device.getContext().getRefreshController().stop();
      } catch (final DAException e) {
        throw new IOException(e);
      }
    }
  }
  
  /**
   * Creates a transformer (implementation specific).
   * 
   * @return the transformer
   */
  protected abstract IByteArrayTransformer createTransformer();
  
  /**
   * Creates connect infos for the service set up step.
   * 
   * @return the infos
   */
  protected ConnectInfo createConnectInfo() {
    final HashMap<String, String> l_ret = new HashMap<String, String>();
    // Full duplex is always requested, whatever the settings say.
    l_ret.put("DUPLEX_MODE", DuplexMode.FULL.getName());
    return new ConnectInfo(l_ret);
  }

  /**
   * Returns the devices which were created by this connection.
   * 
   * @return all devices
   */
  protected final Collection<AbstractDeviceImpl> getRegisteredDevices() {
    return m_registeredDevices;
  }

  /**
   * @see IConnection#getDeviceInfo(java.util.List)
   */
  @Override
  public IDeviceInfo getDeviceInfo(final List<RemotePath> remotePath)
      throws IOException {

    // A temporary device with the standard block description and no device info. It is not
    // registered, and it is disconnected even when reading fails.
    final Cola2DeviceImpl l_device =
        createDevice(remotePath,
            StandardBlockDescription
            .getInstance(), null, true);
    try {
      connectDevice(l_device);
      return new DeviceInfoReader().readDeviceInfo(l_device, remotePath);
    } finally {
      disconnectDevice(l_device, true);
    }
  }
  
  public final void setDeviceOnline(final List<RemotePath> remotePath, 
      final boolean isOnline) {
    for (final AbstractDeviceImpl l_device : m_registeredDevices) {
      // Every registered device's context is cast to Cola2DeviceContext. Only the first device
      // with an equal remote path is changed.
      final Cola2DeviceContext l_context = (Cola2DeviceContext)l_device.getContext();
      if (l_context.getRemotePath().equals(remotePath)) {
        if (l_device.isOnline() != isOnline) {
          l_device.setOnlineState(isOnline);
          
          // The worker stays in the map while the device is offline, so going online again
          // restarts it.
          if (m_asyncPollingWorkers.containsKey(l_device)) {
            final AsyncPollingWorker l_asyncPollingWorker = 
                m_asyncPollingWorkers.get(l_device);
            if (isOnline) {
              l_asyncPollingWorker.start();
              LOG.log(Level.INFO, "AsyncPollingWorker was suspended, was now " +
              		"reactivated");
            }
            else {
              l_asyncPollingWorker.stop();
              LOG.log(Level.INFO,"AsyncPollingWorker was active, is now " +
              		"suspended");
            }
          }
        }
        else {
          // An unchanged state is only logged. The worker is left as it is.
          LOG.log(Level.INFO, "The online state of the device: " + 
              l_device.toString() + " was already " + isOnline + ", nothing "
              + "changed,");
        }
        return;
      }
    }
    // Reached only when no registered device has this remote path.
    throw new IllegalArgumentException("No device with remotepath " + 
        remotePath + " found. Is it registered already?");
  }
  
  public final void setDeviceOnline(final IDADevice device, 
      final boolean isOnline) {
    for (final AbstractDeviceImpl l_device : m_registeredDevices) {
      // The device is matched by equals against the registered set, not by remote path.
      if (l_device.equals(device)) {
        if (l_device.isOnline() != isOnline) {
          l_device.setOnlineState(isOnline);
          
          if (m_asyncPollingWorkers.containsKey(device)) {
            if (isOnline) {
              m_asyncPollingWorkers.get(device).start();
              LOG.log(Level.INFO, "AsyncPollingWorker was suspended, was now " +
              		"reactivated");
            }
            else {
              m_asyncPollingWorkers.get(device).stop();
              LOG.log(Level.INFO,"AsyncPollingWorker was active, is now " +
              		"suspended");
            }
          }
        }
        else {
          LOG.log(Level.INFO, "The online state of the device: " + 
              l_device.toString() + " was already " + isOnline + ", nothing "
              + "changed,");
        }
        return;
      }
    }
    throw new IllegalArgumentException("No device " + 
        device + " in internal map found. Is it registered already?");
  }

  /**
   * @see IConnection#addStateChangedListener(IConnectionStateListener)
   */
  @Override
  public void addStateChangedListener(
      final IConnectionStateListener listener) {
    m_stateChangedListener.addListener(listener);
  }

  /**
   * @see IConnection#removeStateChangedListener(IConnectionStateListener)
   */
  @Override
  public void removeStateChangedListener(
      final IConnectionStateListener listener) {
    m_stateChangedListener.removeListener(listener);
  }

  /**
   * Helper class for informing registered listeners about state changes.
   */
  private final class StateChangedListenerSupport extends
      ListenerSupport<IConnectionStateListener> {

    public void stateChanged(final State oldState, final State newState) {
      final Object[] l_listenerArray;

      // The listener array is copied under this support object's monitor. Listeners are called
      // outside it, so they may add or remove listeners while being notified.
      synchronized (this) {
        l_listenerArray = getListenerArray();
      }
      for (final Object l_listener : l_listenerArray) {
        ((IConnectionStateListener) l_listener).connectionStateChanged(
            oldState, newState);
      }
    }
  }

  @Override
  public final DeviceIdent checkConnection(final HubAddress hubAddress) throws IOException {
    throw new IllegalArgumentException("NYI");
  }

  @Override
  public boolean isCola2Connection() {
    return true;
  }
  
  @Override
  public boolean isColaConnection() {
    return false;
  }
  @Override
  public ICola2Connection toCola2Connection() {
    return this;
  }

  @Override
  public IColaConnection toColaConnection() {
    // Always null, in line with isColaConnection returning false.
    return null;
  }
}
