package de.galrivio.sopas.terminalfx.internal.view.sourcepanel.connections;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.terminalfx.api.ConnectionProvider;
import de.galrivio.sopas.terminalfx.api.ITerminalConnection;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.FXMessageBoxHandler;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.beans.value.WeakChangeListener;
import javafx.collections.ListChangeListener;
import javafx.collections.transformation.FilteredList;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.util.Callback;

/**
 * Container for a connection provider, that groups the provided connections in a list.
 */
public class ConnectionProviderView extends VBox
{
    /** Block Logger */
    private static final Logger                        LOG                          = Logger.getLogger(ConnectionProviderView.class.getName());
    /** Height of a list entry in px */
    private static final int                           ROW_HEIGHT                   = 30;

    /** UI: Text of the provider */
    @FXML
    private Label                                      title;
    /** UI: List of provided connections */
    @FXML
    private ListView<ITerminalConnection>              connectionsList;
    /** UI: Shows a notice, if no connection is listed */
    @FXML
    private StackPane                                  noConnectionsAvailableNotice;

    /** The modelled connection provider. */
    private final ConnectionProvider                   m_provider;
    /** View model, the data layer of this view. */
    private final ConnectionsSourcePanelModel          m_model;
    /** The connections, which are filtered by the view model's filter criteria. */
    private final FilteredList<ITerminalConnection>    m_connections;

    /**
     * Is invoked, when the filter is changed in the view model.
     * It adjusts the connection list in accordance to the filter.
     */
    private final ChangeListener<String>               m_filterChangedListener;

    /**
     * Is invoked when the selected connection changes.
     * Required, to remove the selection, if necessary.
     */
    private final ChangeListener<ITerminalConnection>  m_selectedConnectionChangedListener;

    /** Is invoked, when the connections list is changed. Needed to recalculate the preferred height of the list. */
    private final ListChangeListener<ITerminalConnection> m_connectionsChangedListener;

    /**
     * Creates a view, that lists the connections of a provider and can bind it to a view model.
     * @param provider for the connections
     * @param viewModel containes the data
     */
    public ConnectionProviderView(final ConnectionProvider provider, final ConnectionsSourcePanelModel viewModel)
    {
        // m_connections wraps the provider's live list, so added or removed connections show up
        // through the filter without copying.
        m_provider = provider;
        m_model = viewModel;
        m_connections = new FilteredList<>(provider.getConnections());
        // The listeners are held in fields so unbind can remove the exact instances that bind
        // added.
        m_filterChangedListener = (observable, oldFilter, newFilter) -> filterChanged(observable, oldFilter, newFilter);
        m_selectedConnectionChangedListener = (observable, oldValue, newValue) -> selectionChanged(observable,
                                                                                                   oldValue,
                                                                                                   newValue);
        m_connectionsChangedListener = new ListChangeListener<ITerminalConnection>()
        {
            @Override
            public void onChanged(final Change<? extends ITerminalConnection> c)
            {
                // The list is sized to its rows, so every change to its contents needs a new
                // height.
                recalculatePrefListHeight();
            }
        };
        try
        {
            // All fields are assigned before loading because initialize reads m_connections and
            // m_model.
            FXUtil.loadFXML(this, this);
        }
        catch (final IOException ioe)
        {
            // Only the message is logged; the cause travels on in the rethrown exception.
            LOG.log(Level.SEVERE,
                    String.format("Unable to create ConnectionProviderView: %s", ioe.getMessage()));
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Initializes the view.
     */
    public void initialize()
    {
        // Show "no connections available" message if no connections are shown.
        FXUtil.bindManagedAndVisible(Bindings.isEmpty(m_connections), noConnectionsAvailableNotice);
        // Update the selected connection in view model.
        connectionsList.getSelectionModel()
            .selectedItemProperty()
            .addListener((observable, oldValue, newValue) ->
            {
                // Null is not written back, because this list is cleared whenever a connection in
                // another provider's list is chosen. Passing null on would wipe out that other
                // selection.
                if (newValue != null)
                {
                    m_model.setSelectedConnection(newValue);
                }
            });
        connectionsList.setCellFactory(new Callback<ListView<ITerminalConnection>, ListCell<ITerminalConnection>>()
        {
            @Override
            public ListCell<ITerminalConnection> call(final ListView<ITerminalConnection> param)
            {
                // Each cell tracks its connection's label and handles double clicks.
                return new ProvidedConnectionListCell();
            }
        });
        // Connect on ENTER.
        connectionsList.setOnKeyReleased(event -> handleKeyReleased(event));
    }

    /**
     * Binds the view model to the controller.
     * Operations, that are not covered by the initializer, but are needed.
     */
    public void bind()
    {
        // The CSS id is derived from the provider title so that styles and lookups can address
        // each provider.
        setId("provider-" + FXUtil.replaceSpecialCSSCharacters(m_provider.getTitle()));
        FXUtil.runLaterAndWait(() -> title.setText(m_provider.getTitle()));
        // The title and items are set on the FX thread and waited for, so the items are in place
        // before the height and listeners below use them.
        FXUtil.runLaterAndWait(() -> connectionsList.setItems(m_connections));
        recalculatePrefListHeight();
        // This must follow setItems, because getItems now returns m_connections; called earlier,
        // it would attach to the previous list.
        connectionsList.getItems().addListener(m_connectionsChangedListener);
        m_model.selectedConnectionProperty().addListener(m_selectedConnectionChangedListener);
        m_model.filterConnectionsProperty().addListener(m_filterChangedListener);
    }

    /**
     * Releases the binding to the view model, done by {@link #bind()}.
     */
    public void unbind()
    {
        setId("");
        // The listener is removed before the items are set to null, since getItems returns null
        // afterwards.
        connectionsList.getItems().removeListener(m_connectionsChangedListener);
        FXUtil.runLaterAndWait(() -> connectionsList.setItems(null));
        m_model.selectedConnectionProperty().removeListener(m_selectedConnectionChangedListener);
        m_model.filterConnectionsProperty().removeListener(m_filterChangedListener);
    }

    /**
     * Gets the title of this panel.
     * The title is equivalent to the title of the modeled provider.
     * 
     * @return The title for this view.
     */
    public String getTitle()
    {
        return m_provider.getTitle();
    }

    /**
     * Is invoked, when the filter is changed in the view model.
     * It adjusts the connection list in accordance to the filter.
     * @param observable ignored
     * @param oldFilter ignored
     * @param newFilter new filter
     */
    private void filterChanged(final ObservableValue<? extends String> observable,
                               final String oldFilter,
                               final String newFilter)
    {
        // If a connection is selected, removed it from selection because it might get hidden.
        m_model.setSelectedConnection(null);
        // A null or empty filter removes the predicate, so every connection is shown.
        if (newFilter == null || newFilter.isEmpty())
        {
            m_connections.setPredicate(null);
        }
        else
        {
            // The filter is lowercased once, and matching is a case-insensitive substring test:
            // "com" matches "Com3" and "COM4".
            final String l_lowerFilter = newFilter.toLowerCase();
            m_connections.setPredicate(
                                       (connection) ->
                                       {
                                           return connection.getLabel().toLowerCase().contains(l_lowerFilter);
                                       });
        }
    }

    /**
     * Only one list across all providers holds a selection. This list is cleared when the model's
     * selection is null or belongs to another provider, compared with equals.
     */
    private void selectionChanged(final ObservableValue<? extends ITerminalConnection> observable,
                                  final ITerminalConnection oldValue,
                                  final ITerminalConnection newValue)
    {
        boolean l_clearSelection = false;
        if (newValue == null)
        {
            // Clear on (de-)selection.
            l_clearSelection = true;
        }
        else if (!newValue.getProvider().equals(m_provider))
        {
            // Clear on selection from another list.
            l_clearSelection = true;
        }
        if (l_clearSelection)
        {
            connectionsList.getSelectionModel().clearSelection();
        }
    }
    
    /**
     * Enter connects only while the model reports the selection as connectable.
     */
    private void handleKeyReleased(final KeyEvent event)
    {
        // Connect,if ENTER was pressed.
        if (event.getCode().equals(KeyCode.ENTER) && m_model.isConnectable())
        {
            m_model.connect(new FXMessageBoxHandler(getScene().getWindow()));
        }
    }

    /**
     * Calculates the height of the list based on the entries and sets it.
     */
    private void recalculatePrefListHeight()
    {
        // The height follows the row count: 3 rows give 3 * 30 + 2 + 32 = 124 px, and an empty
        // list gives 34 px. Setting the minimum to the same value stops the VBox from shrinking
        // the list.
        final int l_value = connectionsList.getItems().size() * ROW_HEIGHT + 2 + 32;
        connectionsList.setPrefHeight(l_value);
        connectionsList.setMinHeight(l_value);
    }

    /**
     * Represents a connection from the provider in a list.
     */
    private class ProvidedConnectionListCell extends ListCell<ITerminalConnection>
    {
        /**
         * Is invoked, when the label of the connection is changed.
         * It adjusts the ListCell to show the updated label.
         */
        private ChangeListener<String> m_labelChangedListener;

        /** The weak wrapper registered on the currently shown connection's label. */
        private WeakChangeListener<String> m_weakLabelChangedListener;

        /**
         * Cells are reused, so each call first removes the listener from the connection shown
         * before, then replaces the listener field. The field is the only strong reference to the
         * weakly registered listener.
         */
        @Override
        protected void updateItem(final ITerminalConnection connection, final boolean empty)
        {
            final ITerminalConnection l_oldConnection = getItem();
            if (l_oldConnection != null && m_weakLabelChangedListener != null)
            {
                l_oldConnection.labelProperty().removeListener(m_weakLabelChangedListener);
            }
            m_weakLabelChangedListener = null;
            super.updateItem(connection, empty);
            if (empty || connection == null)
            {
                m_labelChangedListener = null;
                setText(null);
                setGraphic(null);
                setOnMouseClicked(null);
            }
            else
            {
                // Element specific CSS id.
                setId("providedconnection-label-" + FXUtil.replaceSpecialCSSCharacters(getItem().getLabel()));
                setText(connection.getLabel());
                // Handle DblClick.
                setOnMouseClicked(event -> handleDblClick(event));
                // Label changes may arrive off the FX thread, so the new text is set through
                // runLaterAndWait.
                m_labelChangedListener = (observable, oldLabel, newLabel) -> FXUtil.runLaterAndWait(() -> setText(newLabel));
                // The weak wrapper keeps the connection from holding this cell alive.
                m_weakLabelChangedListener = new WeakChangeListener<>(m_labelChangedListener);
                connection.labelProperty().addListener(m_weakLabelChangedListener);
            }
        }

        private void handleDblClick(final MouseEvent event)
        {
            // Double click to connect.
            if (event.getClickCount() == 2 && event.getButton() == MouseButton.PRIMARY && m_model.isConnectable())
            {
                m_model.connect(new FXMessageBoxHandler(getScene().getWindow()));
            }
        }
    }
}
