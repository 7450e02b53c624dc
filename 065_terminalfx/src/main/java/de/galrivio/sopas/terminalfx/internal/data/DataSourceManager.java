/*
 * DataSourceManager keeps at most one IDataSource in an observable property and mirrors that
 * source's state and sending-supported flag into its own read-only properties. Callers install or
 * replace a source with setDataSource, then open or close it either blocking or as a task queued
 * on the global task manager. Connections are opened with the two single-thread executors held
 * here, and terminate shuts both down. The createXxx methods only build new log file or connection
 * sources; they do not install them.
 */
package de.galrivio.sopas.terminalfx.internal.data;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;
import de.galrivio.sopas.one.toolkit.fx.progress.IResultHandler;
import de.galrivio.sopas.resources.ResourceDriver;
import de.galrivio.sopas.scl.Settings;
import de.galrivio.sopas.terminalfx.api.ConnectionProvider;
import de.galrivio.sopas.terminalfx.api.DeviceConnectionWrapper;
import de.galrivio.sopas.terminalfx.api.SystemConnectionWrapper;
import de.galrivio.sopas.terminalfx.internal.common.TerminalTask;
import de.galrivio.sopas.terminalfx.internal.connection.IInternalTerminalConnection;
import de.galrivio.sopas.terminalfx.internal.connection.TerminalConnection;
import de.galrivio.sopas.terminalfx.internal.recorder.ILogFile;
import de.galrivio.sopas.terminalfx.internal.recorder.LogFile;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.beans.property.ReadOnlyObjectProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.value.ObservableValue;

public class DataSourceManager implements IDataSourceManager {
    private final static Logger LOG = Logger.getLogger(DataSourceManager.class.getName());
    private final static ResourceDriver RES = ResourceDriver.getResourceDriver(DataSourceManager.class);

    /**
     * Single thread named "terminal-in"; it is handed to each connection on connect and stays
     * shared across every source until terminate.
     */
    private final ExecutorService m_incomingExecutor;
    private final ExecutorService m_outgoingExecutor;

    private final ReadOnlyObjectWrapper<IDataSource> m_dataSourceProperty = new ReadOnlyObjectWrapper<>(null);

    /**
     * While a source is set, this is bound to that source's state. With no source it is UNDEFINED.
     * closeDataSource reads it to decide whether a disconnect is needed.
     */
    private final ReadOnlyObjectWrapper<DataSourceState> m_stateProperty = new ReadOnlyObjectWrapper<>(DataSourceState.UNDEFINED);
    private final ReadOnlyBooleanWrapper m_sendingSupportedProperty = new ReadOnlyBooleanWrapper(false);

    private IGlobalTaskManager m_taskManager;

    public DataSourceManager(IGlobalTaskManager taskManager) {
        m_taskManager = taskManager;
        // The listener is registered before any source can be set, so the very first set already
        // binds the mirrored properties.
        m_dataSourceProperty.addListener(this::dataSourceChanged);
        m_incomingExecutor = Executors.newSingleThreadExecutor((runnable) -> new Thread(runnable, "terminal-in"));
        m_outgoingExecutor = Executors.newSingleThreadExecutor((runnable) -> new Thread(runnable, "terminal-out"));
    }

    /** {@inheritDoc} */
    @Override
    public IDataSource getDataSource() {
        return m_dataSourceProperty.get();
    }

    /** {@inheritDoc} */
    @Override
    public boolean hasDataSource() {
        if (m_dataSourceProperty.get() != null) {
            return true;
        } else {
            return false;
        }
    }

    /** {@inheritDoc} */
    @Override
    public void setDataSource(IDataSource dataSource) {
        // The comparison is by identity, so setting the same instance again does not close it. Any
        // other instance causes the current one to be closed first; an IOException is only logged
        // and replacement still proceeds.
        if (hasDataSource() && getDataSource() != dataSource) {
            try {
                closeDataSource();
            } catch (IOException e) {
                LOG.log(Level.WARNING, "Error while replacing datasource: " + e.getMessage());
            }
        }
        // The property write goes through FXUtil.runLaterAndWait, so dataSourceChanged, which
        // unbinds, resets and rebinds, runs there and not on the caller's thread.
        FXUtil.runLaterAndWait(() -> m_dataSourceProperty.set(dataSource));
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void clearDataSource() {
        if (hasDataSource()) {
            try {
                closeDataSource();
            } catch (IOException e) {
                LOG.log(Level.WARNING, "Error while clearing datasource: " + e.getMessage());
            }
            // This step is reached only when a source existed, so clearing an empty manager fires
            // no property change.
            FXUtil.runLaterAndWait(() -> m_dataSourceProperty.set(null));
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void openDataSource() throws IOException {
        if (hasDataSource()) {
            // Closing first means a CONNECTED connection is disconnected before connecting again.
            // For a log file, closeDataSource does nothing.
            closeDataSource();
            if (getDataSource().isConnection()) {
                // The connection receives the manager's shared executors for incoming and outgoing
                // traffic.
                getDataSource().toConnection().connect(m_incomingExecutor, m_outgoingExecutor);
            } else if (getDataSource().isLogFile()) {
                // Resetting first clears previously read data objects, so reopening a file does
                // not append its records a second time.
                getDataSource().reset();
                getDataSource().toLogFile().read();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void openDataSource(IResultHandler<Void> resultHandler) {
        if (hasDataSource()) {
            // The task title depends on the source type, connection or file. With no source,
            // nothing is enqueued and the resultHandler is never called.
            m_taskManager.enqueue(
                new TerminalTask<Void>(getDataSource().isConnection()
                                           ? RES.getString("tasks.open.connection.title")
                                           : RES.getString("tasks.open.file.title"), // NOI18N
                    false, resultHandler) {
                    @Override
                    protected Void doWork() throws Exception {
                        // This runs the synchronized blocking open on the task's thread. An
                        // IOException is thrown out of doWork to the task rather than caught here.
                        DataSourceManager.this.openDataSource();
                        return null;
                    }
                });
        }
    }

    /** {@inheritDoc} */
    @Override
    public synchronized void closeDataSource() throws IOException {
        // Only a connection whose mirrored state is CONNECTED is disconnected. Log files and
        // DISCONNECTED or UNDEFINED states leave this method without action.
        if (hasDataSource() && getDataSource().isConnection()) {
            if (getState().equals(DataSourceState.CONNECTED)) {
                getDataSource().toConnection().disconnect();
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public void closeDataSource(IResultHandler<Void> resultHandler) {
        // The guard is checked before enqueueing, so no task is created, and the handler is not
        // called, unless a connected connection is present. closeDataSource repeats the check when
        // the task runs.
        if (hasDataSource() && getDataSource().isConnection() && (getState() == DataSourceState.CONNECTED)) {
            m_taskManager.enqueue(new TerminalTask<Void>(RES.getString("tasks.close.connection.title"), false, resultHandler) {
                @Override
                protected Void doWork() throws Exception {
                    DataSourceManager.this.closeDataSource();
                    return null;
                }
            });
        }
    }

    /** {@inheritDoc} */
    @Override
    public ReadOnlyObjectProperty<IDataSource> dataSourceProperty() {
        return m_dataSourceProperty;
    }

    /**
     * Both mirrored properties are unbound first, because a bound JavaFX property cannot be set;
     * the else branch below would otherwise throw. The old source is reset when it is replaced or
     * cleared.
     */
    private void dataSourceChanged(ObservableValue<? extends IDataSource> observable, IDataSource oldSource, IDataSource newSource) {
        m_stateProperty.unbind();
        m_sendingSupportedProperty.unbind();
        if (oldSource != null) {
            oldSource.reset();
        }
        if (newSource != null) {
            m_stateProperty.bind(newSource.stateProperty());
            m_sendingSupportedProperty.bind(newSource.sendingSupportedProperty());
        } else {
            // With no source, the defaults are UNDEFINED and false, matching the initial values of
            // the fields.
            m_stateProperty.set(DataSourceState.UNDEFINED);
            m_sendingSupportedProperty.set(false);
        }
    }

    /** {@inheritDoc} */
    @Override
    public ReadOnlyObjectProperty<DataSourceState> stateProperty() {
        return m_stateProperty;
    }

    /** {@inheritDoc} */
    @Override
    public DataSourceState getState() {
        return m_stateProperty.get();
    }

    /** {@inheritDoc} */
    @Override
    public ReadOnlyBooleanProperty sendingSupportedProperty() {
        return m_sendingSupportedProperty;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isSendingSupported() {
        return m_sendingSupportedProperty.get();
    }

    /** {@inheritDoc} */
    @Override
    public void terminate() {
        // shutdownNow interrupts tasks running on both executors. The executors are final and are
        // not recreated.
        LOG.log(Level.INFO, "Terminating DataSourceManager!");
        m_incomingExecutor.shutdownNow();
        m_outgoingExecutor.shutdownNow();
    }

    /** {@inheritDoc} */
    @Override
    public ILogFile createLogFileDataSource(Path file) throws InvalidPathException {
        // The new LogFile is only returned; the caller must pass it to setDataSource before open
        // has any effect.
        return new LogFile(file);
    }

    /** {@inheritDoc} */
    @Override
    public IInternalTerminalConnection createConnectionDataSource(ConnectionProvider provider, DeviceConnectionWrapper deviceConnection) {
        // Each createConnectionDataSource overload delegates to the matching TerminalConnection.of
        // factory without installing the result.
        return TerminalConnection.of(provider, deviceConnection);
    }

    /** {@inheritDoc} */
    @Override
    public IInternalTerminalConnection createConnectionDataSource(ConnectionProvider provider,
                                                                  ReadOnlyStringProperty label,
                                                                  Settings settings,
                                                                  List<Integer> hubAddress) {
        return TerminalConnection.of(provider, label, settings, hubAddress);
    }

    /** {@inheritDoc} */
    @Override
    public IInternalTerminalConnection createConnectionDataSource(ConnectionProvider provider,
                                                                  Settings settings,
                                                                  List<Integer> hubAddress) {
        return TerminalConnection.of(provider, settings, hubAddress);
    }

    /** {@inheritDoc} */
    @Override
    public IInternalTerminalConnection createConnectionDataSource(ConnectionProvider provider, SystemConnectionWrapper systemConnection) {
        return TerminalConnection.of(provider, systemConnection);
    }
}
