/*
 * Shows a device compare logger's filtered entries in a table with one icon per entry type, and
 * offers context menu actions to copy, delete or clear entries. Check menu items add or remove
 * entry types in the logger's type filter, and are kept in step with that set in the other
 * direction too. While the view is collapsed, newly added error entries are counted and the count
 * is appended to the title; expanding it resets the count. The constructor loads the FXML, and
 * only then are the @FXML fields, the resources and the title binding ready, so toSopasContentView
 * depends on that load.
 */
package de.galrivio.sopas.et.compare;

import de.galrivio.sopas.etlogic.compare.IDeviceCompareLogger;
import de.galrivio.sopas.etlogic.compare.LogEntry;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.panel.IView;
import de.galrivio.sopas.one.toolkit.fx.control.panel.View;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.property.BooleanProperty;
import javafx.beans.property.IntegerProperty;
import javafx.beans.property.ReadOnlyObjectWrapper;
import javafx.beans.property.ReadOnlyStringProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;
import javafx.collections.ListChangeListener;
import javafx.collections.SetChangeListener;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.Clipboard;
import javafx.scene.input.ClipboardContent;
import javafx.scene.layout.AnchorPane;

/**
 * View of the device comparison log.
 */
public class DeviceCompareLog extends AnchorPane implements Initializable {
    private static final Logger LOG = Logger.getLogger(DeviceCompareLog.class.getName());

    @FXML
    private TableView<LogEntry> logTableView;
    @FXML
    private TableColumn<LogEntry, LogEntry.Type> typeColumn;
    @FXML
    private TableColumn<LogEntry, String> descriptionColumn;
    @FXML
    private TableColumn<LogEntry, String> detailsColumn;
    @FXML
    private TableColumn<LogEntry, String> oldValueColumn;
    @FXML
    private TableColumn<LogEntry, String> newValueColumn;
    @FXML
    private MenuItem deleteSelectedLogEntriesItem;
    @FXML
    private MenuItem copySelectedLogEntriesItem;
    @FXML
    private MenuItem clearLogItem;
    @FXML
    private CheckMenuItem showLogErrorsItem;
    @FXML
    private CheckMenuItem showLogWarningsItem;
    @FXML
    private CheckMenuItem showLogConfirmationsItem;
    @FXML
    private CheckMenuItem showLogInfoItem;

    /**
     * Null until initialize runs; the title binding and toSopasContentView both read the "title"
     * key from it.
     */
    private ResourceBundle m_resources;
    private final IDeviceCompareLogger m_logger;
    private final StringProperty m_titleProperty = new SimpleStringProperty();
    /**
     * Number of error entries added while collapsed; it is only written inside Platform.runLater,
     * so every update lands on the FX thread in posting order.
     */
    private final IntegerProperty m_unreadErrorMessages = new SimpleIntegerProperty(0);
    /**
     * Starts false, so errors are counted from the first log change until someone sets the view
     * expanded.
     */
    private final BooleanProperty m_expandedProperty = new SimpleBooleanProperty(false);
    /**
     * Filled once in initialize and read by the type column's cells for each row update.
     */
    private final Map<LogEntry.Type, Image> m_images = new HashMap<>();

    /**
     * View for a device compare log.
     * @param model Device compare logger
     */
    public DeviceCompareLog(IDeviceCompareLogger model) {
        m_logger = model;

        try {
            // A failed load is logged and rethrown unchecked, so construction fails rather than
            // leaving a pane whose @FXML fields are null.
            FXUtil.loadFXML(this, this);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, "Unable to load FXML for DeviceCompareLog!", ex);
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        m_resources = resources;
        m_titleProperty.set(m_resources.getString("title"));

        // The title depends only on the unread count; for example, a count of 3 yields the
        // resource title followed by " (3)", and a count of 0 yields the bare title.
        m_titleProperty.bind(Bindings.createStringBinding(() -> {
            if (m_unreadErrorMessages.get() == 0) {
                return m_resources.getString("title");
            }
            else {
                return String.format("%s (%d)", m_resources.getString("title"), m_unreadErrorMessages.get());
            }
        }, m_unreadErrorMessages));

        // Init images.
        m_images.put(LogEntry.Type.INFO, new Image(getClass().getResourceAsStream("icons/16x16_information.png")));
        m_images.put(LogEntry.Type.SUCCESS, new Image(getClass().getResourceAsStream("icons/16x16_confirmation.png")));
        m_images.put(LogEntry.Type.WARNING, new Image(getClass().getResourceAsStream("icons/16x16_warning.png")));
        m_images.put(LogEntry.Type.ERROR, new Image(getClass().getResourceAsStream("icons/16x16_error.png")));

        // Init table columns.
        typeColumn.setCellValueFactory(feature -> new ReadOnlyObjectWrapper<>(feature.getValue().getType()));
        // Type cells show only an icon, never text.
        typeColumn.setCellFactory(column -> new TableCell<LogEntry, LogEntry.Type>() {
            @Override
            public void updateItem(LogEntry.Type type, boolean empty) {
                super.updateItem(type, empty);
                // Cells are reused across rows, so an empty or typeless row must clear both text
                // and graphic or it would keep a stale icon.
                if (empty || type == null) {
                    setText(null);
                    setGraphic(null);
                    return;
                }

                setGraphic(new ImageView(m_images.get(type)));
            }
        });
        descriptionColumn.setCellValueFactory(feature -> new ReadOnlyObjectWrapper<>(feature.getValue().getDescription()));
        detailsColumn.setCellValueFactory(feature -> new ReadOnlyObjectWrapper<>(feature.getValue().getDetails()));
        oldValueColumn.setCellValueFactory(feature -> new ReadOnlyObjectWrapper<>(feature.getValue().getOldValue()));
        newValueColumn.setCellValueFactory(feature -> new ReadOnlyObjectWrapper<>(feature.getValue().getNewValue()));

        // The table shows the logger's filtered list, so changing the type filter changes the
        // visible rows without touching the table.
        logTableView.setItems(m_logger.getFilteredLogUnmodifiable());
        logTableView.setPlaceholder(new Label(m_resources.getString("tableview.placeholder")));
        logTableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        // Log changed listener to count unread error messages.
        m_logger.getLogUnmodifiable().addListener(this::handleLogChanged);

        m_expandedProperty.addListener((observable, oldValue, newValue) -> {
            // Reset unread error messages.
            if (newValue) {
                // Resetting through runLater queues it after any increments already posted by
                // handleLogChanged, so those cannot raise the count again after the reset.
                Platform.runLater(() -> m_unreadErrorMessages.set(0));
            }
        });

        // Log menu items enable/disable handling.
        copySelectedLogEntriesItem.disableProperty().bind(Bindings.isEmpty(logTableView.getSelectionModel().getSelectedItems()));
        clearLogItem.disableProperty().bind(Bindings.isEmpty(m_logger.getLogUnmodifiable()));
        deleteSelectedLogEntriesItem.disableProperty().bind(Bindings.isEmpty(logTableView.getSelectionModel().getSelectedItems()));

        // Initially update the selection states in the context menu.
        updateShowLogTypesSelection();
        // Re-syncing on each filter set change keeps the check items correct even when the filter
        // is changed outside this view.
        m_logger.typesFilter().addListener((SetChangeListener<LogEntry.Type>) (change -> updateShowLogTypesSelection()));
    }

    @FXML
    public void onCopySelectedLogEntries(ActionEvent event) {
        // Each selected entry's output string ends with a newline, so two selected entries "a" and
        // "b" give "a\nb\n" on the system clipboard.
        if (!logTableView.getSelectionModel().isEmpty()) {
            StringBuilder l_logBuilder = new StringBuilder();

            for (LogEntry l_entry : logTableView.getSelectionModel().getSelectedItems()) {
                l_logBuilder.append(l_entry.getLogOutputString()).append("\n");
            }

            final ClipboardContent l_content = new ClipboardContent();
            l_content.putString(l_logBuilder.toString());
            Clipboard.getSystemClipboard().setContent(l_content);
        }
    }

    @FXML
    public void onDeleteSelectedLogEntries(ActionEvent event) {
        // The selection is copied into a new list first because removing entries from the log
        // changes the live selected-items list while it is being passed along.
        m_logger.remove(new ArrayList<>(logTableView.getSelectionModel().getSelectedItems()));
    }

    @FXML
    public void onClearLog(ActionEvent event) {
        m_logger.clearLog();
    }

    @FXML
    public void onShowLogErrors(ActionEvent event) {
        updateLogTypesFilter(LogEntry.Type.ERROR, showLogErrorsItem.isSelected());
    }

    @FXML
    public void onShowLogWarnings(ActionEvent event) {
        updateLogTypesFilter(LogEntry.Type.WARNING, showLogWarningsItem.isSelected());
    }

    @FXML
    public void onShowLogConfirmations(ActionEvent event) {
        // Confirmation entries use the SUCCESS type, matching the icon assignment in initialize.
        updateLogTypesFilter(LogEntry.Type.SUCCESS, showLogConfirmationsItem.isSelected());
    }

    @FXML
    public void onShowLogInformation(ActionEvent event) {
        updateLogTypesFilter(LogEntry.Type.INFO, showLogInfoItem.isSelected());
    }

    /**
     * Handles the log changed event. Count new unread error messages
     * @param change Log change
     */
    private void handleLogChanged(ListChangeListener.Change<? extends LogEntry> change) {
        // Counting happens only while collapsed, and removed entries never decrease the count.
        // Each change segment adds its own error total; for example, a batch of 5 added entries
        // with 2 errors posts an increment of 2.
        if (!isExpanded()) {
            while (change.next()) {
                final int l_errorCount = (int) change.getAddedSubList().stream().filter(LogEntry::isError).count();
                // The local copy of the count is captured so that the posted increment does not
                // depend on the change object, which moves on in the next loop pass.
                Platform.runLater(() -> m_unreadErrorMessages.set(m_unreadErrorMessages.get() + l_errorCount));
            }
        }
    }

    /**
     * Sets each check item from membership in the filter set; this runs once in initialize and
     * again on every change to the set.
     */
    private void updateShowLogTypesSelection() {
        showLogErrorsItem.setSelected(m_logger.typesFilter().contains(LogEntry.Type.ERROR));
        showLogWarningsItem.setSelected(m_logger.typesFilter().contains(LogEntry.Type.WARNING));
        showLogConfirmationsItem.setSelected(m_logger.typesFilter().contains(LogEntry.Type.SUCCESS));
        showLogInfoItem.setSelected(m_logger.typesFilter().contains(LogEntry.Type.INFO));
    }

    /**
     * Because the filter is a set, adding a type already present or removing an absent one leaves
     * it unchanged.
     */
    private void updateLogTypesFilter(LogEntry.Type type, boolean selected) {
        if (selected) {
            m_logger.typesFilter().add(type);
        }
        else {
            m_logger.typesFilter().remove(type);
        }
    }
    
    public BooleanProperty expandedProperty() {
        return m_expandedProperty;
    }
    
    public boolean isExpanded() {
        return m_expandedProperty.get();
    }
    
    public void setExpanded(boolean value) {
        m_expandedProperty.set(value);
    }
    
    /**
     * Exposed read-only because the property is bound to the unread count and cannot be set
     * directly.
     */
    public ReadOnlyStringProperty titleProperty() {
        return m_titleProperty;
    }

    public IView toSopasContentView() {
        // Needs m_resources, so this is only usable after the FXML load. The view's name is then
        // bound to the title, so the unread error count also shows in the view name.
        final IView l_view = View.Builder.create(m_resources.getString("title"), this).build();
        l_view.nameProperty().bind(m_titleProperty);
        return l_view;
    }
}
