/*
 * Lists the stored IP settings history for one device in a table and lets the user pick one entry.
 * createContent loads the FXML layout, wires each column to a text property of IPHistoryEntry and
 * fills the table from the history. The caller reads the choice with getSelectedEntry after the
 * dialog closes with OK.
 */
package de.galrivio.sopas.et.ipconfig;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.one.toolkit.fx.dialog.Dialog;
import de.galrivio.sopas.resources.ResourceDriver;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.stage.Window;

public class IPHistoryDialog extends Dialog {

    /** Access point to i18n */
    private final static ResourceDriver RES = ResourceDriver.getResourceDriver(IPHistoryDialog.class);

    @FXML
    TableView<IPHistoryEntry> historyTable;

    @FXML
    TableColumn<IPHistoryEntry, String> lastUsedColumn;

    @FXML
    TableColumn<IPHistoryEntry, String> dhcpColumn;

    @FXML
    TableColumn<IPHistoryEntry, String> ipAddressColumn;

    @FXML
    TableColumn<IPHistoryEntry, String> subnetMaskColumn;

    @FXML
    TableColumn<IPHistoryEntry, String> gatewayColumn;

    private final IPHistory m_history;

    /**
     * Constructor with history
     *
     * @param owner
     *            parent window
     * @param history
     *            the history entries to show
     */
    public IPHistoryDialog(Window owner, IPHistory history) {
        super(owner, true, false, RES.getString("history.dialog.title"), RES.getString("history.dialog.titlebar"));

        m_history = history;
    }

    @Override
    protected Node createContent() {
        Node l_content = null;
        try {
            l_content = FXUtil.loadFXML(this).getRoot();
        } catch (IOException e) {
            throw new RuntimeException("Cannot create the history dialog", e);
        }

        // OK stays disabled until a row is selected, which keeps getSelectedEntry from returning
        // null after OK.
        getOKButton().disableProperty().bind(historyTable.getSelectionModel().selectedItemProperty().isNull());

        // PropertyValueFactory looks up a method such as lastUsedTextProperty on each entry by
        // name, so these strings must match the IPHistoryEntry methods.
        lastUsedColumn.setCellValueFactory(new PropertyValueFactory<IPHistoryEntry, String>("lastUsedText"));
        dhcpColumn.setCellValueFactory(new PropertyValueFactory<IPHistoryEntry, String>("dhcpText"));
        ipAddressColumn.setCellValueFactory(new PropertyValueFactory<IPHistoryEntry, String>("ipAddressText"));
        subnetMaskColumn.setCellValueFactory(new PropertyValueFactory<IPHistoryEntry, String>("subnetMaskText"));
        gatewayColumn.setCellValueFactory(new PropertyValueFactory<IPHistoryEntry, String>("gatewayText"));

        // Rows follow the history's sort order, which for entries with different settings puts the
        // oldest last use first.
        historyTable.getItems().setAll(m_history);

        return l_content;
    }

    /**
     * Null when no row is selected.
     */
    IPHistoryEntry getSelectedEntry() {
        return historyTable.getSelectionModel().getSelectedItem();
    }

}
