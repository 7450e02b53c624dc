/*
 * Builds a button bar for a SystemConfigScanningPanel: assign to slot, find me, expand all and
 * collapse all. The constructor loads the FXML, then binds each button's disabled state to a panel
 * property. Each click handler forwards straight to the panel. Assign is gated by the same
 * property as the panel's Enter key and the menu's assign entry.
 */
package de.galrivio.sopas.et.view.scanning;

import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;

import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;

/**
 * Toolbar for the {@link SystemConfigScanningPanel}.
 */
public class SystemConfigScanningPanelToolbar extends AnchorPane {

    private final SystemConfigScanningPanel m_systemConfigScanplatesPane;

    @FXML private Button assignToSlot;
    @FXML private Button findMe;
    @FXML private Button expandAllButton;
    @FXML private Button collapseAllButton;

    public SystemConfigScanningPanelToolbar(SystemConfigScanningPanel systemConfigScanningPanel, final IETSystem system) {
        try {
            // The @FXML buttons are read right after loading, so this must come first. An
            // IOException aborts construction unchecked.
            FXUtil.loadFXML(this, this);
        } catch (IOException l_ex) {
            throw new RuntimeException(l_ex);
        }
        m_systemConfigScanplatesPane = systemConfigScanningPanel;

        // Assign stays disabled until the panel reports exactly one matching device for an
        // unassigned selected slot.
        assignToSlot.disableProperty().bind(m_systemConfigScanplatesPane.noAssignableItemSelectedProperty());
        // Find-me is enabled only while the panel's beep property is true.
        findMe.disableProperty().bind(m_systemConfigScanplatesPane.beepEnabledProperty().not());
        // Expand and collapse are disabled while the panel holds zero items.
        expandAllButton.disableProperty().bind(m_systemConfigScanplatesPane.totalItemsCountProperty().isEqualTo(0));
        collapseAllButton.disableProperty().bind(m_systemConfigScanplatesPane.totalItemsCountProperty().isEqualTo(0));
    }

    @FXML
    public void assignToSlot(ActionEvent event) {
        m_systemConfigScanplatesPane.assignScannedDeviceToSlot();
    }

    @FXML
    public void onExpandAll(ActionEvent event) {
        m_systemConfigScanplatesPane.onExpandAll();
    }

    @FXML
    public void onCollapseAll(ActionEvent event) {
        m_systemConfigScanplatesPane.onCollapseAll();
    }

    @FXML
    public void findMe(ActionEvent event) {
        m_systemConfigScanplatesPane.findMe();
    }

}
