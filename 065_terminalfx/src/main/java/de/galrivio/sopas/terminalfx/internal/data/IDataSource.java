package de.galrivio.sopas.terminalfx.internal.data;

import de.galrivio.sopas.terminalfx.internal.connection.IInternalTerminalConnection;
import de.galrivio.sopas.terminalfx.internal.data.framing.Framing;
import de.galrivio.sopas.terminalfx.internal.filter.IFilter;
import de.galrivio.sopas.terminalfx.internal.recorder.ILogFile;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.List;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.StringProperty;

/**
 * <p>
 * Interface for a data source object providing the possibility to send data, and to register a
 * listener for incoming data and connection states.
 * </p>
 * <p>
 * The {@link #stateProperty()} gives access to the current connection (state).
 * </p>
 * <p>
 * To get notified on incoming data, you have to register an {@link IDataSourceListener} through
 * {@link #addListener(IDataSourceListener)} and remove it through
 * {@link #removeListener(IDataSourceListener)} if it isn't needed anymore.
 * </p>
 * <p>
 * Framing is used to chunk the incoming data.<br />
 * It can be set through the {@link #setFraming(Framing)} method. A framing suggestion can be requested
 * through {@link #getFramingSuggestion(String)}.<br />
 * The suggestion is predicted by the data of the buffer.
 * </p>
 * <p>
 * If the source has defined targets they can be accessed through {@link #targetsProperty()}. With
 * the {@link #getTargetsUnmodifiable()} method you can iterate over the target list. If you get
 * notified through the target list by a change, it is indicated that the targets have changed!
 * </p>
 * <p>
 * It also can be transformed to the more specific data source types {@link IInternalTerminalConnection} and {@link ILogFile} by calling
 * {@link #toConnection()} or {@link #toLogFile()}.
 * </p>
 * <p>
 * If you send data to the source, by calling {@link #sendData(String text)} or
 * {@link #sendFile(Path path)}, you can use the {@link #sendingSupportedProperty()} to get notified
 * that the source has changed the ability to be send data to.
 * </p>
 * <p>
 * A Terminal filter can be accessed or set by calling {@link #getFilter()} or {@link #setFilter(IFilter)}.
 * There is method to access the property every time directly to get the new filters. The active state can
 * be set by {@link #setFilterActive(boolean)}, which is also available as a property.
 * </p>
 */
public interface IDataSource {
    /**
     * <p>
     * Property to handle the label.
     * </p>
     * 
     * @see #getLabel()
     * 
     * @return A property which contains the label informing the user of the source origin.
     */
    public StringProperty labelProperty();

    /** @return The user-friendly source label informing the user where the data is from. */
    public String getLabel();

    /** @return The data source type. */
    public DataSourceType getType();

    /** @return <code>true</code> if the source is a terminal connection, <code>false</code> else. */
    public boolean isConnection();

    /**
     * <p>
     * Transforms the data source to a more specific type of connection, if possible.
     * </p>
     * 
     * @return
     *         A connection if possible, else <code>null</code>.
     */
    public IInternalTerminalConnection toConnection();

    /** @return <code>true</code> if the source is a log file, <code>false</code> else. */
    public boolean isLogFile();

    /**
     * <p>
     * Transforms the data source into a more specific type of log file, if possible.
     * </p>
     * 
     * @return
     *         A log file if possible, else <code>null</code>.
     */
    public ILogFile toLogFile();

    /** @return A property to get notified whether sending data is supported. */
    public ReadOnlyBooleanProperty sendingSupportedProperty();

    /** @return <code>true</code> if sending data is supported, <code>false</code> else. */
    public boolean isSendingSupported();

    /**
     * <p>
     * Tries to send the given string to this source.<br />
     * Uses the content type of the source.
     * </p>
     * <p>
     * If the given data is <code>null</code>, nothing is attempted to send.
     * </p>
     * 
     * @param data
     *            The data, which should be sent.
     * 
     * @throws IOException
     *             If the data could not be sent (e.g. broken file, source not connected).
     */
    public void sendData(String data) throws IOException;

    /**
     * <p>
     * Tries to send the given string, using the given charset, to this source.
     * </p>
     * <p>
     * If the given data is <code>null</code>, nothing is attempted to send.
     * </p>
     * 
     * @param data
     *            The data, which should be sent.
     * @param charset
     *            The charset used to send data.
     * 
     * @throws IOException
     *             If the data could not be sent (e.g. broken file, source not connected).
     */
    public void sendData(String data, Charset charset) throws IOException;

    /**
     * <p>
     * Tries to send the given binary data to this source.
     * </p>
     * <p>
     * If the given data is <code>null</code>, nothing is attempted to send.
     * </p>
     * 
     * @param data
     *            The data, which should be sent.
     * 
     * @throws IOException
     *             If the data could not be sent (e.g. broken file, source not connected).
     */
    public void sendData(byte[] data) throws IOException;

    /**
     * <p>
     * Tries to send the content of the given file to this source, which replaces the newline
     * sequence with the framing to also put it in frames correctly.
     * </p>
     * <p>
     * If the given data is <code>null</code>, nothing is attempted to send.
     * </p>
     * 
     * @param path
     *            The source file to send.
     * 
     * @throws IOException
     *             If the data could not be sent (e.g. broken file, source not connected).
     */
    public void sendFile(Path path) throws IOException;

    /** Resets the source, so all data objects get cleared. */
    public void reset();

    /**
     * @return A property, which will get notified if the target list changes.
     * 
     * @see #getTargetsUnmodifiable()
     */
    public ReadOnlyListProperty<String> targetsProperty();

    /**
     * @return The list of all available targets as immutable list.
     * 
     * @see #targetsProperty()
     */
    public List<String> getTargetsUnmodifiable();

    /**
     * <p>
     * Returns the current selected target property.
     * </p>
     * 
     * @see #getTarget()
     * 
     * @return The current target.
     */
    public StringProperty targetProperty();

    /**
     * @return The current selected target, which is empty if no target is selected.
     * 
     * @see #targetProperty()
     */
    public String getTarget();

    /**
     * <p>
     * Sets the current selected target.
     * </p>
     * <p>
     * To set the target to empty you can use "" or <code>null</code>.
     * </p>
     * 
     * @param target
     *            The new target to select.
     */
    public void setTarget(String target);

    /** @return The property for communicating the selected framing. */
    public ObjectProperty<Framing> framingProperty();

    /**
     * <p>
     * The current selected framing, which is never <code>null</code>, but can be empty.
     * </p>
     * 
     * @return The current framing to use.
     * 
     * @see #setFraming(Framing)
     */
    public Framing getFraming();

    /**
     * <p>
     * Sets the current selected framing, which should not be <code>null</code>, but can be empty.
     * </p>
     * 
     * @param framing The framing to use.
     */
    public void setFraming(Framing framing);

    /**
     * <p>
     * Returns a suggestion for a framing, which depends on the given data.
     * </p>
     * 
     * @param data The data to get a framing suggestion for.
     * @return The suggested framing or <code>null</code> if a framing is not suggested.
     * 
     * @see Framing#getFramingSuggestion(String)
     */
    public Framing getFramingSuggestion(String data);

    /**
     * <p>
     * Returns a suggestion for the type of data sent.
     * </p>
     * 
     * @param data The data to get a type suggestion for.
     * @return The suggested content type or <code>null</code> if a type is not suggested.
     * 
     * @see ContentType#getTypeSuggestion(String)
     */
    public ContentType getTypeSuggestion(String data);

    /**
     * <p>
     * Property to get informed on new connection states.
     * </p>
     * 
     * @see #getState()
     * 
     * @return A property which notifies on new connection state changes.
     */
    public ReadOnlyObjectProperty<DataSourceState> stateProperty();

    /**
     * <p>
     * Returns the actual connection state of this source, which is called on demand.
     * </p>
     * <p>
     * For communication through events, use {@link #stateProperty()}.
     * </p>
     * 
     * @see #stateProperty()
     * 
     * @return The current connection state of this source.
     */
    public DataSourceState getState();

    /**
     * <p>
     * Provides access to the Terminal filter property, which can change over time.
     * </p>
     * 
     * @return The Terminal filter property of this source.
     * 
     * @see #getFilter()
     * @see #setFilter(IFilter)
     */
    public ObjectProperty<IFilter> filterProperty();

    /**
     * <p>
     * Returns the current filter, which should not be changed directly.<br />
     * If you want to change it use {@link #setFilter(IFilter)}, which is done atomically.
     * </p>
     * 
     * @return The filter used to filter data.
     */
    public IFilter getFilter();

    /**
     * <p>
     * Sets the filter used to filter data, which has to be not <code>null</code>.<br />
     * However to deactivate it is only necessary to set it inactive.<br />
     * To disable filter, you have to set the active state by calling {@link #setFilterActive(boolean)}.
     * </p>
     */
    public void setFilter(IFilter filter);

    /**
     * <p>
     * Property to communicate change of the filter active state.
     * </p>
     * <p>
     * Always <code>true</code> disables the term disable instead active.
     * </p>
     * 
     * @see #setFilterActive(boolean)
     * @see #isFilterActive()
     * 
     * @return The property holding the active state of the filter.
     */
    public BooleanProperty filterActiveProperty();

    /**
     * <p>
     * Property to change the filter active state, which needs a valid filter set.
     * </p>
     * <p>
     * Always <code>true</code> disables the term disable instead active.
     * </p>
     * 
     * @param active The state to set.
     * 
     * @see #filterActiveProperty()
     * @see #isFilterActive()
     */
    public void setFilterActive(boolean active);

    /**
     * <p>
     * Returns whether the filter is active or not.<br />
     * To deactivate it is only necessary to set it inactive.<br />
     * To disable filter, you have to set the active state by calling {@link #setFilterActive(boolean)}.
     * </p>
     * <p>
     * Returns <code>true</code> if the source has a filter set and the active state is set to
     * <code>true</code>.
     * </p>
     * 
     * @return Returns whether the filter of the source is currently active or not.
     */
    public boolean isFilterActive();

    /**
     * <p>
     * Adds a listener, which gets notified on incoming data received.<br />
     * It also provides a bulk of buffered data received before the data source is visible and the
     * listener can be added.
     * </p>
     * <p>
     * Please remove the listener if not needed anymore.<br />
     * Use the {@link #removeListener(IDataSourceListener)} method to achieve this, to enable other
     * listeners to get the data, too.
     * </p>
     * <p>
     * Please consider that the call occurs on the thread reading from the data source, which could
     * be a connection or file thread.
     * </p>
     * 
     * @see #removeListener(IDataSourceListener)
     * 
     * @param listener
     *            The listener to notify on incoming data.
     */
    public void addListener(IDataSourceListener listener);

    /**
     * <p>
     * Removes the listener added through {@link #addListener(IDataSourceListener)} and thus stops
     * further notifications.
     * </p>
     * 
     * @see #addListener(IDataSourceListener)
     * 
     * @param listener The listener to remove from informed instances.
     */
    public void removeListener(IDataSourceListener listener);
}
