/*
 * Builds a workspace panel whose contents follow the data source held by a
 * WorkspaceDataPanelModel. The constructor loads FXML with the panel itself passed in, and
 * initialize relies on the FXML-injected noDataView and dataView. initialize binds the title,
 * shows either the placeholder or the data view depending on whether a source is set, and stacks
 * the input box above a vertical split of table and raw views. A listener on the source property
 * adds or clears three detail views and focuses the input box, deferring each change with
 * Platform.runLater.
 */
package de.galrivio.sopas.terminalfx.internal.view.workspace;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.control.panel.IView;
import de.galrivio.sopas.terminalfx.api.ITerminalSettings;
import de.galrivio.sopas.terminalfx.internal.data.DataSourceManager;
import de.galrivio.sopas.terminalfx.internal.history.IHistory;
import de.galrivio.sopas.terminalfx.internal.macro.profile.IMacroProfileRepository;
import de.galrivio.sopas.terminalfx.internal.view.common.TerminalPanel;
import de.galrivio.sopas.terminalfx.internal.view.workspace.dataviews.DataRawView;
import de.galrivio.sopas.terminalfx.internal.view.workspace.dataviews.DataTableView;
import de.galrivio.sopas.terminalfx.internal.view.workspace.detailviews.FilterDetailsPanel;
import de.galrivio.sopas.terminalfx.internal.view.workspace.detailviews.FramingDetailsPanel;
import de.galrivio.sopas.terminalfx.internal.view.workspace.detailviews.HistoryDetailsPanel;
import de.galrivio.sopas.terminalfx.internal.view.workspace.inputbox.InputBox;
import de.galrivio.sopas.terminalfx.internal.view.workspace.inputbox.InputBoxToolbar;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.fxml.FXML;
import javafx.geometry.Orientation;
import javafx.scene.control.SplitPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;

/**
 * Panel for showing incoming responses and telegrams. After setting a new data
 * source, data will be shown.
 */
public class WorkspaceDataPanel extends TerminalPanel {

    @FXML
    private StackPane noDataView;

    @FXML
    private VBox dataView;

    /** The panel model */
    private final WorkspaceDataPanelModel m_model;

    /**
     * The three detail views are created once in initialize and reused, so changing the source
     * only adds or removes these same instances.
     */
    private IView m_filterDetailsView;

    private IView m_framingDetailsView;

    private IView m_historyDetailsView;

    public WorkspaceDataPanel(DataSourceManager sourceManager, IHistory history, ITerminalSettings settings,
            IMacroProfileRepository macroRepository) {
        // Builds the model from the four services and delegates to the model constructor.
        this(new WorkspaceDataPanelModel(sourceManager, history, settings, macroRepository));
    }

    public WorkspaceDataPanel(WorkspaceDataPanelModel model) {
        super("data-panel");

        m_model = model;
        try {
            FXUtil.loadFXML(this, this);
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so a failed FXML load aborts
            // construction instead of leaving a panel without its views.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        titleProperty().bind(m_model.titleProperty());

        // input box and its toolbar, both should only be visible if the data
        // source is a connection
        BooleanBinding sendBoxVisibleBinding = Bindings.createBooleanBinding(
                () -> m_model.getDataSource() != null && m_model.getDataSource().isConnection(),
                m_model.dataSourceProperty());

        // The same input box is shared with the toolbar and the history details panel.
        final InputBox inputBox = new InputBox(m_model);
        FXUtil.bindManagedAndVisible(sendBoxVisibleBinding, inputBox);

        InputBoxToolbar toolbar = new InputBoxToolbar(inputBox, m_model);
        setToolBar(toolbar);
        // Only visibility is bound here, so unlike the input box the hidden toolbar stays managed
        // and keeps its layout space.
        toolbar.visibleProperty().bind(sendBoxVisibleBinding);

        // no-data view
        FXUtil.bindManagedAndVisible(m_model.dataSourceProperty().isNull(), noDataView);

        // table and raw view
        DataTableView dataTableView = new DataTableView(m_model);

        // Bound to the opposite of the noDataView binding, so exactly one of the two views is
        // shown and managed at any time.
        FXUtil.bindManagedAndVisible(m_model.dataSourceProperty().isNotNull(), dataView);

        DataRawView dataRawView = new DataRawView(m_model);

        // show the input box above the table and raw views, which share a split pane
        SplitPane contentSplitPane = new SplitPane(dataTableView, dataRawView);
        contentSplitPane.setOrientation(Orientation.VERTICAL);
        VBox.setVgrow(contentSplitPane, Priority.ALWAYS);
        contentSplitPane.getStyleClass().add("panel-split-pane");

        dataView.getChildren().setAll(inputBox, contentSplitPane);

        // initial divider position
        contentSplitPane.setDividerPositions(0.8);

        m_filterDetailsView = new FilterDetailsPanel(m_model).toSopasContentView();
        m_framingDetailsView = new FramingDetailsPanel(m_model).toSopasContentView();
        m_historyDetailsView = new HistoryDetailsPanel(m_model, inputBox).toSopasContentView();

        // show details
        if (m_model.getDataSource() != null && m_model.getDataSource().isConnection()) {
            // The listener below reacts only to later changes, so a connection already set at this
            // point must be handled here.
            getDetails().addAll(m_filterDetailsView,
                m_framingDetailsView,
                m_historyDetailsView);
        }

        // update the details and the input box focus if the data source has changed
        m_model.dataSourceProperty().addListener((observable, oldValue, newDataSource) -> {
            if (newDataSource != null) {
                if (newDataSource.isConnection()) {
                    // The isEmpty check keeps the details from being added twice when one
                    // connection replaces another.
                    if (getDetails().isEmpty()) {
                        Platform.runLater(() -> getDetails().setAll(m_filterDetailsView,
                            m_framingDetailsView, 
                            m_historyDetailsView));
                    }
                }

                // Focus depends on sending support alone, not on whether the source is a
                // connection.
                if (newDataSource.isSendingSupported()) {
                    Platform.runLater(inputBox::requestFocus);
                }
            }

            if (newDataSource == null || !newDataSource.isConnection()) {
                // Both runLater calls are queued in the order they are submitted, so a clear
                // always runs after any earlier queued setAll.
                Platform.runLater(getDetails()::clear);
            }
        });
    }
}
