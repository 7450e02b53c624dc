/*
 * The toolbar loads its buttons from FXML into itself and binds their disabled state to the same
 * model flags the menu bar uses, applying the same rules for save, connect, disconnect and
 * clear-table. Open, save and connect call the model with dialogs built for whatever window the
 * toolbar's scene is in at the moment of the click. The clear button's action is supplied from
 * outside. The filter toggle is bound both ways to the model's filter flag, and its tooltip
 * switches between two resource strings as the selection changes.
 */
package de.galrivio.sopas.terminalfx.internal.view.menutoolbar;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.terminalfx.internal.view.common.fileselection.FXFileSelectionHandler;
import de.galrivio.sopas.terminalfx.internal.view.common.messagebox.FXMessageBoxHandler;

import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToolBar;

public class TerminalToolBar extends ToolBar implements Initializable {

    private static final Logger LOG = Logger.getLogger(TerminalToolBar.class.getName());

    @FXML
    private Button openFileButton;

    @FXML
    private Button saveFileButton;

    @FXML
    private Button connectButton;

    @FXML
    private Button disconnectButton;

    @FXML
    private Button clearTableDataButton;

    @FXML
    private ToggleButton filterToggle;

    private final TerminalMenuAndToolbarModel m_model;

    /**
     * The model is assigned before loading, because initialize reads it.
     */
    public TerminalToolBar(TerminalMenuAndToolbarModel model) {
        m_model = model;

        try {
            FXUtil.loadFXML(this, this);
        } catch (IOException ex) {
            LOG.log(Level.SEVERE, String.format("Unable to create TerminalToolBar: %s", ex.getMessage()));
            throw new RuntimeException(ex);
        }
    }

    @Override
    public void initialize(URL location, ResourceBundle resources) {
        saveFileButton.disableProperty().bind(m_model.saveEnabledProperty().not());
        // The same rule as the menu bar: connect is enabled only when connectable and not
        // connected.
        connectButton.disableProperty().bind(Bindings.or(m_model.connectableProperty().not(), m_model.connectedProperty()));
        disconnectButton.disableProperty().bind(Bindings.or(m_model.connectableProperty().not(), m_model.connectedProperty().not()));
        clearTableDataButton.disableProperty().bind(Bindings.createBooleanBinding(() -> {
            return m_model.getDataSource() == null || m_model.getDataSource().isLogFile();
        }, m_model.dataSourceProperty()));
        filterToggle.selectedProperty().bindBidirectional(m_model.filterActiveProperty());
        // This assumes the FXML gives the toggle a tooltip and the bundle holds both keys. The
        // text follows the selection, so it describes the action the next click will take.
        filterToggle.getTooltip().textProperty().bind(Bindings.createStringBinding(() -> {
            return filterToggle.isSelected() ? resources.getString("tooltip.filter.deactivate") : resources.getString("tooltip.filter.activate");
        }, filterToggle.selectedProperty()));
    }

    @FXML
    public void fileOpenAction(ActionEvent event) {
        // The window is looked up at click time rather than stored, so the toolbar must be in a
        // scene shown in a window. New handlers are created for each action.
        m_model.openLogFile(new FXFileSelectionHandler(this.getScene().getWindow()), new FXMessageBoxHandler(this.getScene().getWindow()));
    }

    @FXML
    public void fileSaveAction(ActionEvent event) {
        m_model.saveLogFile(new FXFileSelectionHandler(this.getScene().getWindow()), new FXMessageBoxHandler(this.getScene().getWindow()));
    }

    @FXML
    public void connectionConnectAction(ActionEvent event) {
        m_model.connect(new FXMessageBoxHandler(this.getScene().getWindow()));
    }

    @FXML
    public void connectionDisconnectAction(ActionEvent event) {
        m_model.disconnect();
    }

    /**
     * The clear button has no FXML handler; its action comes only from this setter.
     */
    public void setOnClearClickedHandler(EventHandler<ActionEvent> handler) {
        clearTableDataButton.setOnAction(handler);
    }
}
