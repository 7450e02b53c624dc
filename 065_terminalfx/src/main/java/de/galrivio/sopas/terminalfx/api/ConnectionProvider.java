package de.galrivio.sopas.terminalfx.api;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.scl.IConnection;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.terminalfx.internal.connection.TerminalConnection;

import java.net.URL;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.collections.FXCollections;

/**
 * This super class must be extended if external modules want to provide a data source to be used in a terminal.
 * 
 * This class provides a {@link ReadOnlyListProperty} of the currently available talk partners, as well as the
 * automatic creation of {@link ITerminalConnection} for the talk partners.
 */
public abstract class ConnectionProvider
{
    private final String m_title;
    /**
     * Every change to this list in this class goes through FXUtil.runLaterAndWait. Keep new
     * mutations on that same path so all writes to the observed list take one route.
     */
    private final ReadOnlyListWrapper<ITerminalConnection> m_connections = new ReadOnlyListWrapper<>(FXCollections.<ITerminalConnection>observableArrayList());
    
    /**
     * This constructor is intended to be called by subclasses only.
     * 
     * @param title A name for this provider that is presented to the user.
     */
    public ConnectionProvider(final String title)
    {
        // The title is stored as given; null is not rejected here.
        m_title = title;
    }

    /**
     * @return the title of this {@link ConnectionProvider}
     */
    public final String getTitle()
    {
        return m_title;
    }

    /**
     * Returns a list of all connections that this provider offers.
     * @return the currently available connections to provide
     */
    public ReadOnlyListProperty<ITerminalConnection> getConnections()
    {
        return m_connections;
    }

    /**
     * Allows to provide an icon for this provider to be used in the GUI
     * 
     * The default implementation returns null, in which case a default icon will be used.
     * Subclasses may override this method to supply a specific icon.
     * 
     * @return a URL to an icon representing this provider
     */
    public URL getProviderIconUrl()
    {
        return null;
    }

    /**
     * Removes all connections from the list of advertised connections
     * 
     * This method can be used to free all resources and leave the object in a reasonably clean state.
     */
    protected void clearConnections()
    {
        // This only empties the advertised list. The connections themselves are not closed here,
        // so terminals still using them keep them.
        FXUtil.runLaterAndWait(() -> m_connections.clear());
    }

    /**
     * <i>Immediately</i> removes a connection from the list advertised talk partners.
     *
     * The {@link TerminalConnection} is immediately removed from the advertised list,
     * despite it potentially still having open terminals connected to the associated {@link IConnection}.
     *
     * @param connection The object to remove from the provided talk partners
     */
    protected void removeConnection(final ITerminalConnection connection)
    {
        // This removes the first entry equal to the argument. If the connection is not in the
        // list, nothing changes.
        FXUtil.runLaterAndWait(() -> m_connections.remove(connection));
    }

    /**
     * <i>Immediately</i> removes a connection from the list advertised talk partners.
     * 
     * The {@link TerminalConnection} is immediately removed from the advertised list,
     * despite it potentially still having open terminals connected to the associated {@link IConnection}.
     *
     * @param indexToRemove The index of the object to remove from the provided talk partners
     */
    protected void removeConnection(final int indexToRemove)
    {
        // An index outside 0..size()-1 makes List.remove throw IndexOutOfBoundsException inside
        // the runnable. The int parameter selects List.remove(int), not removal by value.
        FXUtil.runLaterAndWait(() -> m_connections.remove(indexToRemove));
    }
    
    /**
     * Create a new unnamed {@link ITerminalConnection} in the form of {@link TerminalConnection}
     * based on the supplied @{link Settings}.
     *
     * The {@link TerminalConnection} will not yet be connected but only created.
     *
     * <p>
     * <b>Attention:</b><br>
     * The newly acquired {@link TerminalConnection} will be automatically added to the list of talk partners
     * advertised by this provider.
     * 
     * <p>
     * <b>NOTE:</b><br>
     * You should never create a new {@link Settings} instance (e.g. with
     * {@link Settings.Builder#build()} just to create your terminals. Try asking for existing settings!
     *
     * @param label The label attached to {@link TerminalConnection} and advertised by it.
     * @param settings The {@link Settings} to create the new {@link IConnection} upon in the future.
     * @return The newly created {@link TerminalConnection}
     * @see ConnectionProvider#provideSettings(ReadOnlyStringProperty, Settings, List)
     */
    protected ITerminalConnection provideSettings(final ReadOnlyStringProperty label, final Settings settings)
    {
        // The size is read here, before the insertion is queued, so the entry goes at the end as
        // of this call. For example, with 3 entries the index is 3, which appends.
        return provideSettings(m_connections.size(), label, settings);
    }

    /**
     * Create a new unnamed {@link ITerminalConnection} in the form of {@link TerminalConnection}
     * based on the supplied @{link Settings}.
     *
     * The {@link TerminalConnection} will not yet be connected but only created.
     *
     * <p>
     * <b>Attention:</b><br>
     * The newly acquired {@link TerminalConnection} will be automatically added to the list of talk partners
     * advertised by this provider.
     * 
     * <p>
     * <b>NOTE:</b><br>
     * You should never create a new {@link Settings} instance (e.g. with
     * {@link Settings.Builder#build()} just to create your terminals. Try asking for existing settings!
     *
     * @param index the index the {@link ITerminalConnection} of {@link Settings} should be provided at.
     * @param label The label attached to {@link TerminalConnection} and advertised by it.
     * @param settings The {@link Settings} to create the new {@link IConnection} upon in the future.
     * @return The newly created {@link TerminalConnection}
     * @see ConnectionProvider#provideSettings(ReadOnlyStringProperty, Settings, List) 
     */
    protected ITerminalConnection provideSettings(final int index, final ReadOnlyStringProperty label, final Settings settings)
    {
        // An empty hub address means the connection is used with no logical hubs.
        return provideSettings(index, label, settings, Collections.emptyList());
    }

    /**
     * Create a new unnamed {@link ITerminalConnection} in the form of {@link TerminalConnection}
     * based on the supplied @{link Settings}.
     *
     * The {@link TerminalConnection} will not yet be connected but only created.
     *
     * <p>
     * <b>Attention:</b><br>
     * The newly acquired {@link TerminalConnection} will be automatically added to the list of talk partners
     * advertised by this provider.
     * 
     * <p>
     * <b>NOTE:</b><br>
     * You should never create a new {@link Settings} instance (e.g. with
     * {@link Settings.Builder#build()} just to create your terminals. Try asking for existing settings!
     *
     * @param label The label attached to {@link TerminalConnection} and advertised by it.
     * @param settings The {@link Settings} to create the new {@link IConnection} upon in the future.
     * @param hubAddress The hub address for the provided {@link Settings}.
     * @return The newly created {@link TerminalConnection}
     */
    protected ITerminalConnection provideSettings(final ReadOnlyStringProperty label, final Settings settings,
            final List<Integer> hubAddress)
    {
        // This appends in the same way as the two-argument overload, but passes the caller's hub
        // address through.
        return provideSettings(m_connections.size(), label, settings, hubAddress);
    }

    /**
     * Create a new unnamed {@link ITerminalConnection} in the form of {@link TerminalConnection}
     * based on the supplied @{link Settings}.
     *
     * <p>
     * <b>Attention:</b><br>
     * The newly acquired {@link TerminalConnection} will be automatically added to the list of talk partners
     * advertised by this provider.
     * 
     * <p>
     * <b>NOTE:</b><br>
     * You should never create a new {@link Settings} instance (e.g. with
     * {@link Settings.Builder#build()} just to create your terminals. Try asking for existing settings!
     *
     * @param index the index the {@link ITerminalConnection} of {@link Settings} should be provided at.
     * @param label The label attached to {@link TerminalConnection} and advertised by it.
     * @param settings The {@link Settings} to create the new {@link IConnection} upon in the future.
     * @param hubAddress The hub address for the provided {@link Settings}.
     * @return The newly created {@link TerminalConnection}
     */
    protected ITerminalConnection provideSettings(final int index, final ReadOnlyStringProperty label,
            final Settings settings, final List<Integer> hubAddress)
    {
        // The connection is created on the calling thread; only the insertion into the list goes
        // through FXUtil. A valid index is 0..size(), where size() appends. Any other index makes
        // List.add throw IndexOutOfBoundsException.
        ITerminalConnection newConnection = TerminalConnection.of(this, label, settings, hubAddress);
        FXUtil.runLaterAndWait(() -> m_connections.add(index, newConnection));
        return newConnection;
    }

    /**
     * Create a new {@link TerminalConnection} based on the supplied {@link IConnection}.
     *
     * The {@link IConnection} must be already connected (i.e. {@link IConnection#isOpen()} must return true).
     *
     * <p>
     * <b>Attention:</b><br>
     * The newly acquired {@link TerminalConnection} will be automatically added to the list of
     * talk partners advertised by this provider.
     * 
     * <p>
     * <b>Attention:</b><br>
     * You need to release the connection yourself by closing the {@link TerminalConnection} later on!
     *
     * <p>
     * <b>NOTE:</b><br>
     * You should never create a new {@link IConnection} instance (e.g. with {@link IConnection#create(Settings)})
     * just to create your terminals. Try obtaining existing connection instances instead from a suitable provider!
     *
     * @param label The label attached to the wrapper and advertised by it.
     * @param connection The {@link IConnection} to wrap in the {@link TerminalConnection}
     * @return The newly created {@link TerminalConnection}
     * @see ConnectionProvider#provideConnection(DeviceConnectionWrapper)
     * @see ConnectionProvider#provideConnection(ReadOnlyStringProperty, IConnection, List)
     */
    protected ITerminalConnection provideConnection(final ReadOnlyStringProperty label, final IConnection connection)
    {
        return provideConnection(label, connection, Collections.emptyList());
    }

    /**
     * Create a new {@link TerminalConnection} based on the supplied {@link IConnection} and the given hubAddress.
     *
     * The {@link IConnection} must be already connected (i.e. {@link IConnection#isOpen()} must return true).
     *
     * <p>
     * <b>Attention:</b><br>
     * The newly acquired {@link TerminalConnection} will be automatically added to the list of
     * talk partners advertised by this provider.
     * 
     * <p>
     * <b>Attention:</b><br>
     * You need to release the connection yourself by closing the {@link TerminalConnection} later on!
     *
     * <p>
     * <b>NOTE:</b><br>
     * You should never create a new {@link IConnection} instance (e.g. with {@link IConnection#create(Settings)})
     * just to create your terminals. Try obtaining existing connection instances instead from a suitable provider!
     *
     * @param label The label attached to the wrapper and advertised by it.
     * @param connection The {@link IConnection} to wrap in the {@link TerminalConnection}
     * @param hubAddress The hub address for the provided {@link IConnection}.
     * @return The newly created {@link TerminalConnection}
     * @see ConnectionProvider#provideConnection(DeviceConnectionWrapper)
     * @see ConnectionProvider#provideConnection(ReadOnlyStringProperty, IConnection)
     */
    protected ITerminalConnection provideConnection(final ReadOnlyStringProperty label, final IConnection connection,
            final List<Integer> hubAddress)
    {
        // DeviceConnectionWrapper copies hubAddress, so later changes to the caller's list do not
        // reach the new connection.
        return provideConnection(new DeviceConnectionWrapper(label, connection, hubAddress));
    }

    /**
     * Create a new {@link TerminalConnection} based on the supplied {@link DeviceConnectionWrapper}.
     *
     * The {@link IConnection} must be already connected (i.e. {@link IConnection#isOpen()} must return true).
     *
     * <p>
     * <b>Attention:</b><br>
     * The newly acquired {@link TerminalConnection} will be automatically added to the list of
     * talk partners advertised by this provider.
     * 
     * <p>
     * <b>Attention:</b><br>
     * You need to release the connection yourself by closing the {@link TerminalConnection} later on!
     *
     * <p>
     * <b>NOTE:</b><br>
     * You should never create a new {@link IConnection} instance (e.g. with {@link IConnection#create(Settings)})
     * just to create your terminals. Try obtaining existing connection instances instead from a suitable provider!
     *
     * @param deviceConnection The {@link DeviceConnectionWrapper} to wrap in the {@link TerminalConnection}
     * @return The newly created {@link TerminalConnection}
     * @see ConnectionProvider#provideConnection(ReadOnlyStringProperty, IConnection, List)
     * @see ConnectionProvider#provideConnection(ReadOnlyStringProperty, IConnection)
     */
    protected ITerminalConnection provideConnection(final DeviceConnectionWrapper deviceConnection)
    {
        // Wrapper-based connections always go to the end of the list; there is no overload that
        // takes an index.
        ITerminalConnection newConnection = TerminalConnection.of(this, deviceConnection);
        // The list accepts duplicates. Nothing here checks whether an equal wrapper was already
        // provided.
        FXUtil.runLaterAndWait(() -> m_connections.add(newConnection));
        return newConnection;
    }

    /**
     * Create a new {@link TerminalConnection} based on the supplied {@link SystemConnectionWrapper}.
     *
     * <p>
     * <b>Attention:</b><br>
     * The newly acquired {@link TerminalConnection} will be automatically added to the list of
     * talk partners advertised by this provider.
     *
     * <p>
     * <b>NOTE:</b><br>
     * You should never create a new {@link IConnection} instance (e.g. with {@link IConnection#create(Settings)})
     * just to create your terminals. Try obtaining existing connection instances instead from a suitable provider!
     *
     * @param systemConnection The {@link SystemConnectionWrapper} to wrap in the {@link TerminalConnection}
     * @return The newly created {@link TerminalConnection}
     */
    protected ITerminalConnection provideConnection(final SystemConnectionWrapper systemConnection)
    {
        // As with the device wrapper, this appends without a duplicate check.
        final ITerminalConnection newConnection = TerminalConnection.of(this, systemConnection);
        FXUtil.runLaterAndWait(() -> m_connections.add(newConnection));
        return newConnection;
    }

    /**
     * Provide the given {@link ITerminalConnection} at the current end of the provider list.
     * 
     * @param connection The {@link ITerminalConnection} to be provided.
     */
    protected void provideTerminalConnection(final ITerminalConnection connection)
    {
        // Reading size() first makes this an append, for example index 2 when two entries exist.
        provideTerminalConnection(m_connections.size(), connection);
    }
    
    /**
     * Provide the given {@link ITerminalConnection} at the given index of the provider list.
     * 
     * @param index The index where the {@link ITerminalConnection} to be provided.
     * @param connection The {@link ITerminalConnection} to be provided.
     */
    protected void provideTerminalConnection(final int index, final ITerminalConnection connection)
    {
        // The connection is inserted as given. Its getProvider() is not compared with this
        // provider.
        FXUtil.runLaterAndWait(() -> m_connections.add(index, connection));
    }
}
