/*
 * Bundles a display label with several connections and a parallel list of hub addresses, where the
 * entry at each index belongs to the connection at the same index.
 */
package de.galrivio.sopas.terminalfx.api;

import de.galrivio.sopas.scl.IConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ReadOnlyStringProperty;

public class SystemConnectionWrapper
{
    private final ReadOnlyStringProperty m_labelProperty;
    private final List<IConnection> m_connections;
    private final List<List<Integer>> m_hubAddresses;

    public SystemConnectionWrapper(final ReadOnlyStringProperty label, final List<IConnection> connections, final List<List<Integer>> hubAddresses)
    {
        // Rejects mismatched lengths so that each connection has a hub address at its own index.
        // For example, two connections with one address list throw here.
        if (connections.size() != hubAddresses.size())
        {
            throw new IllegalArgumentException("Size of connections and HubAddresses must be the same!");
        }
        this.m_labelProperty = label;
        // Both outer lists are copied, so later changes to the caller's lists do not alter this
        // wrapper.
        this.m_connections = new ArrayList<>(connections);
        this.m_hubAddresses = new ArrayList<>(hubAddresses);
    }

    public List<IConnection> getConnectionsUnmodifiable()
    {
        return Collections.unmodifiableList(m_connections);
    }

    public List<List<Integer>> getHubAddresses()
    {
        return m_hubAddresses;
    }

    public ReadOnlyStringProperty labelProperty()
    {
        return m_labelProperty;
    }

    public String getLabel()
    {
        return m_labelProperty.get();
    }
}
