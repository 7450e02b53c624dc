/*
 * FXML controller for a menu button. Loading injects menuButton and menuAddDeviceUnderDevelopment.
 * The button's items are then mirrored into a read-only list property for others to place
 * elsewhere, and the add item is enabled only while the pane has a selection. The item's action
 * forwards to the pane's addSelectedDevices.
 */
package de.galrivio.sopas.et.view.catalog.devdevices;

import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;

import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

public class DeveloperDevicesMenu {
    @FXML
    private MenuButton menuButton;
    @FXML
    private MenuItem menuAddDeviceUnderDevelopment;
    private final DeveloperDevices m_devdevicesPane;
    private final ReadOnlyListWrapper<MenuItem> m_menuItemsProperty;

    public DeveloperDevicesMenu(DeveloperDevices pane) {
        m_menuItemsProperty = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());
        // load FXML
        try {
            // Injects the @FXML fields, which stay null until this returns, so every use of them
            // must come after it.
            FXUtil.loadFXML(this);
        } catch (IOException e) {
            // A failed load is rethrown unchecked, so construction fails.
            throw new RuntimeException( e );
        }

        m_devdevicesPane = pane;
        // bindContent keeps the exposed list's contents in step with the button's items as they
        // change.
        m_menuItemsProperty.bindContent(menuButton.getItems());
        FXUtil.bindEnabled(m_devdevicesPane.selectedDeviceProperty(), menuAddDeviceUnderDevelopment);
    }

    public ReadOnlyListProperty<MenuItem> menuItemsProperty() {
        return m_menuItemsProperty;
    }

    /**
     * Adds the selected devices in the development devices pane as offline devices.
     * @param event action
     */
    @FXML
    public void onAddDeviceUnderDevelopment(ActionEvent event) {
        // The event is not used; the pane decides what is selected.
        m_devdevicesPane.addSelectedDevices();
    }
}
