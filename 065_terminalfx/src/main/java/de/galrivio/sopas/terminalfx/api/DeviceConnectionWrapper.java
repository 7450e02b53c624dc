package de.galrivio.sopas.terminalfx.api;

import de.galrivio.sopas.scl.IConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ReadOnlyStringProperty;

/**
 * Wraps a {@link IConnection} with metadata necessary to open a Sopas Terminal FX.
 */
public class DeviceConnectionWrapper
{
    private final ReadOnlyStringProperty m_labelProperty;
    private final IConnection m_connection;
    private final List<Integer> m_hubAddress;

    /**
     * Creates a new {@link DeviceConnectionWrapper} with no logical hubs.
     *
     * @param label The label displayed for the {@link DeviceConnectionWrapper}
     * @param connection The Sopas {@link IConnection} that is being wrapped
     */
    public DeviceConnectionWrapper(final ReadOnlyStringProperty label, final IConnection connection)
    {
        this(label, connection, Collections.emptyList());
    }

    /**
     * Creates a new {@link DeviceConnectionWrapper} with a given list of logical hubs.
     *
     * @param label The label displayed for the {@link DeviceConnectionWrapper}
     * @param connection The Sopas {@link IConnection} that is being wrapped
     * @param hubAddress The logical hub address to use when accessing the data source through the given connection
     */
    public DeviceConnectionWrapper(final ReadOnlyStringProperty label, final IConnection connection,
            final List<Integer> hubAddress)
    {
        super();
        m_labelProperty = label;
        m_connection = connection;
        // Copying the list means later changes to the caller's list do not affect this wrapper. A
        // null hubAddress makes the ArrayList constructor throw NullPointerException.
        m_hubAddress = new ArrayList<>(hubAddress);
    }

    /**
     * @return The Sopas {@link IConnection} data source that is being wrapped
     */
    public IConnection getConnection()
    {
        return m_connection;
    }

    /**
     * @return the logical hub address to use when accessing the data source through the given connection
     */
    public List<Integer> getHubAddress()
    {
        // This returns a read-only view of the internal copy; changes made through it are
        // rejected.
        return Collections.unmodifiableList(m_hubAddress);
    }

    /**
     * @return {@link ReadOnlyStringProperty} for the label representing the {@link DeviceConnectionWrapper} as well as
     * the TerminalFX
     */
    public ReadOnlyStringProperty labelProperty()
    {
        return m_labelProperty;
    }

    /**
     * @return the label representing the {@link DeviceConnectionWrapper} as well as the TerminalFX
     */
    public String getLabel()
    {
        // This reads the property's current value, so it follows later label changes.
        return m_labelProperty.get();
    }

    /**
     * The label is left out, matching equals: wrappers with the same connection and hub address
     * hash alike whatever their labels.
     */
    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((m_connection == null) ? 0 : m_connection.hashCode());
        result = prime * result + ((m_hubAddress == null) ? 0 : m_hubAddress.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        if (obj == null)
        {
            return false;
        }
        // The check uses instanceof, so a subclass instance can compare equal to a plain wrapper.
        if (!(obj instanceof DeviceConnectionWrapper))
        {
            return false;
        }
        DeviceConnectionWrapper other = (DeviceConnectionWrapper)obj;
        if (m_connection == null)
        {
            if (other.m_connection != null)
            {
                return false;
            }
        }
        else if (!m_connection.equals(other.m_connection))
        {
            return false;
        }
        if (m_hubAddress == null)
        {
            if (other.m_hubAddress != null)
            {
                return false;
            }
        }
        else if (!m_hubAddress.equals(other.m_hubAddress))
        {
            return false;
        }
        return true;
    }
}
