/*
 * Holds the editor state for one device connection: a selected interface type and Ethernet
 * protocol, plus one sub-model per connection kind (CoLa TCP, CoLa 2 TCP, HTTP, CoLa serial,
 * IO-Link, CoLa USB and CoLa 2 USB). Construction fills the sub-models with defaults and with the
 * detected serial and IO-Link ports. load then copies an existing Settings object into the
 * matching sub-model, and for TCP and serial sources it also spreads the shared fields into the
 * sibling TCP and serial models. The view edits the sub-models through the getters and the two
 * selection properties. save reads only the sub-model chosen by the selection, builds the settings
 * with the library builders, stores them for getValue and reports the additional timeout to the
 * device callback.
 */
package de.galrivio.sopas.settingseditor.model;

import de.galrivio.iolink.communication.ConnectionId;
import de.galrivio.sopas.one.toolkit.fx.EnumProperty;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.scl.ColaSerialSettings;
import de.galrivio.sopas.scl.ColaSettings;
import de.galrivio.sopas.scl.ColaTCPSettings;
import de.galrivio.sopas.scl.ColaUSBSettings;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.cola2.Cola2Settings;
import de.galrivio.sopas.scl.cola2.Cola2TCPSettings;
import de.galrivio.sopas.scl.cola2.Cola2USBSettings;
import de.galrivio.sopas.scl.iolink.IOLinkSettings;
import de.galrivio.sopas.scl.sopasair.HttpSettings;
import de.galrivio.sopas.settingseditor.EthernetProtocol;
import de.galrivio.sopas.settingseditor.ISettingsWizardCallback;
import de.galrivio.sopas.settingseditor.InterfaceType;
import de.galrivio.sopas.settingseditor.SettingsWizardConfiguration;
import de.galrivio.sopas.sopaset.IBitnessRetriever;
import de.galrivio.sopas.sopaset.RuntimeInfo;
import de.galrivio.sopas.utils.HubAddress;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.ReadOnlyStringWrapper;

/**
 * Model logic used by the settings editor
 */
public final class SettingsEditorModel
{
  /**
   * The interface type chosen here decides which branch of save runs; load sets it from the loaded
   * settings, and loadDefaults sets it from the first configured interface.
   */
  private final EnumProperty<InterfaceType> m_interfaceType   = FXUtil.createEnumProperty(InterfaceType.class);
  /**
   * Only consulted by save for the TCP and USB interfaces, where it picks between CoLa, CoLa 2
   * and, for TCP, HTTP; the serial and IO-Link branches ignore it.
   */
  private final EnumProperty<EthernetProtocol> m_ethernetProtocolType = FXUtil.createEnumProperty(EthernetProtocol.class);

  /**
   * The sub-models are created in loadDefaults, so they are non-null after construction, and they
   * are replaced by fresh instances whenever load receives null.
   */
  private ColaTCPSettingsModel         m_colaTcpSettingsModel;
  private Cola2TCPSettingsModel        m_cola2TcpSettingsModel;
  private HttpSettingsModel            m_httpSettingsModel;
  private ColaSerialSettingsModel      m_colaSerialSettingsModel;
  private IOLinkSettingsModel          m_ioLinkSettingsModel;
  private ColaUsbSettingsModel         m_colaUsbSettingsModel;
  private Cola2UsbSettingsModel        m_cola2UsbSettingsModel;

  /**
   * Result of the last save; it is null before the first save and whenever save found no branch
   * for the selected interface and protocol.
   */
  private ConnectionSettings           m_value          = null;

  /**
   * Static, so one retriever serves every instance; it decides in loadDefaults whether IO-Link
   * ports are searched for, and setBitnessRetriever can swap it.
   */
  private static IBitnessRetriever     m_bitnessRetriever = RuntimeInfo::getBitness;

  private final SettingsWizardConfiguration m_config;
  private final ISettingsWizardCallback m_device;
  /**
   * Written once in the constructor and exposed only as a read-only property, so views can observe
   * the label but not change it.
   */
  private final ReadOnlyStringWrapper        m_deviceNameProperty = new ReadOnlyStringWrapper();
  /**
   * Taken from the callback once at construction (0 without a callback) and copied into each
   * sub-model that load fills; save reads the value back from the chosen sub-model.
   */
  private final int                          m_additionalTimeout;

  public SettingsEditorModel()
  {
    // Uses a default-built configuration and no device callback.
    this(new SettingsWizardConfiguration());
  }

  /**
   * Constructor
   */
  public SettingsEditorModel(SettingsWizardConfiguration config)
  {
    this(config, null);
  }

  /**
   * Constructor
   * 
   * @param settings Sensor settings
   */
  public SettingsEditorModel(SettingsWizardConfiguration config, ISettingsWizardCallback settings)
  {
    // Serial ports are detected here, at construction, through the configuration's detector, and
    // then handed to the full constructor.
    this (config, settings, config.getSerialPortDetector().detectSerialPorts());
  }
  
  /**
   * Constructor
   * 
   * @param settings Sensor settings
   * @param serialPorts the port names
   */
  public SettingsEditorModel(SettingsWizardConfiguration config, ISettingsWizardCallback settings, final List<String> serialPorts)
  {
    m_config = config;
    m_device = settings;
    // Without a callback the device name is the empty string and the additional timeout is 0.
    m_deviceNameProperty.set(settings == null ? "" : settings.getLabel());
    m_additionalTimeout = settings == null ? 0 : settings.getAdditionalTimeout();
    // Must run after the assignments above, because loadDefaults reads m_config.
    loadDefaults(serialPorts);
  }

  /**
   * Set defaults for UI
   * 
   * @param serialPorts the serialPorts
   */
  private void loadDefaults(final List<String> serialPorts)
  {
    // Every call builds new sub-model objects and discards any values loaded or edited earlier;
    // objects obtained from the getters before that point are not updated.
    m_colaTcpSettingsModel = new ColaTCPSettingsModel();
    m_colaSerialSettingsModel = new ColaSerialSettingsModel();
    m_cola2TcpSettingsModel = new Cola2TCPSettingsModel();
    m_httpSettingsModel = new HttpSettingsModel();
    m_ioLinkSettingsModel = new IOLinkSettingsModel();
    m_colaUsbSettingsModel = new ColaUsbSettingsModel();
    m_cola2UsbSettingsModel = new Cola2UsbSettingsModel();

    List<ConnectionId> l_findIOLinkPorts = new ArrayList<>();

    // IO-Link port detection runs only when the retriever reports "32"; any other value leaves the
    // list empty, so the IO-Link model gets no connection IDs and a null selection.
    String l_bitness = m_bitnessRetriever.getBitness();
    if (l_bitness.equals("32"))
    {
      l_findIOLinkPorts = m_config.getIOLinkPortDetector().detectIOLinkPorts();
      m_ioLinkSettingsModel.getConnectionIDs().addAll(l_findIOLinkPorts);
    }

    // The first detected port is preselected: detected ports [A, B] select A, and an empty list
    // selects null, which save later turns into a null result for IO-Link.
    m_ioLinkSettingsModel.setConnectionID(l_findIOLinkPorts.size() > 0 ? l_findIOLinkPorts.get(0) : null);

    m_colaSerialSettingsModel.getSerialPorts().addAll(serialPorts);
    // The first detected serial port is preselected, or null when the detector found none.
    m_colaSerialSettingsModel.setSerialPort(serialPorts.size() > 0 ? serialPorts.get(0) : null);

    // The configuration must offer at least one interface, because get() on an empty stream throws
    // NoSuchElementException; the protocol line below instead falls back to COLA.
    m_interfaceType.set(m_config.getInterfaces().stream().findFirst().get());
    m_ethernetProtocolType.set(m_config.getEthernetProtocols().stream().findFirst().orElse(EthernetProtocol.COLA));
  }

  /**
   * Configure the view based on the current settings.
   * 
   * @param settings sensor settings
   * @param hubAddress hub address chain
   */
  public void load(Settings settings, List<Integer> hubAddress)
  {
    // A null source resets everything by rerunning loadDefaults with a fresh serial port scan, so
    // the interface and protocol go back to the first configured entries.
    if (settings == null)
    {
      loadDefaults(m_config.getSerialPortDetector().detectSerialPorts());
      return;
    }

    // Dispatch order is CoLa, IO-Link, CoLa 2, then HTTP; within each family an unmatched subtype
    // throws IllegalArgumentException naming the runtime class, and so does a Settings object that
    // matches none of the four.
    if (settings.isColaVariant())
    {
      final ColaSettings l_colaSettings = settings.toColaVariant();
      if (l_colaSettings.isColaTCPVariant())
      {
        // Selecting TCP with COLA makes save take the CoLa TCP branch for the values copied below.
        m_interfaceType.set(InterfaceType.TCP);
        m_ethernetProtocolType.set(EthernetProtocol.COLA);

        final ColaTCPSettings l_colaTcpSettings = l_colaSettings.toColaTCPVariant();

        m_colaTcpSettingsModel.setByteOrder(l_colaTcpSettings.getByteOrder());
        m_colaTcpSettingsModel.setColaAddressingMode(l_colaTcpSettings.getColaAddressingMode());
        m_colaTcpSettingsModel.setColaDialect(l_colaTcpSettings.getColaDialect());
        m_colaTcpSettingsModel.setConnectTimeout(l_colaTcpSettings.getConnectTimeout());
        m_colaTcpSettingsModel.setDuplexMode(l_colaTcpSettings.getDuplexMode());
        m_colaTcpSettingsModel.setHubAddress(HubAddress.create(hubAddress));
        m_colaTcpSettingsModel.setIpAddress(l_colaTcpSettings.getIpAddress());
        m_colaTcpSettingsModel.setAdditionalTimeout(m_additionalTimeout);
        m_colaTcpSettingsModel.setTcpPort(l_colaTcpSettings.getPort());

        // Shared fields are mirrored into the serial and CoLa 2 TCP models, so switching interface
        // or protocol in the editor starts from the same values; the serial port and line
        // parameters keep their defaults.
        m_colaSerialSettingsModel.setByteOrder(l_colaTcpSettings.getByteOrder());
        m_colaSerialSettingsModel.setColaAddressingMode(l_colaTcpSettings.getColaAddressingMode());
        m_colaSerialSettingsModel.setColaDialect(l_colaTcpSettings.getColaDialect());
        m_colaSerialSettingsModel.setConnectTimeout(l_colaTcpSettings.getConnectTimeout());
        m_colaSerialSettingsModel.setDuplexMode(l_colaTcpSettings.getDuplexMode());
        m_colaSerialSettingsModel.setHubAddress(HubAddress.create(hubAddress));
        m_colaSerialSettingsModel.setAdditionalTimeout(m_additionalTimeout);

        // CoLa 2 TCP receives the IP address and port but no dialect or duplex mode, and its SSL
        // flag is left as it was.
        m_cola2TcpSettingsModel.setByteOrder(l_colaTcpSettings.getByteOrder());
        m_cola2TcpSettingsModel.setColaAddressingMode(l_colaTcpSettings.getColaAddressingMode());
        m_cola2TcpSettingsModel.setConnectTimeout(l_colaTcpSettings.getConnectTimeout());
        m_cola2TcpSettingsModel.setHubAddress(HubAddress.create(hubAddress));
        m_cola2TcpSettingsModel.setAdditionalTimeout(m_additionalTimeout);
        m_cola2TcpSettingsModel.setIpAddress(l_colaTcpSettings.getIpAddress());
        m_cola2TcpSettingsModel.setTcpPort(l_colaTcpSettings.getPort());
      }
      else if (l_colaSettings.isColaSerialVariant())
      {
        // The Ethernet protocol is left unchanged here because save ignores it for serial; for
        // example, if the defaults selected COLA2, loading serial settings keeps COLA2 and save
        // still builds CoLa serial settings.
        m_interfaceType.set(InterfaceType.SERIAL);

        final ColaSerialSettings l_colaSerialSettings = l_colaSettings.toColaSerialVariant();

        m_colaSerialSettingsModel.setByteOrder(l_colaSerialSettings.getByteOrder());
        m_colaSerialSettingsModel.setColaAddressingMode(l_colaSerialSettings.getColaAddressingMode());
        m_colaSerialSettingsModel.setColaDialect(l_colaSerialSettings.getColaDialect());
        m_colaSerialSettingsModel.setConnectTimeout(l_colaSerialSettings.getConnectTimeout());
        m_colaSerialSettingsModel.setDuplexMode(l_colaSerialSettings.getDuplexMode());
        m_colaSerialSettingsModel.setHubAddress(HubAddress.create(hubAddress));
        m_colaSerialSettingsModel.setAdditionalTimeout(m_additionalTimeout);
        m_colaSerialSettingsModel.setBaudrate(l_colaSerialSettings.getBaudrate());
        m_colaSerialSettingsModel.setDatabits(l_colaSerialSettings.getDatabits());
        m_colaSerialSettingsModel.setParity(l_colaSerialSettings.getParity());
        m_colaSerialSettingsModel.setStopbits(l_colaSerialSettings.getStopbits());
        m_colaSerialSettingsModel.setSiLinkWeakup(l_colaSerialSettings.isSILinkWakeupEnabled());
        m_colaSerialSettingsModel.setSerialPort(l_colaSerialSettings.getPortName());

        // Only the common CoLa fields are copied to the TCP models; their IP address and port keep
        // their previous values, since a serial source has none.
        m_colaTcpSettingsModel.setByteOrder(l_colaSerialSettings.getByteOrder());
        m_colaTcpSettingsModel.setColaAddressingMode(l_colaSerialSettings.getColaAddressingMode());
        m_colaTcpSettingsModel.setColaDialect(l_colaSerialSettings.getColaDialect());
        m_colaTcpSettingsModel.setConnectTimeout(l_colaSerialSettings.getConnectTimeout());
        m_colaTcpSettingsModel.setDuplexMode(l_colaSerialSettings.getDuplexMode());
        m_colaTcpSettingsModel.setHubAddress(HubAddress.create(hubAddress));
        m_colaTcpSettingsModel.setAdditionalTimeout(m_additionalTimeout);

        m_cola2TcpSettingsModel.setByteOrder(l_colaSerialSettings.getByteOrder());
        m_cola2TcpSettingsModel.setColaAddressingMode(l_colaSerialSettings.getColaAddressingMode());
        m_cola2TcpSettingsModel.setConnectTimeout(l_colaSerialSettings.getConnectTimeout());
        m_cola2TcpSettingsModel.setHubAddress(HubAddress.create(hubAddress));
        m_cola2TcpSettingsModel.setAdditionalTimeout(m_additionalTimeout);
      }
      else if (l_colaSettings.isColaUSBVariant())
      {
        // Only the CoLa USB model is filled; the TCP and serial models keep their earlier values.
        final ColaUSBSettings l_settings = l_colaSettings.toColaUSBVariant();
        m_interfaceType.set(InterfaceType.USB);
        m_ethernetProtocolType.set(EthernetProtocol.COLA);

        m_colaUsbSettingsModel.setByteOrder(l_settings.getByteOrder());
        m_colaUsbSettingsModel.setColaAddressingMode(l_settings.getColaAddressingMode());
        m_colaUsbSettingsModel.setColaDialect(l_settings.getColaDialect());
        m_colaUsbSettingsModel.setConnectTimeout(l_settings.getConnectTimeout());
        m_colaUsbSettingsModel.setDuplexMode(l_settings.getDuplexMode());
        m_colaUsbSettingsModel.setHubAddress(HubAddress.create(hubAddress));
        m_colaUsbSettingsModel.setUsbDevicePath(l_settings.getUSBDevicePath());
        m_colaUsbSettingsModel.setUsbInputPipeShortPacketTerminate(l_settings.isUSBInputPipeShortPacketTerminate());
        m_colaUsbSettingsModel.setUsbInputPipeTransferTimeout(l_settings.getUSBInputPipeTransferTimeout());
        m_colaUsbSettingsModel.setUsbOutputPipeShortPacketTerminate(l_settings.isUSBOutputPipeShortPacketTerminate());
        m_colaUsbSettingsModel.setUsbOutputPipeTransferTimeout(l_settings.getUSBOutputPipeTransferTimeout());
        m_colaUsbSettingsModel.setAdditionalTimeout(m_additionalTimeout);

      }
      else
      {
        throw new IllegalArgumentException("Unsupported settings type: " + settings.getClass().getName());
      }
    }
    else if (settings.isIOLinkVariant())
    {
      // Only the connection ID is taken over; the hub address argument is not used for IO-Link,
      // and save always writes the root hub address.
      m_interfaceType.set(InterfaceType.IOLINK);
      IOLinkSettings l_ioLinkSettings = settings.toIOLinkVariant();
      m_ioLinkSettingsModel.setConnectionID(l_ioLinkSettings.getConnectionID());
    }
    else if (settings.isCola2Variant())
    {
      final Cola2Settings l_colaSettings = settings.toCola2Variant();

      if (l_colaSettings.isCola2TCPVariant())
      {
        // Mirrors the CoLa TCP branch with COLA2 selected; the CoLa TCP and serial models receive
        // the shared fields but no dialect or duplex mode, so those keep their prior values.
        m_interfaceType.set(InterfaceType.TCP);
        m_ethernetProtocolType.set(EthernetProtocol.COLA2);

        final Cola2TCPSettings l_colaTcpSettings = l_colaSettings.toCola2TCPVariant();

        m_cola2TcpSettingsModel.setByteOrder(l_colaTcpSettings.getByteOrder());
        m_cola2TcpSettingsModel.setColaAddressingMode(l_colaTcpSettings.getColaAddressingMode());
        m_cola2TcpSettingsModel.setConnectTimeout(l_colaTcpSettings.getConnectTimeout());
        m_cola2TcpSettingsModel.setHubAddress(HubAddress.create(hubAddress));
        m_cola2TcpSettingsModel.setAdditionalTimeout(m_additionalTimeout);
        m_cola2TcpSettingsModel.setIpAddress(l_colaTcpSettings.getIpAddress());
        m_cola2TcpSettingsModel.setTcpPort(l_colaTcpSettings.getPort());

        m_colaSerialSettingsModel.setByteOrder(l_colaTcpSettings.getByteOrder());
        m_colaSerialSettingsModel.setColaAddressingMode(l_colaTcpSettings.getColaAddressingMode());
        m_colaSerialSettingsModel.setConnectTimeout(l_colaTcpSettings.getConnectTimeout());
        m_colaSerialSettingsModel.setHubAddress(HubAddress.create(hubAddress));
        m_colaSerialSettingsModel.setAdditionalTimeout(m_additionalTimeout);

        m_colaTcpSettingsModel.setByteOrder(l_colaTcpSettings.getByteOrder());
        m_colaTcpSettingsModel.setColaAddressingMode(l_colaTcpSettings.getColaAddressingMode());
        m_colaTcpSettingsModel.setConnectTimeout(l_colaTcpSettings.getConnectTimeout());
        m_colaTcpSettingsModel.setHubAddress(HubAddress.create(hubAddress));
        m_colaTcpSettingsModel.setAdditionalTimeout(m_additionalTimeout);
        m_colaTcpSettingsModel.setIpAddress(l_colaTcpSettings.getIpAddress());
        m_colaTcpSettingsModel.setTcpPort(l_colaTcpSettings.getPort());
      }
      else if (l_colaSettings.isCola2USBVariant())
      {
        // Only the CoLa 2 USB model is filled, as in the CoLa USB case.
        m_interfaceType.set(InterfaceType.USB);
        m_ethernetProtocolType.set(EthernetProtocol.COLA2);
        final Cola2USBSettings l_settings = l_colaSettings.toCola2USBVariant();

        m_cola2UsbSettingsModel.setByteOrder(l_settings.getByteOrder());
        m_cola2UsbSettingsModel.setColaAddressingMode(l_settings.getColaAddressingMode());
        m_cola2UsbSettingsModel.setConnectTimeout(l_settings.getConnectTimeout());
        m_cola2UsbSettingsModel.setHubAddress(HubAddress.create(hubAddress));
        m_cola2UsbSettingsModel.setUsbDevicePath(l_settings.getUSBDevicePath());
        m_cola2UsbSettingsModel.setUsbInputPipeShortPacketTerminate(l_settings.isUSBInputPipeShortPacketTerminate());
        m_cola2UsbSettingsModel.setUsbInputPipeTransferTimeout(l_settings.getUSBInputPipeTransferTimeout());
        m_cola2UsbSettingsModel.setUsbOutputPipeShortPacketTerminate(l_settings.isUSBOutputPipeShortPacketTerminate());
        m_cola2UsbSettingsModel.setUsbOutputPipeTransferTimeout(l_settings.getUSBOutputPipeTransferTimeout());
        m_cola2UsbSettingsModel.setAdditionalTimeout(m_additionalTimeout);
      }
      else
      {
        throw new IllegalArgumentException("Unsupported settings type: " + settings.getClass().getName());
      }
    }
    else if (settings.isHttpVariant())
    {
      // HTTP is modelled as a TCP interface; only the address and port are copied, and neither the
      // hub address nor the additional timeout is applied.
      m_interfaceType.set(InterfaceType.TCP);
      m_ethernetProtocolType.set(EthernetProtocol.HTTP);
      m_httpSettingsModel.setWebserverAddress(settings.toHttpVariant().getWebserverAddress());
      m_httpSettingsModel.setWebserverPort(settings.toHttpVariant().getWebserverPort());
    }
    else
    {
      throw new IllegalArgumentException("Unsupported settings type: " + settings.getClass().getName());
    }
  }

  /**
   * Build the connection settings from the UI inputs and store them.
   */
  public void save()
  {
    // Stays null when the interface and protocol pair has no branch, for example USB with HTTP;
    // the timeout stays 0 in that case and for HTTP.
    ConnectionSettings l_ret = null;
    int l_additionalTimeout = 0;
    if (m_interfaceType.get() == InterfaceType.TCP)
    {
      if (m_ethernetProtocolType.get() == EthernetProtocol.COLA)
      {
        // The mandatory builder arguments (address, port and dialect) come from the model and the
        // remaining fields are set as options; the hub address travels beside the built settings
        // in ConnectionSettings.
        final ColaTCPSettings.Builder l_builder = new ColaTCPSettings.Builder(m_colaTcpSettingsModel.getIpAddress(), m_colaTcpSettingsModel.getTcpPort(), m_colaTcpSettingsModel.getColaDialect());
        l_builder.byteOrder(m_colaTcpSettingsModel.getByteOrder());
        l_builder.colaAddressingMode(m_colaTcpSettingsModel.getColaAddressingMode());
        l_builder.connectTimeout(m_colaTcpSettingsModel.getConnectTimeout());
        l_builder.duplexMode(m_colaTcpSettingsModel.getDuplexMode());
        l_additionalTimeout = m_colaTcpSettingsModel.getAdditionalTimeout();
        l_ret = new ConnectionSettings(l_builder.build(), m_colaTcpSettingsModel.getHubAddress());
      }
      else if (m_ethernetProtocolType.get() == EthernetProtocol.COLA2)
      {
        // The CoLa 2 builder takes no dialect; SSL comes from the model's flag, which load never
        // sets, so it keeps whatever the view or the defaults put there.
        final de.galrivio.sopas.scl.cola2.Cola2TCPSettings.Builder l_builder = new de.galrivio.sopas.scl.cola2.Cola2TCPSettings.Builder(m_cola2TcpSettingsModel.getIpAddress(), m_cola2TcpSettingsModel.getTcpPort());
        l_builder.byteOrder(m_cola2TcpSettingsModel.getByteOrder());
        l_builder.colaAddressingMode(m_cola2TcpSettingsModel.getColaAddressingMode());
        l_builder.connectTimeout(m_cola2TcpSettingsModel.getConnectTimeout());
        l_builder.sslEnabled(m_cola2TcpSettingsModel.isSSLEnabled());
        l_additionalTimeout = m_cola2TcpSettingsModel.getAdditionalTimeout();
        l_ret = new ConnectionSettings(l_builder.build(), m_cola2TcpSettingsModel.getHubAddress());
      }
      else if (m_ethernetProtocolType.get() == EthernetProtocol.HTTP)
      {
        final HttpSettings l_httpSettings = new HttpSettings.Builder(m_httpSettingsModel.getWebserverAddress(), m_httpSettingsModel.getWebserverPort()).build();
        // HTTP settings carry no hub address and leave the additional timeout at 0.
        l_ret = new ConnectionSettings(l_httpSettings);
      }
    }
    else if (m_interfaceType.get() == InterfaceType.SERIAL)
    {
      // The serial builder needs the port, the line parameters and the dialect up front; byte
      // order, addressing, timeout, duplex mode and wake-up are then set as options.
      final ColaSerialSettings.Builder l_builder = new ColaSerialSettings.Builder(
          m_colaSerialSettingsModel.getSerialPort(),
          m_colaSerialSettingsModel.getBaudrate(),
          m_colaSerialSettingsModel.getDatabits(),
          m_colaSerialSettingsModel.getParity(),
          m_colaSerialSettingsModel.getStopbits(),
          m_colaSerialSettingsModel.getColaDialect());
      l_builder.byteOrder(m_colaSerialSettingsModel.getByteOrder());
      l_builder.colaAddressingMode(m_colaSerialSettingsModel.getColaAddressingMode());
      l_builder.connectTimeout(m_colaSerialSettingsModel.getConnectTimeout());
      l_builder.duplexMode(m_colaSerialSettingsModel.getDuplexMode());
      l_builder.siLinkWakeupEnabled(m_colaSerialSettingsModel.isSiLinkWeakup());
      l_additionalTimeout = m_colaSerialSettingsModel.getAdditionalTimeout();
      l_ret = new ConnectionSettings(l_builder.build(), m_colaSerialSettingsModel.getHubAddress());
    }
    else if (m_interfaceType.get() == InterfaceType.IOLINK)
    {
      // The type and string of the selected connection ID are read directly. It is null when no
      // IO-Link port was detected and none was loaded, and then the stored value becomes null.
      final ConnectionId l_connectionID = m_ioLinkSettingsModel.getConnectionID();
      l_additionalTimeout = m_ioLinkSettingsModel.getAdditionalTimeout();
      if (l_connectionID != null)
      {
        // The poll delay is fixed at 0 and the hub address at the root, independent of any hub
        // address passed to load.
        final IOLinkSettings.Builder l_builder = new IOLinkSettings.Builder(l_connectionID.getConnectionType(), l_connectionID.getConnectionString()).pollDelay(0);
        l_ret = new ConnectionSettings(l_builder.build(), HubAddress.ROOT_ADDRESS);
      }
    }
    else if (m_interfaceType.get() == InterfaceType.USB)
    {
      if (m_ethernetProtocolType.get() == EthernetProtocol.COLA)
      {
        // CoLa USB takes only the dialect in its constructor; the device path and pipe options are
        // set afterwards.
        final ColaUSBSettings.Builder l_builder = new ColaUSBSettings.Builder(m_colaUsbSettingsModel.getColaDialect());
        l_builder.byteOrder(m_colaUsbSettingsModel.getByteOrder());
        l_builder.colaAddressingMode(m_colaUsbSettingsModel.getColaAddressingMode());
        l_builder.connectTimeout(m_colaUsbSettingsModel.getConnectTimeout());
        l_builder.duplexMode(m_colaUsbSettingsModel.getDuplexMode());
        l_builder.usbDevicePath(m_colaUsbSettingsModel.getUsbDevicePath());
        l_builder.usbInputPipeShortPacketTerminate(m_colaUsbSettingsModel.getUsbInputPipeShortPacketTerminate());
        l_builder.usbInputPipeTransferTimeout(m_colaUsbSettingsModel.getUsbInputPipeTransferTimeout());
        l_builder.usbOutputPipeShortPacketTerminate(m_colaUsbSettingsModel.getUsbOutputPipeShortPacketTerminate());
        l_builder.usbOutputPipeTransferTimeout(m_colaUsbSettingsModel.getUsbOutputPipeTransferTimeout());
        l_additionalTimeout = m_colaUsbSettingsModel.getAdditionalTimeout();
        l_ret = new ConnectionSettings(l_builder.build(), m_colaUsbSettingsModel.getHubAddress());
      }
      else if (m_ethernetProtocolType.get() == EthernetProtocol.COLA2)
      {
        // CoLa 2 USB has no required builder arguments and offers no dialect or duplex option.
        final Cola2USBSettings.Builder l_builder = new Cola2USBSettings.Builder();
        l_builder.byteOrder(m_cola2UsbSettingsModel.getByteOrder());
        l_builder.colaAddressingMode(m_cola2UsbSettingsModel.getColaAddressingMode());
        l_builder.connectTimeout(m_cola2UsbSettingsModel.getConnectTimeout());
        l_builder.usbDevicePath(m_cola2UsbSettingsModel.getUsbDevicePath());
        l_builder.usbInputPipeShortPacketTerminate(m_cola2UsbSettingsModel.getUsbInputPipeShortPacketTerminate());
        l_builder.usbInputPipeTransferTimeout(m_cola2UsbSettingsModel.getUsbInputPipeTransferTimeout());
        l_builder.usbOutputPipeShortPacketTerminate(m_cola2UsbSettingsModel.getUsbOutputPipeShortPacketTerminate());
        l_builder.usbOutputPipeTransferTimeout(m_cola2UsbSettingsModel.getUsbOutputPipeTransferTimeout());
        l_additionalTimeout = m_cola2UsbSettingsModel.getAdditionalTimeout();
        l_ret = new ConnectionSettings(l_builder.build(), m_cola2UsbSettingsModel.getHubAddress());
      }
    }

    // Without a callback the timeout is dropped; with one, the callback receives the chosen
    // model's value, for example 0 after saving HTTP settings.
    if (m_device != null)
    {
      m_device.setAdditionalTimeout(l_additionalTimeout);
    }
    // Overwritten on every save, including with null, so getValue reflects only the latest call.
    m_value = l_ret;
  }

  /**
   * @return property for InterfaceType used
   */
  public EnumProperty<InterfaceType> interfaceTypeProperty()
  {
    // The same property instance for the whole life of the model, so a binding to it survives
    // load(null), unlike bindings on the sub-models.
    return m_interfaceType;
  }

  /**
   * @return property for EthernetProtocol used
   */
  public EnumProperty<EthernetProtocol> ethernetProtocolTypeProperty()
  {
    return m_ethernetProtocolType;
  }

  /**
   * @return the m_colaTcpSettingsModel
   */
  public ColaTCPSettingsModel getColaTcpSettingsModel()
  {
    // Returns the current instance, which load(null) replaces; fetch it again after such a reset.
    return m_colaTcpSettingsModel;
  }

  /**
   * @return the m_cola2TcpSettingsModel
   */
  public Cola2TCPSettingsModel getCola2TcpSettingsModel()
  {
    return m_cola2TcpSettingsModel;
  }

  /**
   * @return the m_httpSettingsModel
   */
  public HttpSettingsModel getHttpTcpSettingsModel()
  {
    return m_httpSettingsModel;
  }

  /**
   * @return the m_colaSerialSettingsModel
   */
  public ColaSerialSettingsModel getColaSerialSettingsModel()
  {
    return m_colaSerialSettingsModel;
  }

  /**
   * @return the IO-Link settings model
   */
  public IOLinkSettingsModel getIOLinkSettingsModel()
  {
    return m_ioLinkSettingsModel;
  }

  /**
   * @return m_colaUsbSettingsModel
   */
  public ColaUsbSettingsModel getColaUsbSettingsModel()
  {
    return m_colaUsbSettingsModel;
  }

  /**
   * @return cola 2 usb settings model
   */
  public Cola2UsbSettingsModel getCola2UsbSettingsModel()
  {
    return m_cola2UsbSettingsModel;
  }

  /**
   * @return the m_value
   */
  public ConnectionSettings getValue()
  {
    // Null until save has run, and null again after a save whose selection matched no branch.
    return m_value;
  }

  /**
   * @return the device name property
   */
  public ReadOnlyStringProperty deviceNameProperty()
  {
    return m_deviceNameProperty.getReadOnlyProperty();
  }
  
  /**
   * @return the configuration
   */
  public SettingsWizardConfiguration getConfiguration()
  {
    // The same configuration object the constructor received; load uses its serial port detector
    // when resetting.
    return m_config;
  }
  
  /**
   * @param retriever the retriever
   */
  public static void setBitnessRetriever(final IBitnessRetriever retriever)
  {
    // Replaces the retriever for all instances; the change takes effect at the next construction
    // or load(null), and IO-Link lists already detected stay as they are.
    m_bitnessRetriever = retriever;
  }
}

/* vim: set ts=2 et sw=2: */
