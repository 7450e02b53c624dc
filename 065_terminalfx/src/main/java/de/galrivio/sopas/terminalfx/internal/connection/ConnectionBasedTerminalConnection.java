package de.galrivio.sopas.terminalfx.internal.connection;

import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.terminalfx.api.ConnectionProvider;
import de.galrivio.sopas.terminalfx.api.DeviceConnectionWrapper;
import de.galrivio.sopas.terminalfx.api.SystemConnectionWrapper;

import java.util.ArrayList;
import java.util.List;

import javafx.beans.property.ReadOnlyStringWrapper;

/**
 * A terminal connection initialized with several hubbed connections.
 *
 */
public class ConnectionBasedTerminalConnection extends TerminalConnection {
    
    /** The multiple already established connections. */
    final List<IConnection> m_connections = new ArrayList<>();
    
    /** The hub address of each corresponding connection. */
    final List<List<Integer>> m_hubAddresses = new ArrayList<>();

    
    /**
     * Creates a {@code ConnectionBasedTerminalConnection} for a single, regular connection.
     * 
     * @param label The label of the terminal.
     * @param deviceConnection The device connection.
     */
    public ConnectionBasedTerminalConnection(final String label, final DeviceConnectionWrapper deviceConnection){
        this(label, null, deviceConnection);
    }
    
    /**
     * Creates a {@code ConnectionBasedTerminalConnection} for a single, regular connection.
     * 
     * @param label The label of the terminal.
     * @param provider The connection provider.
     * @param deviceConnection The device connection.
     */
    public ConnectionBasedTerminalConnection(final String label, final ConnectionProvider provider, final DeviceConnectionWrapper deviceConnection){
        super(label, provider);
        // The two lists are index-aligned: entry i of m_hubAddresses belongs to connection i, and
        // every constructor adds to both.
        m_connections.add(deviceConnection.getConnection());
        m_hubAddresses.add(deviceConnection.getHubAddress());
    }
    
    /**
     * Creates a {@code ConnectionBasedTerminalConnection} for multiple connections.
     * 
     * @param label The label of the terminal.
     * @param systemConnection The system connection.
     */
    public ConnectionBasedTerminalConnection(final String label, final SystemConnectionWrapper systemConnection){
        this(label, null, systemConnection);
    }
    
    /**
     * Creates a {@code ConnectionBasedTerminalConnection} for multiple connections.
     * 
     * @param label The label of the terminal.
     * @param provider the connection provider.
     * @param systemConnection The system connection.
     */
    public ConnectionBasedTerminalConnection(final String label, final ConnectionProvider provider, final SystemConnectionWrapper systemConnection){
        super(label, provider);
        // Assumes the wrapper returns as many hub addresses as connections, in the same order;
        // doConnect pairs them by index.
        m_connections.addAll(systemConnection.getConnectionsUnmodifiable());
        m_hubAddresses.addAll(systemConnection.getHubAddresses());
    }
    
    @Override
    protected void doConnect() {
        for (int i=0; i<m_connections.size(); i++){
            // These connections are already established; connecting only registers them as targets
            // and opens nothing.
            addTarget(new DeviceConnectionWrapper(new ReadOnlyStringWrapper(m_connections.get(i).createDisplayInfo()), 
                                                  m_connections.get(i), 
                                                  m_hubAddresses.get(i)));
        }
    }

    @Override
    protected void doDisconnect() {
        for (int i=0; i<m_connections.size(); i++){
            // The connections are only unregistered as targets, not closed.
            removeTarget(new DeviceConnectionWrapper(new ReadOnlyStringWrapper(m_connections.get(i).createDisplayInfo()), 
                                                    m_connections.get(i), 
                                                    m_hubAddresses.get(i)));
        }
    }

    @Override
    public List<ConnectionSettings> getSettings() {
        List<ConnectionSettings> l_settingsList = new ArrayList<>();
        for (int i=0; i<m_connections.size(); i++){
            // Connections without settings are skipped, so the result can be shorter than the
            // connection list.
            Settings l_settings = m_connections.get(i).getSettings();
            if (l_settings != null){
                l_settingsList.add(new ConnectionSettings(l_settings, m_hubAddresses.get(i))); 
            }
        }
        return l_settingsList;
    }

    
}
