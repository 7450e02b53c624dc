package de.galrivio.sopas.settingseditor;

import de.galrivio.iolink.communication.ConnectionId;
import de.galrivio.iolink.communication.SiLinkBoxConnection;
import de.galrivio.iolink.communication.TmgBoxConnection;
import de.galrivio.sopas.communication.cola.SerialPortProxy;
import de.galrivio.sopas.scl.Settings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * The configuration for the {@link SettingsWizard}.
 * <p>
 * This class allows customizing the {@link SettingsWizard} content.
 * It can e.g. restrict the available interfaces e.g. TCP,IO-Link or USB managed by the wizard
 * or it can define which ethernet protocol will be supported like COLA or COLA2 or HTTP.
 * <p>
 * The following default configuration is used by the {@link SettingsWizard}.
 * <ul>
 * <li>Supported interface list: TCP, Serial, IO-Link, USB
 * <li>Supported ethernet protocols: COLA, COLA2, HTTP
 * </ul>
 *
 */
public class SettingsWizardConfiguration
{
  /**
   * By default every interface and protocol is offered; restrictWizardSelectionOptions replaces
   * both sets.
   */
  private EnumSet<InterfaceType> m_interfaceTypes = EnumSet.allOf(InterfaceType.class);
  private EnumSet<EthernetProtocol> m_protocols = EnumSet.allOf(EthernetProtocol.class);
  private final Settings m_settings;
  private final List<Integer> m_hubAddress;

  private ISerialPortDetector m_serialPortDetector;

  private IIOLinkPortDetector m_iolinkPortDetector;

  public SettingsWizardConfiguration()
  {
    // Null settings stand for a new connection; the hub address is an empty list rather than null.
    this(null, Collections.emptyList());
  }

  public SettingsWizardConfiguration(Settings settings, List<Integer> hubAddress)
  {
    m_settings = settings;
    // Both values are stored as given, without a copy.
    m_hubAddress = hubAddress;
  }

  /**
   * Get the settings object which will be used to initialize the wizard.
   *
   * @return the initial settings.
   */
  public Settings getSettings()
  {
    return m_settings;
  }

  /**
   * Get the hub address which will be used to initialize the wizard.
   *
   * @return the hub address list
   */
  public List<Integer> getHubAddress()
  {
    return m_hubAddress;
  }

  public EnumSet<InterfaceType> getInterfaces()
  {
    return m_interfaceTypes;
  }

  public EnumSet<EthernetProtocol> getEthernetProtocols()
  {
    return m_protocols;
  }

  /**
   * Interfaces must be non-null and non-empty, otherwise a NullPointerException or
   * IllegalArgumentException is thrown. Protocols are checked only when TCP is included. For
   * example, {SERIAL} with no protocols is accepted, but {TCP} with an empty set throws. Both sets
   * are kept by reference.
   */
  public void restrictWizardSelectionOptions(EnumSet<InterfaceType> interfaces, EnumSet<EthernetProtocol> protocols)
  {
    if (Objects.requireNonNull(interfaces).isEmpty())
    {
      throw new IllegalArgumentException("There must be at least one interface which will be supported by the wizard!");
    }

    if (interfaces.contains(InterfaceType.TCP) && Objects.requireNonNull(protocols).isEmpty())
    {
      throw new IllegalArgumentException("There must be at least on ethernet protocol which will be supported by the wizard!");
    }

    m_interfaceTypes = interfaces;
    m_protocols = protocols;
  }

  /**
   * Get the used {@link ISerialPortDetector} instance
   * which provides a list of attached serial port devices.
   * <p>
   * Defaults to {@link SerialPortDetector#detectSerialPorts()}.
   *
   * @return the {@link ISerialPortDetector}.
   */
  public ISerialPortDetector getSerialPortDetector()
  {
    // The default is created lazily, so passing null to the setter brings back the default
    // detector.
    if (m_serialPortDetector == null)
    {
      m_serialPortDetector = new SerialPortDetector();
    }
    return m_serialPortDetector;
  }

  /**
   * Overwrites the serial port detection during the wizard.
   *
   * @param detector the detector to overwrite the default.
   */
  public void setSerialPortDetector(ISerialPortDetector detector)
  {
    m_serialPortDetector = detector;
  }

  private static class SerialPortDetector implements ISerialPortDetector
  {
    private static final Logger LOG = Logger.getLogger(SerialPortDetector.class.getName());

    @Override
    public List<String> detectSerialPorts()
    {
      List<String> l_serialPorts = new ArrayList<>();
      try
      {
        l_serialPorts = SerialPortProxy.getPortList();
      }
      catch (IOException e)
      {
        // On IOException the error is logged and an empty list is returned, so the wizard shows no
        // ports instead of failing.
        LOG.severe(e.getMessage());
      }
      return l_serialPorts;
    }
  }

  /**
   * Get the used {@link IIOLinkPortDetector} instance
   * which provides a list of attached io link device.
   * <p>
   * The default implementation will use the IO-Links of the TMG-Box and SiLink-Box implementations.
   *
   * @return the {@link IIOLinkPortDetector}.
   */
  public IIOLinkPortDetector getIOLinkPortDetector()
  {
    if (m_iolinkPortDetector == null)
    {
      m_iolinkPortDetector = new IOLinkPortDetector();
    }
    return m_iolinkPortDetector;
  }

  /**
   * Overwrites the io link port detection during the wizard.
   *
   * @param detector the detector to overwrite the default.
   */
  public void setIOLinkPortDetector(IIOLinkPortDetector detector)
  {
    m_iolinkPortDetector = detector;
  }

  private static class IOLinkPortDetector implements IIOLinkPortDetector
  {
    @Override
    public List<ConnectionId> detectIOLinkPorts()
    {
      // TMG ids come first and SiLink ids are appended to the same list, so the list returned for
      // TMG must be modifiable.
      List<ConnectionId> l_findConnectionIds = TmgBoxConnection.findConnectionIds();
      l_findConnectionIds.addAll(SiLinkBoxConnection.findConnectionIds());
      return l_findConnectionIds;
    }
  }
}
