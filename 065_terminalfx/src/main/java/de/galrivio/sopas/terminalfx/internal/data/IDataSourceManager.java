package de.galrivio.sopas.terminalfx.internal.data;

import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.terminalfx.api.ConnectionProvider;
import de.galrivio.sopas.terminalfx.api.DeviceConnectionWrapper;
import de.galrivio.sopas.terminalfx.api.SystemConnectionWrapper;
import de.galrivio.sopas.terminalfx.internal.connection.IInternalTerminalConnection;
import de.galrivio.sopas.terminalfx.internal.recorder.ILogFile;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.List;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyStringProperty;

/**
 * <p>
 * This interface describes the basic operations of a DataSourceManager.
 * </p>
 * 
 * <p>
 * The manager can maintain one single {@link IDataSource} to which it is possible to connect or
 * open in case of a log file.
 * </p>
 * <p>
 * One can create a new data source object and type.<br />
 * To enable or disable the data source, use {@link #openDataSource()} or {@link #closeDataSource()}
 * . Of course you can also remove the source by using {@link #clearDataSource()}.
 * </p>
 * <p>
 * In the source is attached, clearing it automatically closes the source correctly.
 * </p>
 * <p>
 * It also provides access to the connection or logfile state through {@link #stateProperty()},
 * which propagates the state of the actual source, or a default, if now source is present.<br />
 * Also it notifies about state changes (e.g. connection/disconnection, or new data source).
 * </p>
 * <p>
 * You can use the {@link #dataSourceProperty()} to be notified of any data source changes.
 * </p>
 */
public interface IDataSourceManager {
    /** @return A property on which to get notified on new source instances, also <code>null</code>. */
    public ReadOnlyObjectProperty<IDataSource> dataSourceProperty();

    /** @return The current data source. */
    public IDataSource getDataSource();

    /**
     * Sets a data source within the DataSourceManager.
     * 
     * @param dataSource The data source to set.
     */
    public void setDataSource(IDataSource dataSource);

    /** @return <code>true</code> if a data source is set, <code>false</code> else. */
    public boolean hasDataSource();

    /**
     * <p>
     * Opens the current data source, which is blocking until the connect or file read operation has
     * terminated.
     * </p>
     * <p>
     * This is for example useful for macros, because they need to wait for connections, and thus
     * cannot handle an asynchronous operation easily.
     * </p>
     * 
     * @throws IOException If the source could not be enabled.
     */
    public void openDataSource() throws IOException;

    /**
     * <p>
     * Opens the current data source, which is currently asynchronous, if the resultHandler isn't
     * <code>null</code>.
     * </p>
     * <p>
     * If the resultHandler is <code>null</code>, only a try is issued to open the data source.<br />
     * In both cases you can get notified through the {@link #stateProperty()}.
     * </p>
     * <p>
     * This is currently done through logging exceptions via the used logging facility.<br />
     * See the used connection to get detailed informations.
     * </p>
     * 
     * @param resultHandler The handler, which handles the success or failure of the operation,
     * otherwise <code>null</code>, resulting in use the logger.
     */
    public void openDataSource(IResultHandler<Void> resultHandler);

    /**
     * Closes the source without removing it.
     * 
     * @throws IOException If the source could not be disabled.
     */
    public void closeDataSource() throws IOException;

    /**
     * <p>
     * Closes the current data source if connected through managed background task.
     * </p>
     * <p>
     * If one really need the close guarantee they have to use {@link #closeDataSource()}.
     * </p>
     * <p>
     * This is currently done through logging exceptions via the used logging facility.<br />
     * See the used connection to get detailed informations.
     * </p>
     * 
     * @param resultHandler The handler, which handles the success or failure of the operation,
     * otherwise <code>null</code>, resulting in the use of the logger.
     */
    public void closeDataSource(IResultHandler<Void> resultHandler);

    /** Removes the data source. */
    public void clearDataSource();

    /** @return A property which will be updated, if the source state changes (or is changed). */
    public ReadOnlyObjectProperty<DataSourceState> stateProperty();

    /** @return The current data source state */
    public DataSourceState getState();

    /**
     * @return Returns a property of sending supported. This depends on the source and might change
     * if source changes.
     */
    public ReadOnlyBooleanProperty sendingSupportedProperty();

    /** @return <code>true</code> if sending is supported, <code>false</code> else. */
    public boolean isSendingSupported();

    /** Stops all communication stuff (e.g. disables connection through thread pool). */
    public void terminate();

    /**
     * Creates a new LogFile data source from path.
     * 
     * @param path
     *            path from which file has to be created
     * @return new log file instance.
     * @throws InvalidPathException
     *             if the path is not exist.
     */
    public ILogFile createLogFileDataSource(Path path) throws InvalidPathException;

    /**
     * Creates a new Connection data source from properties. This creates a new settings and system
     * wrapper objects.
     * 
     * @param provider
     *            internal connection provider for terminal.
     * @param label
     *            label of the connection
     * @param settings
     *            settings for transport
     * @param hubAddress
     *            hub address of the device
     * @return new connection data source.
     */
    public IInternalTerminalConnection createConnectionDataSource(ConnectionProvider provider, ReadOnlyStringProperty label,
                                                                  Settings settings, List<Integer> hubAddress);

    /**
     * Creates a new Connection data source from properties. This generates label for ui
     * automatically. This creates a new settings and system wrapper objects.
     * 
     * @param provider
     *            internal connection provider for terminal.
     * @param settings
     *            settings for transport
     * @param hubAddress
     *            hub address of the device
     * @return new connection data source.
     */
    public IInternalTerminalConnection createConnectionDataSource(ConnectionProvider provider, Settings settings, List<Integer> hubAddress);

    /**
     * Creates new connection data source from provided existing system connection.
     * 
     * @param provider
     *            internal connection provider for terminal.
     * @param systemConnection
     *            existing system connection
     * @return new connection data source.
     */
    public IInternalTerminalConnection createConnectionDataSource(ConnectionProvider provider,
                                                                  SystemConnectionWrapper systemConnection);

    /**
     * Creates new connection data source from provided existing device connection.
     * 
     * @param provider
     *            internal connection provider for terminal.
     * @param deviceConnection
     *            existing device connection
     * @return new connection data source.
     */
    public IInternalTerminalConnection createConnectionDataSource(ConnectionProvider provider,
                                                                  DeviceConnectionWrapper deviceConnection);
}
