/*
 * Builds the drop-down menu for a SystemConfigScanningPanel. In place of an add entry, it has an
 * assign entry for the selected slot. The constructor loads the FXML controls, links the sort
 * radio groups to the panel's sort properties in both directions, and binds each entry's disabled
 * state to panel properties. Assign follows noAssignableItemSelectedProperty, so it is enabled
 * only once the panel has wired a slot model. Each action handler forwards straight to the panel,
 * and the items are exposed as a read-only list for a host to place.
 */
package de.galrivio.sopas.et.view.scanning;

import de.galrivio.sopas.etlogic.scanwizard.results.SortOrder;
import de.galrivio.sopas.etlogic.scanwizard.results.SortType;
import de.galrivio.sopas.framework.device.view.IETSystem;
import de.galrivio.sopas.one.toolkit.fx.EnumProperty;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;

import javafx.beans.binding.Bindings;
import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.ToggleGroup;

public class SystemConfigScanningPanelMenu {

    @FXML private MenuButton menuButton;
    @FXML private MenuItem menuAssign;
    @FXML private MenuItem menuShowDetails;
    @FXML private MenuItem menuExpandAll;
    @FXML private MenuItem menuCollapseAll;
    @FXML private Menu menuSorting;
    @FXML private RadioMenuItem menuOrderByDevice;
    @FXML private RadioMenuItem menuOrderByConnection;
    @FXML private ToggleGroup sortOrderGroup;
    @FXML private RadioMenuItem menuSortAscending;
    @FXML private RadioMenuItem menuSortDescending;
    @FXML private ToggleGroup sortTypeGroup;
    @FXML private MenuItem menuManageSettings;

    /**
     * Read-only mirror of the menu button's items, handed out through menuItemsProperty().
     */
    private final ReadOnlyListWrapper<MenuItem> m_menuItemsProperty = new ReadOnlyListWrapper<>(FXCollections.<MenuItem>observableArrayList());
    private final SystemConfigScanningPanel m_systemConfigScanningPanel;

    public SystemConfigScanningPanelMenu(SystemConfigScanningPanel systemConfigScanningPanel, IETSystem system) {
        try {
            // Loading has to come first, because the bindings below read the @FXML fields. An
            // IOException aborts construction unchecked.
            FXUtil.loadFXML(this);
        } catch (IOException l_ex) {
            throw new RuntimeException(l_ex);
        }

        m_systemConfigScanningPanel = systemConfigScanningPanel;

        // The mirror list follows the menu button's items from now on, including later changes.
        m_menuItemsProperty.bindContent(menuButton.getItems());
        EnumProperty<SortOrder> l_sortOrderProperty = FXUtil.createEnumBinding(SortOrder.class, menuOrderByDevice, menuOrderByConnection);
        // Both sort bindings are two-way, so the radio items and the panel's sort properties
        // always show the same choice.
        l_sortOrderProperty.bindBidirectional(m_systemConfigScanningPanel.sortOrderProperty());
        EnumProperty<SortType> l_sortTypeProperty = FXUtil.createEnumBinding(SortType.class, menuSortAscending, menuSortDescending);
        l_sortTypeProperty.bindBidirectional(m_systemConfigScanningPanel.sortTypeProperty());

        // Until the panel's wiring method runs, the property is true, so the assign entry starts
        // disabled.
        menuAssign.disableProperty().bind(m_systemConfigScanningPanel.noAssignableItemSelectedProperty());
        // Details need exactly one selected item and are also disabled while
        // scanningPanelEnabled() is true.
        menuShowDetails.disableProperty()
                       .bind(Bindings.or(m_systemConfigScanningPanel.selectedItemsCountProperty().isNotEqualTo(1), m_systemConfigScanningPanel
                                                                                                                                     .scanningPanelEnabled()));
        // The expand, collapse and sorting entries are disabled only while the panel has zero
        // items.
        menuExpandAll.disableProperty().bind(m_systemConfigScanningPanel.totalItemsCountProperty().isEqualTo(0));
        menuCollapseAll.disableProperty().bind(m_systemConfigScanningPanel.totalItemsCountProperty().isEqualTo(0));
        menuSorting.disableProperty().bind(m_systemConfigScanningPanel.totalItemsCountProperty().isEqualTo(0));
    }

    public ReadOnlyListProperty<MenuItem> menuItemsProperty() {
        return m_menuItemsProperty.getReadOnlyProperty();
    }

    @FXML
    public void assignToSlot(ActionEvent event) {
        // This is the same call the Enter-key filter in the panel makes, so it carries the same
        // preconditions that the disabled binding guards.
        m_systemConfigScanningPanel.assignScannedDeviceToSlot();
    }

    @FXML
    public void onExpandAll(ActionEvent event) {
        m_systemConfigScanningPanel.onExpandAll();
    }

    @FXML
    public void onCollapseAll(ActionEvent event) {
        m_systemConfigScanningPanel.onCollapseAll();
    }

    @FXML
    public void onShowDetails(ActionEvent event) {
        m_systemConfigScanningPanel.onShowDetails();
    }

    @FXML
    public void onOpenProtocol(ActionEvent event) {
        m_systemConfigScanningPanel.onOpenProtocol();
    }

    @FXML
    public void onManageSettings(ActionEvent event) {
        m_systemConfigScanningPanel.onManageSettings();
    }

}
