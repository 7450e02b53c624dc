/*
 * Toolbar loaded from FXML whose single add button is enabled only while the pane has a selection.
 * Clicking it forwards to the pane's addSelectedDevices.
 */
package de.galrivio.sopas.et.view.catalog.devdevices;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;

import javafx.fxml.FXML;
import javafx.scene.control.Button;
import javafx.scene.layout.AnchorPane;

public class DeveloperDevicesToolbar extends AnchorPane{
    @FXML private Button addDeviceUnderDevelopmentButton;
    private final DeveloperDevices m_devdevicesPane;

    public DeveloperDevicesToolbar(DeveloperDevices pane) {
        // load fxml
        try {
            // Loads with this as both root and controller, which injects the button; binding must
            // come after this.
            FXUtil.loadFXML(this, this);
        } catch (IOException e) {
            // A failed load is rethrown unchecked.
            throw new RuntimeException( e );
        }

        m_devdevicesPane = pane;
        FXUtil.bindEnabled(pane.selectedDeviceProperty(), addDeviceUnderDevelopmentButton);
    }

    /**
     * Adds the selected devices in the development devices pane as offline devices.
     */
    @FXML
    public void onAddDeviceUnderDevelopment() {
        m_devdevicesPane.addSelectedDevices();
    }
}
