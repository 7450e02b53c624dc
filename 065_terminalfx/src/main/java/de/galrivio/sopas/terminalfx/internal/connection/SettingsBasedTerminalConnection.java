package de.galrivio.sopas.terminalfx.internal.connection;

import de.galrivio.sopas.scl.ConnectionFactory;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.scl.internal.devicedescription.StandardBlockDescription;
import de.galrivio.sopas.terminalfx.api.ConnectionProvider;
import de.galrivio.sopas.terminalfx.api.DeviceConnectionWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ReadOnlyStringWrapper;
import javafx.util.Callback;

/**
 * Terminal connection provided by only the set of the SOPAS settings.
 *
 */
public class SettingsBasedTerminalConnection extends TerminalConnection {

  
  /**
   * Internal used connection factory that provides a description provider for unknown devices.
   */
  private class ConnectionFactoryWrapper implements Callback<Settings, IConnection> {

    /** The connection factory used as delegatee. */
    private final ConnectionFactory m_delegatee;

    /**
     * Constructor.
     */
    public ConnectionFactoryWrapper() {
      // Every device gets StandardBlockDescription regardless of its device info, so connecting
      // needs no device-specific description.
      m_delegatee = new ConnectionFactory(new DescriptionProvider() {

        @Override
        public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {
          return StandardBlockDescription.getInstance();
        }
      });
    }

    @Override
    public IConnection call(Settings settings) {
      return m_delegatee.createConnection(settings);
    }
  }

  /** A logger class. */
  private static final Logger LOG = Logger.getLogger(SettingsBasedTerminalConnection.class.getName());

  /** The list of settings and it's corresponding hub address. */
  private final List<ConnectionSettings> m_settings;

  /** The list of connections. */
  private final List<DeviceConnectionWrapper> m_connections;

  /** The connection factory to be used during the connect phase. */
  private Callback<Settings, IConnection> m_connectionFactory;

  /**
   * Constructor for a connection based only on a SOPAS settings.
   * 
   * @param label The label of the terminal.
   * @param settings The SOPAS settings.
   */
  public SettingsBasedTerminalConnection(final String label, final Settings settings) {
    // A device reached without a hub address.
    this(label, settings, Collections.emptyList());
  }

  /**
   * Constructor for a connection based only on a SOPAS settings.
   * 
   * @param label The label of the terminal.
   * @param settings The SOPAS settings of the device connection.
   * @param hubAddress The hub address for the hubbed device.
   */
  public SettingsBasedTerminalConnection(final String label, final Settings settings, final List<Integer> hubAddress) {
    this(label, null, settings, hubAddress);
  }
  
  /**
   * Constructor for a connection based only on a SOPAS settings.
   * 
   * @param label The label of the terminal.
   * @param provider The connection provider.
   * @param settings The SOPAS settings of the device connection.
   * @param hubAddress The hub address for the hubbed device.
   */
  public SettingsBasedTerminalConnection(final String label, final ConnectionProvider provider, final Settings settings, final List<Integer> hubAddress) {
    this(label, provider, new ConnectionSettings(settings, hubAddress));
  }

  /**
   * Constructor for a connection based only on the connection settings.
   * 
   * @param label The label of the terminal.
   * @param provider The connection provider.
   * @param settings The connection settings describing the device connection.
   */
  public SettingsBasedTerminalConnection(final String label, final ConnectionProvider provider, ConnectionSettings settings) {
    this(label, provider, Collections.singletonList(settings));
  }

  /**
   * Constructor for a connection based only on the connection settings.
   * 
   * @param label The label of the terminal.
   * @param provider The connection provider.
   * @param settings The connection settings describing the device connection.
   */
  public SettingsBasedTerminalConnection(final String label, final ConnectionProvider provider, List<ConnectionSettings> settings) {
    super(label, provider);
    // Copied, so later changes to the caller's list do not change which devices are connected.
    m_settings = new ArrayList<>(settings);
    m_connections = new ArrayList<>();
    m_connectionFactory = new ConnectionFactoryWrapper();
  }

  /**
   * Sets the connection factory to be used during connect.
   * 
   * @param factory The connection factory.
   */
  public void setConnectionFactory(Callback<Settings, IConnection> factory) {
    // Must not be null; doConnect calls it once for every settings entry.
    m_connectionFactory = factory;
  }

  /**
   * Connects to the devices and adds them as targets.
   * 
   * @throws IOException
   *             When an I/O error occurs during the connection attempt.
   */
  @Override
  protected void doConnect() throws IOException {
    LOG.log(Level.INFO, "Start connecting to device.");
    // Connects the devices in list order; all of them must succeed before any becomes a target.
    for (ConnectionSettings l_settings : m_settings) {
      try {
        IConnection l_connection = m_connectionFactory.call(l_settings.getSclSettings());
        // A null connection is treated like a connect failure, so the rollback below also runs for
        // it.
        if (l_connection == null) {
          throw new IOException("Failed to create connection!");
        }
        l_connection.connect();
        if (l_settings.getSclSettings().isCola2Variant()) {
          // For CoLa 2 variants the root device is read right after connecting.
          try {
            l_connection.getRootDevice();
          } catch (IOException e) {
            // Not yet in the list, so it is closed here before the rollback below.
            try {
              l_connection.disconnect();
            } catch (IOException e1) {
              LOG.warning("Failed to disconnect from device during rollback: " + e1);
            }
            throw e;
          }
        }
        m_connections.add(new DeviceConnectionWrapper(new ReadOnlyStringWrapper(l_connection.createDisplayInfo()),
            l_connection, l_settings.getHubAddress()));
      } catch (IOException e) {
        //Try to get all established connections closed
        for (DeviceConnectionWrapper l_establishedConnection : m_connections) {
          // Rollback: each earlier connection is disconnected. A failing disconnect is only
          // logged, so the remaining ones still get closed.
          try {
            l_establishedConnection.getConnection().disconnect();
          } catch (IOException e1) {
            LOG.warning("Failed to disconnect from device during rollback: " + e1);
          }
        }
        // Cleared so a later doDisconnect or retry does not see the rolled-back connections.
        m_connections.clear();
        LOG.severe("Failed to connect to device: " + e);
        // Rethrows the original error once the rollback is done.
        throw e;
      } 
    }
    LOG.log(Level.INFO, "Connection established.");
    // Targets are added only after every device has connected, so a failure leaves no partial
    // target set.
    m_connections.forEach(this::addTarget);
  }

  /**
   * Disconnects from the devices and removes them as targets.
   */
  @Override
  protected void doDisconnect() {
    LOG.log(Level.INFO, "Start disconnecting from device");
    // Each device is removed as a target before it is disconnected. A failing disconnect is logged
    // and the loop continues.
    for (DeviceConnectionWrapper l_connection : m_connections) {
      removeTarget(l_connection);
      try {
        l_connection.getConnection().disconnect();
      } catch (IOException e) {
        LOG.severe("Failed to disconnect from device: " + e);
      }
    }
    LOG.log(Level.INFO, "Disconnect done.");
    // Cleared after the loop so the next doConnect starts from an empty list.
    m_connections.clear();
  }

  @Override
  public List<ConnectionSettings> getSettings() {
    // Returns the internal list, not a copy; changes to it alter which devices the next doConnect
    // opens.
    return m_settings;
  }

}
