/*
 * The menu bar loads its items from FXML into itself, then in initialize binds each item's
 * disabled or visible state to flags on the shared TerminalMenuAndToolbarModel and routes item
 * actions to model calls, passing file and message dialogs tied to the owner window. Four radio
 * groups (data representation, bytes per line, display mode, offset format) are kept in step with
 * the model both ways. Each radio item carries its value as user data. A selection writes a local
 * property bound bidirectionally to the model, and a listener on that property selects the radio
 * item whose user data matches. The recent-files submenu is rebuilt from the model's list on every
 * change, and each connection provider gets its own submenu that is added or removed as the
 * model's provider list changes. Code that embeds the bar supplies the handlers for the
 * new-connection, show-connections, show-commands and clear-data items through setters.
 */
package de.galrivio.sopas.terminalfx.internal.view.menutoolbar;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.ByteBufferViewer;
import de.galrivio.sopas.terminalfx.api.ConnectionProvider;
import de.galrivio.sopas.terminalfx.api.DataRepresentation;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.FXFileSelectionHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.FXMessageBoxHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.IMessageBoxHandler;
import de.galrivio.sopas.terminalfx.internal.view.recorder.RecorderSettingsDialog;

import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ObjectProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.WeakListChangeListener;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.ToggleGroup;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

public class TerminalMenuBar extends MenuBar implements Initializable {

    private static final Logger LOG = Logger.getLogger(TerminalMenuBar.class.getName());

    @FXML
    private MenuItem fileOpen;

    @FXML
    private MenuItem fileSave;

    @FXML
    private MenuItem fileSaveAs;

    @FXML
    private MenuItem fileClose;

    @FXML
    private Menu fileRecentFilesMenu;

    @FXML
    private MenuItem fileSend;

    @FXML
    private MenuItem fileExitTerminal;

    @FXML
    private Menu connectionMenu;

    @FXML
    private MenuItem connectionNew;

    @FXML
    private SeparatorMenuItem connectionMenuCurrentSeparator;

    @FXML
    private MenuItem connectionConnect;

    @FXML
    private MenuItem connectionDisconnect;

    @FXML
    private MenuItem connectionClear;

    @FXML
    private SeparatorMenuItem connectionMenuProviderSeparator;

    @FXML
    private MenuItem recorderSettings;

    @FXML
    private MenuItem viewShowConnections;

    @FXML
    private MenuItem viewShowCommands;

    @FXML
    private CheckMenuItem viewDataHideFraming;

    @FXML
    private ToggleGroup dataRepresentationToggleGroup;

    @FXML
    private RadioMenuItem asciiDataRepresentation;

    @FXML
    private RadioMenuItem hexDataRepresentation;

    @FXML
    private ToggleGroup bytesPerLine;

    @FXML
    private RadioMenuItem _4bytesPerLine;

    @FXML
    private RadioMenuItem _8bytesPerLine;

    @FXML
    private RadioMenuItem _16bytesPerLine;

    @FXML
    private RadioMenuItem _32bytesPerLine;

    @FXML
    private RadioMenuItem _64bytesPerLine;

    @FXML
    private ToggleGroup displayModeToggleGroup;

    @FXML
    private RadioMenuItem hexAndTextMode;

    @FXML
    private RadioMenuItem hexMode;

    @FXML
    private RadioMenuItem textMode;

    @FXML
    private ToggleGroup offsetbase;

    @FXML
    private RadioMenuItem hexOffset;

    @FXML
    private RadioMenuItem decOffset;

    @FXML
    private MenuItem viewClearTableView;

    /**
     * Shared with the toolbar, so both controls show the same enabled states and act on the same
     * data.
     */
    private final TerminalMenuAndToolbarModel m_model;

    private final Window m_owner;
    private IMessageBoxHandler m_messageBoxHandler;

    private final IntegerProperty m_bytesPerLine = new SimpleIntegerProperty();
    private final ObjectProperty<ByteBufferViewer.DisplayMode> m_displayMode = new SimpleObjectProperty<>();
    private final ObjectProperty<ByteBufferViewer.OffsetFormat> m_offsetFormat = new SimpleObjectProperty<>();
    private final ObjectProperty<DataRepresentation> m_dataRepresentation = new SimpleObjectProperty<>();

    /**
     * Kept in a field because it is registered only through a WeakListChangeListener; without this
     * strong reference the listener could be garbage-collected and the recent-files menu would
     * stop refreshing.
     */
    private final ListChangeListener<Path> m_recentFilesChangedListener;

    /**
     * The model, owner and listener are assigned before the FXML is loaded, because initialize
     * reads all three.
     */
    public TerminalMenuBar(TerminalMenuAndToolbarModel model, Window owner) {
        m_model = model;
        m_owner = owner;
        m_recentFilesChangedListener = this::recentFilesChanged;

        try {
            FXUtil.loadFXML(this, this);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, String.format("Unable to create MenuBar: %s", ex.getMessage()));
            // A load failure is rethrown unchecked, so no menu bar is ever returned with unset
            // @FXML items.
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        fileSave.disableProperty().bind(m_model.saveEnabledProperty().not());
        fileSaveAs.disableProperty().bind(m_model.saveasEnabledProperty().not());
        // Close is enabled only while the data source is a log file. The binding depends only on
        // dataSourceProperty, so it is re-evaluated when a different source is set, not when the
        // same source object changes.
        fileClose.disableProperty().bind(Bindings.createBooleanBinding(() -> {
            return m_model.getDataSource() == null || !m_model.getDataSource().isLogFile();
        }, m_model.dataSourceProperty()));

        fileRecentFilesMenu.disableProperty().bind(Bindings.isEmpty(m_model.getRecentFiles()));
        // Entries are built once now for files already listed, and from then on only through the
        // listener.
        createRecentFilesMenu();
        m_model.getRecentFiles().addListener(new WeakListChangeListener<>(m_recentFilesChangedListener));

        fileSend.disableProperty().bind(m_model.sendingSupportedProperty().not());

        ProviderChangedListener l_providerListener = new ProviderChangedListener();
        // Providers already in the list get their submenus first, and the listener then handles
        // later changes; the listener alone would miss providers present before initialize.
        m_model.connectionProviderProperty().forEach(l_providerListener::handleConnectionProviderAdded);
        m_model.connectionProviderProperty().addListener(l_providerListener);
        // Connect is enabled only when connectable and not connected, and Disconnect only when
        // connectable and connected. For example, connectable=true and connected=false enables
        // Connect and disables Disconnect.
        connectionConnect.disableProperty().bind(Bindings.or(m_model.connectableProperty().not(), m_model.connectedProperty()));
        connectionDisconnect.disableProperty().bind(Bindings.or(m_model.connectableProperty().not(), m_model.connectedProperty().not()));
        connectionClear.disableProperty().bind(m_model.connectableProperty().not());
        connectionMenuProviderSeparator.visibleProperty().bind(Bindings.isNotEmpty(m_model.connectionProviderProperty()));

        // This is the opposite of the Close rule: clearing is enabled only for a source that is
        // not a log file.
        viewClearTableView.disableProperty().bind(Bindings.createBooleanBinding(() -> {
            return m_model.getDataSource() == null || m_model.getDataSource().isLogFile();
        }, m_model.dataSourceProperty()));
        viewDataHideFraming.selectedProperty().bindBidirectional(m_model.hideFramingProperty());

        asciiDataRepresentation.setUserData(DataRepresentation.ASCII);
        hexDataRepresentation.setUserData(DataRepresentation.HEX);
        // The listener is added before bindBidirectional, so copying the model's current value
        // into the property fires it and preselects the matching radio item.
        m_dataRepresentation.addListener(this::dataRepresentationChanged);
        m_dataRepresentation.bindBidirectional(m_model.dataRepresentationProperty());
        // A null toggle, when the group loses its selection, is ignored so the model never
        // receives null. Selecting an item sets the property, and the listener then reselects the
        // same, already selected item, so the two never loop.
        dataRepresentationToggleGroup.selectedToggleProperty().addListener((observable, oldToggle, newToggle) -> {
            if (newToggle != null) {
                m_dataRepresentation.set((DataRepresentation) newToggle.getUserData());
            }
        });

        // The Integer user data is what bytesPerLineChanged compares against. For example, a model
        // value of 16 selects _16bytesPerLine, while a value outside 4, 8, 16, 32 and 64 selects
        // no item.
        _4bytesPerLine.setUserData(4);
        _8bytesPerLine.setUserData(8);
        _16bytesPerLine.setUserData(16);
        _32bytesPerLine.setUserData(32);
        _64bytesPerLine.setUserData(64);
        m_bytesPerLine.addListener(this::bytesPerLineChanged);
        m_bytesPerLine.bindBidirectional(m_model.bytesPerLineProperty());
        bytesPerLine.selectedToggleProperty().addListener((observable, oldValue, newValue) -> {
            if (newValue != null) {
                m_bytesPerLine.set((Integer) newValue.getUserData());
            }
        });

        hexAndTextMode.setUserData(ByteBufferViewer.DisplayMode.HEX_AND_TEXT);
        hexMode.setUserData(ByteBufferViewer.DisplayMode.ONLY_HEX);
        textMode.setUserData(ByteBufferViewer.DisplayMode.ONLY_TEXT);
        m_displayMode.addListener((this::displayModeChanged));
        m_displayMode.bindBidirectional(m_model.displayModeProperty());
        displayModeToggleGroup.selectedToggleProperty().addListener((observable, oldToggle, newToggle) -> {
            if (newToggle != null) {
                m_displayMode.set((ByteBufferViewer.DisplayMode) newToggle.getUserData());
            }
        });

        hexOffset.setUserData(ByteBufferViewer.OffsetFormat.HEX);
        decOffset.setUserData(ByteBufferViewer.OffsetFormat.DEC);
        m_offsetFormat.addListener((this::offsetFormatChanged));
        m_offsetFormat.bindBidirectional(m_model.offsetFormatProperty());
        offsetbase.selectedToggleProperty().addListener((observable, oldToggle, newToggle) -> {
            if (newToggle != null) {
                m_offsetFormat.set((ByteBufferViewer.OffsetFormat) newToggle.getUserData());
            }
        });

        // Recorder settings can be opened only while disconnected.
        recorderSettings.disableProperty().bind(m_model.connectedProperty());
    }

    /**
     * Created on first use and then reused for the life of the bar. It is synchronized because
     * provider submenus also request it, so concurrent first calls still share one instance.
     */
    private synchronized IMessageBoxHandler getMessageBoxHandler() {
        if (m_messageBoxHandler == null) {
            m_messageBoxHandler = new FXMessageBoxHandler(m_owner);
        }
        return m_messageBoxHandler;
    }

    /**
     * Files that no longer exist are skipped. The new items are collected first and replace the
     * whole submenu in one setAll call.
     */
    private void createRecentFilesMenu() {
        ArrayList<MenuItem> l_newItems = new ArrayList<>(m_model.getRecentFiles().size());
        for (Path l_recentFile : m_model.getRecentFiles()) {
            if (Files.exists(l_recentFile)) {
                MenuItem l_recentFileItem = new MenuItem(l_recentFile.toString());
                l_recentFileItem.setOnAction((event) -> {
                    // The selector ignores its argument and returns the path captured for this
                    // item, so the model opens that file directly.
                    m_model.openLogFile((unused) -> {
                        return l_recentFile;
                    }, new FXFileSelectionHandler(m_owner), getMessageBoxHandler());
                });
                l_newItems.add(l_recentFileItem);
            }
        }

        fileRecentFilesMenu.getItems().setAll(l_newItems);
    }

    /**
     * Each action gets a new file selection handler, while the message box handler is the shared
     * one.
     */
    @FXML
    public void fileOpenAction(ActionEvent event) {
        m_model.openLogFile(new FXFileSelectionHandler(m_owner), getMessageBoxHandler());
    }

    @FXML
    public void fileSaveAction(ActionEvent event) {
        m_model.saveLogFile(new FXFileSelectionHandler(m_owner), getMessageBoxHandler());
    }

    @FXML
    public void fileSaveAsAction(ActionEvent event) {
        m_model.saveLogFileAs(new FXFileSelectionHandler(m_owner), getMessageBoxHandler());
    }

    @FXML
    public void fileCloseAction(ActionEvent event) {
        m_model.closeFile();
    }

    @FXML
    public void fileSendAction(ActionEvent event) {
        m_model.sendFile(new FXFileSelectionHandler(m_owner), getMessageBoxHandler());
    }

    @FXML
    public void fileExitAction(ActionEvent event) {
        // Sends a close-request event to the owner window, so the owner's close-request handlers
        // decide what happens, as with the window's own close control.
        m_owner.fireEvent(new WindowEvent(m_owner, WindowEvent.WINDOW_CLOSE_REQUEST));
    }

    /**
     * The new-connection item has no FXML handler; its action comes only from this setter.
     */
    public void setOnConnectionNewAction(EventHandler<ActionEvent> handler) {
        connectionNew.setOnAction(handler);
    }

    @FXML
    public void connectionConnectAction(ActionEvent event) {
        m_model.connect(getMessageBoxHandler());
    }

    @FXML
    public void connectionDisconnectAction(ActionEvent event) {
        m_model.disconnect();
    }

    @FXML
    public void connectionClearAction() {
        m_model.clearConnection(new FXFileSelectionHandler(m_owner), getMessageBoxHandler());
    }

    @FXML
    public void recorderOpenSettings(ActionEvent event) {
        new RecorderSettingsDialog(m_owner, m_model.getRecorder(), m_model.getTerminalSettings()).showModal();
    }

    @FXML
    public void helpShowManual(ActionEvent event) {
        // The handler is built here on the calling thread; only the model call runs on the new
        // thread.
        final FXMessageBoxHandler l_messageBoxHandler = new FXMessageBoxHandler(m_owner);
        // Desktop::open blocks, and on GTK it never returns on the FX thread, so it runs on its own thread.
        new Thread(() -> m_model.openManual(l_messageBoxHandler)).start();
    }

    public void setOnShowConnectionsClicked(EventHandler<ActionEvent> handler) {
        viewShowConnections.setOnAction(handler);
    }

    public void setOnShowCommandsClicked(EventHandler<ActionEvent> handler) {
        viewShowCommands.setOnAction(handler);
    }

    public void setOnClearLoggingData(EventHandler<ActionEvent> handler) {
        viewClearTableView.setOnAction(handler);
    }

    /**
     * Any change rebuilds the whole submenu, and the details of the change are not used.
     */
    private void recentFilesChanged(ListChangeListener.Change<? extends Path> change) {
        createRecentFilesMenu();
    }

    /**
     * The matching toggle is found by comparing user data with the new value. Selecting it inside
     * its ToggleGroup deselects the previous item.
     */
    private void bytesPerLineChanged(ObservableValue<? extends Number> observable, Number oldBytesPerLine, Number newBytesPerLine) {
        bytesPerLine.getToggles()
                .filtered(toggle -> ((Integer) toggle.getUserData()).equals(newBytesPerLine.intValue()))
                .forEach(toggle -> toggle.setSelected(true));
    }

    /**
     * A null newMode matches no toggle and leaves the selection unchanged; the same holds for the
     * offset format and the data representation.
     */
    private void displayModeChanged(ObservableValue<? extends ByteBufferViewer.DisplayMode> observable, ByteBufferViewer.DisplayMode oldMode, ByteBufferViewer.DisplayMode newMode) {
        displayModeToggleGroup.getToggles()
                .filtered(toggle -> ((ByteBufferViewer.DisplayMode) toggle.getUserData()).equals(newMode))
                .forEach(toggle -> toggle.setSelected(true));
    }

    private void offsetFormatChanged(ObservableValue<? extends ByteBufferViewer.OffsetFormat> observable, ByteBufferViewer.OffsetFormat oldFormat, ByteBufferViewer.OffsetFormat newFormat) {
        offsetbase.getToggles()
                .filtered(toggle -> ((ByteBufferViewer.OffsetFormat) toggle.getUserData()).equals(newFormat))
                .forEach(toggle -> toggle.setSelected(true));
    }

    private void dataRepresentationChanged(ObservableValue<? extends DataRepresentation> observable, DataRepresentation oldRepresentation, DataRepresentation newRepresentation) {
        dataRepresentationToggleGroup.getToggles()
                .filtered(toggle -> ((DataRepresentation) toggle.getUserData()).equals(newRepresentation))
                .forEach(toggle -> toggle.setSelected(true));
    }

    /**
     * Maps each provider to the submenu created for it, so removal finds and destroys that exact
     * submenu.
     */
    private class ProviderChangedListener implements ListChangeListener<ConnectionProvider> {

        private final Map<ConnectionProvider, ConnectionProviderMenu> m_providerMenus = new HashMap<>();

        @Override
        public void onChanged(ListChangeListener.Change<? extends ConnectionProvider> change) {
            // Iterates over every sub-change in the batch, handling additions before removals
            // within each one.
            while (change.next()) {
                change.getAddedSubList().forEach(provider -> {
                    handleConnectionProviderAdded(provider);
                });
                change.getRemoved().forEach(provider -> {
                    handleConnectionProviderRemoved(provider);
                });
            }
        }

        private void handleConnectionProviderAdded(ConnectionProvider provider) {
            ConnectionProviderMenu l_providerMenu = new ConnectionProviderMenu(provider, getMessageBoxHandler(), m_model);
            m_providerMenus.put(provider, l_providerMenu);
            // The map is updated on the calling thread, and only the change to the connection
            // menu's items goes through FXUtil.runLaterAndWait.
            FXUtil.runLaterAndWait(() -> {
                connectionMenu.getItems().add(l_providerMenu);
            });
        }

        /**
         * A provider with no recorded submenu is ignored. Otherwise its submenu is destroyed and
         * then taken out of the connection menu.
         */
        private void handleConnectionProviderRemoved(ConnectionProvider provider) {
            ConnectionProviderMenu l_menu = m_providerMenus.remove(provider);
            if (l_menu != null) {
                l_menu.destroy();
                FXUtil.runLaterAndWait(() -> {
                    connectionMenu.getItems().remove(l_menu);
                });
            }
        }

    }
}
