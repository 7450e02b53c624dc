/*
 * Runs device communication over CoLa. connect() builds a packet connection through the subclass's
 * createPacketConnection, attaches the comm-log, observer, error and statistics listeners, wraps
 * it in a telegram master connection from the factory (optionally filtered), then reconnects
 * registered devices and starts refresh. Each device gets its hub address registered with an
 * addressing mode, a slave telegram connection, and an SCLNapiServer joined through a
 * Napi4Translator and stored in the device context. m_packetConnection and m_masterConnection stay
 * null while offline, and connectDevice calls connect() first when the master is missing.
 */
package de.galrivio.sopas.scl.internal.communication;

import de.galrivio.sopas.communication.cola.AddressingMode;
import de.galrivio.sopas.communication.cola.CoLaDialect;
import de.galrivio.sopas.communication.cola.CoLaProtocol;
import de.galrivio.sopas.communication.cola.ConnectInfo;
import de.galrivio.sopas.communication.cola.IConnectionFactory;
import de.galrivio.sopas.communication.cola.IErrorListener;
import de.galrivio.sopas.communication.cola.IPacketConnection;
import de.galrivio.sopas.communication.cola.ITelegramConnection;
import de.galrivio.sopas.communication.cola.ITelegramMasterConnection;
import de.galrivio.sopas.communication.cola.PacketConnectionListener;
import de.galrivio.sopas.communication.cola.TelegramFilterConnection;
import de.galrivio.sopas.communication.cola.custom.ICustomTelegramFilter;
import de.galrivio.sopas.communication.sync.napi4.Napi4Translator;
import de.galrivio.sopas.device.api.IDADevice;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.ColaSettings;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.ICommLogListener;
import de.galrivio.sopas.scl.ICommunicationObserver;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.internal.IColaDeviceContext;
import de.galrivio.sopas.scl.internal.IDeviceContext;
import de.galrivio.sopas.scl.internal.deviceapi.AbstractDeviceImpl;
import de.galrivio.sopas.scl.internal.deviceapi.DeviceImpl;
import de.galrivio.sopas.serializer.trafo.IByteArrayTransformer;
import de.galrivio.sopas.serializer.trafo.TransformerFactory;
import de.galrivio.sopas.utils.Assert;
import de.galrivio.sopas.utils.ByteBuffer;
import de.galrivio.sopas.utils.ContentType;
import de.galrivio.sopas.utils.ErrorType;
import de.galrivio.sopas.utils.HubAddress;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Abstract base class for connections which communicate via CoLa
 * 
 */

abstract class ColaConnection<S extends ColaSettings> extends Connection<S> {

  /**
   * Supplies the master and per-hub slave telegram connections.
   */
  private final IConnectionFactory m_connectionFactory;
  /**
   * Null until connect() succeeds and again after closeConnections or a failed connect; may be the
   * filtering wrapper.
   */
  private ITelegramMasterConnection m_masterConnection;
  private IPacketConnection m_packetConnection;
  private ICommLogListener m_commLogListener;
  /**
   * Field initializers run in declaration order after the superclass constructor, so the adapter
   * starts with m_commLogListener's default null; setListener replaces it later.
   */
  private PacketConnection2CommLogAdapter m_commLogAdapter = new PacketConnection2CommLogAdapter(
      createDisplayInfo(), m_commLogListener);
  /**
   * Created lazily by registerConnectionListener once an observer exists, and reset to null when
   * the last observer is removed.
   */
  private PacketConnectionListener m_conListener;
  private IErrorListener m_conErrorListener;

  ColaConnection(S settings, DescriptionProvider descriptionProvider, IConnectionFactory connectionFactory,
      final boolean evaluateConditions, final boolean fireValueChange) {
    super(settings, descriptionProvider, evaluateConditions, fireValueChange);
    m_connectionFactory = connectionFactory;
  }

  /**
   * Connects a temporary device with the standard block description, reads its info and always
   * disconnects in finally. If the device rejects the configured addressing mode, it disconnects,
   * reconnects BY_NAME and reads again by name.
   */
  @Override
  public IDeviceInfo getDeviceInfo(final HubAddress hubAddress) throws IOException {

    AbstractDeviceImpl l_device = createDevice(hubAddress, getStandardBlockDescription(), null, true);
    // connect
    try {
      connectDevice(l_device);

      IDeviceInfo l_readDeviceInfo = new DeviceInfoReader().readDeviceInfo(l_device, hubAddress);
      return l_readDeviceInfo;
    } catch (AddressingModeNotSupportedException e) {
      // disconnect first...
      disconnectDevice(l_device);
      // connect with special settings
      connectDevice(l_device, ColaAddressingMode.BY_NAME);

      try {
        IDeviceInfo l_readDeviceInfo = 
          new DeviceInfoReader().readDeviceInfo(l_device, hubAddress, AddressingMode.BY_NAME);
        return l_readDeviceInfo;
      } catch (IOException ex) {
        throw ex;
      }
    } finally {
      // disconnect
      disconnectDevice(l_device);
    }
  }

  @Override
  public void connect() throws IOException {
    // Devices reconnected in this call are collected so a failure can undo only those.
    setState(IConnection.State.GOING_ONLINE);
    Collection<AbstractDeviceImpl> l_onlineDevices = new ArrayList<AbstractDeviceImpl>();
    try {
      // set up physical connection
      ConnectInfo l_connectInfo = createConnectInfo();
      // Listeners go on the packet connection before the master is built, so logging and
      // statistics see its traffic.
      m_packetConnection = createPacketConnection(l_connectInfo);
      m_packetConnection.addPacketConnectionListener(m_commLogAdapter);
      if (m_conListener != null) {
        m_packetConnection.addPacketConnectionListener(m_conListener);
      }
      if (m_conErrorListener != null) {
        m_packetConnection.addErrorListener(m_conErrorListener);
      }
      m_packetConnection.addPacketConnectionListener(getStatisticsBuilder().getPacketConnectionListener());

      // Set up logical connection
      m_masterConnection = m_connectionFactory.createTelegramMasterConnection(m_packetConnection, l_connectInfo);

      /*
       * if a filter class is configured via system property, wrap the master connection
       * with a telegram filter
       */
      String l_propTelegramFilterClass = System.getProperty("Sopas.Colaclient.TelegramFilterClass");
      // A set property naming a class that cannot be created leaves the master unwrapped.
      if (l_propTelegramFilterClass != null) {
        ICustomTelegramFilter l_filter = createCustomTelegramFilter(System
            .getProperty("Sopas.Colaclient.TelegramFilterClass"));
        if (l_filter != null) {
          m_masterConnection = new FilteringTelegramMasterConnection(m_masterConnection, l_filter);
        }
      }
      // The master is connected before the statistics telegram listener is attached.
      m_masterConnection.connect();

      m_masterConnection.addTelegramConnectionListener(getStatisticsBuilder().getTelegramConnectionListener());

      // connect devices which were connected before connect() has be called.
      for (AbstractDeviceImpl l_device : getRegisteredDevices()) {
        /*
         * Disconnect the Devices without Deregistering from Connection and re-connect afterwards.
         */
        disconnectDeviceWithoutDeregister(l_device);
        connectDevice(l_device);
        l_onlineDevices.add(l_device);
      }
      // start the refresh
      startRefresh();
      setState(IConnection.State.ONLINE);
    } catch (IOException e) {
      // Only devices reconnected during this call are disconnected on failure; the packet and
      // master connections are closed and released.
      setState(IConnection.State.OFFLINE);
      // disconnect all devices
      for (AbstractDeviceImpl l_deviceImpl : l_onlineDevices) {
        disconnectDevice(l_deviceImpl);
      }
      try {
        // closeConnections does not remove the error listener, so it is taken off here first.
        if (m_packetConnection != null && m_conErrorListener != null) {
          m_packetConnection.removeErrorListener(m_conErrorListener);
        }
        // Any exception while closing is dropped so the original IOException is the one rethrown.
        closeConnections();
      } catch (Exception ex) {
        // the original exception is reported below
      } finally {
        // Runs even if closing threw, so a later connectDevice sees no master and calls connect()
        // again.
        m_packetConnection = null;
        m_masterConnection = null;
      }
      throw e;
    }
  }

  /**
   * create an IPacketConnection to the corresponding sensor.
   * 
   * @param connectInfo
   *          ip address, port, etc...
   * @return the connection
   */
  protected abstract IPacketConnection createPacketConnection(ConnectInfo connectInfo);

  @Override
  public void disconnect() throws IOException {
    // Devices stay registered, so the next connect() reconnects them; the state ends OFFLINE even
    // if closing fails.
    setState(IConnection.State.GOING_OFFLINE);
    try {
      stopRefresh();

      for (AbstractDeviceImpl l_device : getRegisteredDevices()) {
        disconnectDeviceWithoutDeregister(l_device);
      }
      closeConnections();
    } finally {
      setState(IConnection.State.OFFLINE);
    }
  }

  /**
   * Takes this connection's listeners off the packet and master connections, then closes and
   * drops them.
   */
  private void closeConnections() throws IOException {
    if (m_packetConnection != null) {
      m_packetConnection.removePacketConnectionListener(getStatisticsBuilder().getPacketConnectionListener());
      m_packetConnection.removePacketConnectionListener(m_commLogAdapter);
      if (m_conListener != null) {
        m_packetConnection.removePacketConnectionListener(m_conListener);
      }
      m_packetConnection.disconnect();
      m_packetConnection = null;
    }
    if (m_masterConnection != null) {
      m_masterConnection.removeTelegramConnectionListener(getStatisticsBuilder().getTelegramConnectionListener());
      m_masterConnection.disconnect();
      m_masterConnection = null;
    }
  }

  /**
   * Requires an AbstractDeviceImpl whose context is an IColaDeviceContext. BY_NAME maps to name
   * addressing; anything else, null included, maps to index addressing. The device is added to the
   * registered devices only after connectDevice0 returns, so an exception earlier leaves it
   * unregistered.
   */
  public final void connectDevice(final IDADevice device, final ColaAddressingMode addressingMode)
      throws IOException {
    if (!(device instanceof AbstractDeviceImpl)) {
      throw new IllegalArgumentException("Device must be a DeviceImpl");
    }

    // ensure master connection is opened;
    if (m_masterConnection == null) {
      connect();
    }

    AbstractDeviceImpl l_device = (AbstractDeviceImpl) device;

    // register hub address at master connection with prefered addressing mode
    AddressingMode l_mode = AddressingMode.BY_INDEX;
    if (addressingMode == ColaAddressingMode.BY_NAME) {
      l_mode = AddressingMode.BY_NAME;
    }

    // The hub address must be registered with its mode before the slave connection for that
    // address is created.
    HubAddress l_hubAddress = ((IColaDeviceContext) l_device.getContext()).getHubAddress();
    m_masterConnection.registerHubAddressingMode(l_hubAddress, l_mode);

    // create the telegram connection for the hub address
    ITelegramConnection l_slaveConnection = this.m_connectionFactory.createTelegramConnection(
        m_masterConnection, l_hubAddress);

    // setup NAPI server
    SCLNapiServer l_napi4Server = new SCLNapiServer(addressingMode, ((ColaSettings) getSettings())
        .getColaDialect());

    Napi4Translator l_napi4Translator = new Napi4Translator();
    l_napi4Translator.setServer(l_napi4Server);

    // Joins the slave telegram connection to the translator's client side, so requests from the
    // device layer reach the wire through this server.
    l_napi4Server.connect(l_slaveConnection, l_napi4Translator.getClient());

    l_napi4Translator
        .addErrorListener(new de.galrivio.sopas.communication.sync.napi4.IErrorListener() {
          public void reportError(String message, Throwable cause) {
            // The hub address is read when the error happens. The root address is matched by
            // reference and reported with an empty list; any other address is reported as its
            // sub-addresses in order.
            HubAddress l_hubAddress = ((IColaDeviceContext) l_device.getContext()).getHubAddress();
            if (l_hubAddress != HubAddress.ROOT_ADDRESS) {
              int[] l_subAddresses = l_hubAddress.getSubAddresses();
              List<Integer> l_hubAddressAsList = new ArrayList<Integer>();
              for (int i = 0; i < l_subAddresses.length; i++) {
                l_hubAddressAsList.add(l_subAddresses[i]);
              }
              m_connectionObserver.reportError(l_hubAddressAsList, message, cause);
            } else {
              m_connectionObserver.reportError(Collections.<Integer> emptyList(), message, cause);
            }
          }
        });

    // connect
    connectDevice0(l_device, l_napi4Translator);

    // Stored so disconnectDevice can find and disconnect this server.
    l_device.getContext().setNapiServer(l_napi4Server);

    // real connection established -> register in list of connected devices
    getRegisteredDevices().add(l_device);

    startRefresh();
  }

  @Override
  public final void connectDevice(final IDADevice device) throws IOException {
    
    ColaAddressingMode l_colaAddressingMode = ((ColaSettings) getSettings()).getColaAddressingMode();

    if (device instanceof DeviceImpl) {
      // prefer the addressing mode already registered for the device's hub address
      DeviceImpl l_devImpl = (DeviceImpl) device;
      IDeviceContext l_context = l_devImpl.getContext();
      if (m_masterConnection != null && l_context != null && l_context.getHubAddress() != null
          && l_context.getHubAddress() != HubAddress.ROOT_ADDRESS) {

        AddressingMode l_addressingMode = m_masterConnection.getAddressingMode(l_context.getHubAddress());
        if (l_addressingMode != null) {
          if (l_addressingMode == AddressingMode.BY_INDEX) {

            l_colaAddressingMode = ColaAddressingMode.BY_INDEX;

          } else {

            l_colaAddressingMode = ColaAddressingMode.BY_NAME;
          }
        }
      }
    }

    connectDevice(device, l_colaAddressingMode);
  }

  @Override
  public void disconnectDevice(IDADevice device) {
    if (!(device instanceof AbstractDeviceImpl)) {
      throw new IllegalArgumentException("Device must be a DeviceImpl");
    }

    AbstractDeviceImpl l_device = (AbstractDeviceImpl) device;

    ISCLNapiServer l_napiServer = l_device.getContext().getNapiServer();
    if (l_napiServer != null) {
      l_napiServer.disconnect();
    }

    super.disconnectDevice(l_device);
  }

  @Override
  protected final IByteArrayTransformer createTransformer() {
    switch (((ColaSettings) getSettings()).getColaDialect()) {
    case COLA_A:
    // NO BREAK!!!
    case COLA_AB:
      return new TransformerFactory().createColaATransformer();
    case COLA_B:
      switch (((ColaSettings) getSettings()).getByteOrder()) {
      case LITTLE_ENDIAN:
        return new TransformerFactory().createLittleEndianColaBTransformer();
      case BIG_ENDIAN:
        return new TransformerFactory().createColaBTransformer();
      }
      break;
    }
    // unsupported dialect or byte order
    throw new IllegalStateException();
  }

  @Override
  protected ConnectInfo createConnectInfo() {
    HashMap<String, Object> l_ret = new HashMap<String, Object>(super.createConnectInfo());

    switch (((ColaSettings) getSettings()).getColaAddressingMode()) {
    case BY_NAME:
      l_ret.put("ADDRESSING_MODE", AddressingMode.BY_NAME.getName());
      break;
    case BY_INDEX:
      l_ret.put("ADDRESSING_MODE", AddressingMode.BY_INDEX.getName());
      break;
    default:
      throw new IllegalArgumentException();
    }
    switch (((ColaSettings) getSettings()).getColaDialect()) {
    case COLA_A:
      l_ret.put("SERIALIZATION_DIALECT", CoLaDialect.COLA_A.getName());
      l_ret.put("FRAMING_DIALECT", CoLaDialect.COLA_A.getName());
      l_ret.put("COLA_PROTOCOL", CoLaProtocol.COLA_AB.getName());
      break;
    case COLA_B:
      l_ret.put("SERIALIZATION_DIALECT", CoLaDialect.COLA_B.getName());
      l_ret.put("FRAMING_DIALECT", CoLaDialect.COLA_B.getName());
      l_ret.put("COLA_PROTOCOL", CoLaProtocol.COLA_AB.getName());
      break;
    case COLA_AB:
      l_ret.put("SERIALIZATION_DIALECT", CoLaDialect.COLA_A.getName());
      l_ret.put("FRAMING_DIALECT", CoLaDialect.COLA_B.getName());
      l_ret.put("COLA_PROTOCOL", CoLaProtocol.COLA_AB.getName());
      break;
    default:
      throw new IllegalArgumentException();
    }

    switch (((ColaSettings) getSettings()).getByteOrder()) {
    case LITTLE_ENDIAN:
      l_ret.put("BYTE_ORDER", ByteOrder.LITTLE_ENDIAN.name());
      break;
    case BIG_ENDIAN:
      l_ret.put("BYTE_ORDER", ByteOrder.BIG_ENDIAN.name());
      break;
    }

    return new ConnectInfo(l_ret);
  }

  protected final IConnectionFactory getConnectionFactory() {
    return m_connectionFactory;
  }

  /**
   * Returns the master connection, or null while offline.
   */
  ITelegramConnection getTelegramConnection() {
    return m_masterConnection;
  }

  IPacketConnection getPacketConnection() {
    return m_packetConnection;
  }

  @Override
  public void setListener(ICommLogListener listener) {
    this.m_commLogAdapter.setCommLogListener(listener);
    this.m_commLogListener = listener;
  }

  /*
   * @see de.galrivio.sopas.scl.IConnection#sendRawData(de.galrivio.sopas.utils.ByteBuffer)
   */
  @Override
  public void sendRawData(ByteBuffer rawData) throws IOException {

    if (this.getState().equals(IConnection.State.ONLINE)) {

      this.m_packetConnection.sendPacket(rawData);
    }
  }

  /*
   * @see de.galrivio.sopas.scl.internal.communication.Connection#addCommunicationObserver(de.galrivio.sopas.scl.ICommunicationObserver)
   */
  @Override
  public synchronized void addCommunicationObserver(ICommunicationObserver observer) {
    m_listeners.add(observer);
    registerConnectionListener();
  }

  private void registerConnectionListener() {
    // Creates the pair once, only when observers exist. If a packet connection is live they attach
    // now; otherwise connect() attaches them.
    if (m_conListener == null && !m_listeners.isEmpty()) {

      m_conListener = new PacketConnectionListener() {

        public void receivingInvalidData(ByteBuffer data) {
          // currently not logged
        }

        public void receivingPacket(ByteBuffer packet) {
          // currently not logged
        }

        public void receivingRawData(ByteBuffer data) {
          for (ICommunicationObserver l_listeners : m_listeners) {
            l_listeners.reportDataReceived(ContentType.DATA, data);
          }
        }

        public void sendingPacket(ByteBuffer packet) {
          for (ICommunicationObserver l_listeners : m_listeners) {
            l_listeners.reportDataSent(ContentType.DATA, packet);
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

      if (m_packetConnection != null) {

        m_packetConnection.addPacketConnectionListener(m_conListener);
        m_packetConnection.addErrorListener(m_conErrorListener);
      }
    }
  }

  /**
   * Loads the named class by reflection and calls its public no-argument constructor. Any failure
   * yields null, including a missing class or constructor, or a class not implementing
   * ICustomTelegramFilter, which fails the cast inside the try.
   */
  private static ICustomTelegramFilter createCustomTelegramFilter(String klazzName) {

    Assert.evalAssertion(klazzName != null);

    try {

      @SuppressWarnings("unchecked")
      Class<ICustomTelegramFilter> l_klazz = (Class<ICustomTelegramFilter>) Class.forName(klazzName);

      Constructor<ICustomTelegramFilter> l_constructor = l_klazz.getConstructor();

      ICustomTelegramFilter l_telegramFilter = l_constructor.newInstance();

      return l_telegramFilter;

    } catch (Exception e) {

      return null;
    }
  }

  /*
   * @see de.galrivio.sopas.scl.internal.communication.Connection#removeCommunicationObserver(de.galrivio.sopas.scl.ICommunicationObserver)
   */
  @Override
  public synchronized boolean removeCommunicationObserver(ICommunicationObserver observer) {
    boolean l_removeSucceded = m_listeners.remove(observer);

    if (m_listeners.isEmpty()) {
      if (m_packetConnection != null) {
        m_packetConnection.removePacketConnectionListener(m_conListener);
        m_packetConnection.removeErrorListener(m_conErrorListener);
      }
      m_conListener = null;
      m_conErrorListener = null;
    }
    return l_removeSucceded;
  }

  @Override
  public String createDisplayInfo() {
    return ((ColaSettings) getSettings()).getDisplayableValue();
  }

  /**
   * Adds the custom filter through TelegramFilterConnection, while addressing-mode calls go
   * straight to the unwrapped master so hub registrations stay on it.
   */
  private static final class FilteringTelegramMasterConnection extends TelegramFilterConnection implements
      ITelegramMasterConnection {

    private final ITelegramMasterConnection m_delegate;

    private FilteringTelegramMasterConnection(ITelegramMasterConnection delegate,
        ICustomTelegramFilter telegramFilter) {
      super(delegate, telegramFilter);
      m_delegate = delegate;
    }

    public void registerHubAddressingMode(HubAddress hubAddress, AddressingMode mode) {
      this.m_delegate.registerHubAddressingMode(hubAddress, mode);
    }

    public AddressingMode getAddressingMode(HubAddress hubAddress) {
      return this.m_delegate.getAddressingMode(hubAddress);
    }
  }
}
