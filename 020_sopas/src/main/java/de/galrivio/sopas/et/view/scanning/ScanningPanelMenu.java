/*
 * Builds the drop-down menu for a ScanningPanel and keeps its state in step with that panel. The
 * constructor loads the FXML controls, links the two sort radio groups to the panel's sort
 * properties in both directions, and binds each entry's disabled state to panel properties. After
 * that, no further calls are needed. Every action handler forwards straight to the matching panel
 * method, so the menu holds no scanning logic of its own. Its items are exposed as a read-only
 * list so a host can place them elsewhere.
 */
package de.galrivio.sopas.et.view.scanning;

import de.galrivio.sopas.etlogic.scanwizard.results.SortOrder;
import de.galrivio.sopas.etlogic.scanwizard.results.SortType;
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

public class ScanningPanelMenu {

    @FXML private MenuButton menuButton;
    @FXML private MenuItem menuAdd;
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
     * Read-only mirror of the menu button's items. Callers get this view through
     * menuItemsProperty() and cannot change the menu's contents.
     */
    private final ReadOnlyListWrapper<MenuItem> m_menuItemsProperty = new ReadOnlyListWrapper<>(FXCollections.<MenuItem>observableArrayList());
    private final ScanningPanel m_scanplatesPane;
    
    public ScanningPanelMenu(ScanningPanel scanplatesPane)
    {
        try {
            // FXUtil.loadFXML must run before anything else, because every binding below reads the
            // @FXML fields. An IOException is rethrown unchecked, so a missing layout makes
            // construction fail.
            FXUtil.loadFXML(this);
        } catch (IOException l_ex) {
            throw new RuntimeException(l_ex);
        }
        
        m_scanplatesPane = scanplatesPane;
        
        // bindContent keeps this list's content equal to the menu button's items, including any
        // later changes to them.
        m_menuItemsProperty.bindContent(menuButton.getItems());
        EnumProperty<SortOrder> l_sortOrderProperty = FXUtil.createEnumBinding(SortOrder.class, menuOrderByDevice, menuOrderByConnection);
        // The binding is two-way, so choosing a radio item changes the panel's sort order, and a
        // change made in the panel moves the radio selection.
        l_sortOrderProperty.bindBidirectional(m_scanplatesPane.sortOrderProperty());
        EnumProperty<SortType> l_sortTypeProperty = FXUtil.createEnumBinding(SortType.class, menuSortAscending, menuSortDescending);
        l_sortTypeProperty.bindBidirectional(m_scanplatesPane.sortTypeProperty());
        
        menuAdd.disableProperty().bind(m_scanplatesPane.noAddableItemsSelectedProperty());
        // Show details stays disabled unless exactly one item is selected, and it is also disabled
        // while scanningPanelEnabled() is true. For example, two selected items give
        // isNotEqualTo(1) == true, so the entry is disabled.
        menuShowDetails.disableProperty().bind(Bindings.or(m_scanplatesPane.selectedItemsCountProperty().isNotEqualTo(1), m_scanplatesPane.scanningPanelEnabled()));  
        // The expand, collapse and sorting entries are disabled only while the panel holds zero
        // items.
        menuExpandAll.disableProperty().bind(m_scanplatesPane.totalItemsCountProperty().isEqualTo(0));
        menuCollapseAll.disableProperty().bind(m_scanplatesPane.totalItemsCountProperty().isEqualTo(0));
        menuSorting.disableProperty().bind(m_scanplatesPane.totalItemsCountProperty().isEqualTo(0));
        
    }

    public ReadOnlyListProperty<MenuItem> menuItemsProperty() {
        return m_menuItemsProperty.getReadOnlyProperty();
    }

    @FXML 
    public void addToProject(ActionEvent event) {
        m_scanplatesPane.addSelectedDevices();
    }

    @FXML 
    public void onExpandAll(ActionEvent event) {
        m_scanplatesPane.onExpandAll();
    }

    @FXML 
    public void onCollapseAll(ActionEvent event) {
        m_scanplatesPane.onCollapseAll();
    }

    @FXML 
    public void onShowDetails(ActionEvent event) {
        m_scanplatesPane.onShowDetails();
    }

    @FXML 
    public void onOpenProtocol(ActionEvent event) {
        m_scanplatesPane.onOpenProtocol();
    }

    @FXML 
    public void onManageSettings(ActionEvent event) {
        m_scanplatesPane.onManageSettings();
    }
    
}
