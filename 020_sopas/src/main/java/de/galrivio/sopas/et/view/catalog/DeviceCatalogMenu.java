package de.galrivio.sopas.et.view.catalog;

import de.galrivio.sopas.et.view.catalog.management.DeviceCatalogWizardStartingMode;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;

import java.io.IOException;

import javafx.beans.property.ReadOnlyListProperty;
import javafx.beans.property.ReadOnlyListWrapper;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

/**
 * Class for the device catalog menu to manage the project and the use of this.
 */
public class DeviceCatalogMenu
{
    @FXML
    private MenuButton menuButton;

    @FXML
    private MenuItem menuExpandAll;

    @FXML
    private MenuItem menuCollapseAll;

    @FXML
    private MenuItem menuAddFromCatalog;

    private final DeviceCatalog m_deviceCatalog;
    private final ReadOnlyListWrapper<MenuItem> m_menuItemsProperty = new ReadOnlyListWrapper<>(FXCollections.observableArrayList());

    /**
     * Constructor.
     * 
     * @param deviceCatalog The original device catalog view.
     */
    public DeviceCatalogMenu(final DeviceCatalog deviceCatalog)
    {
        // The FXML must be loaded first: the @FXML fields used below are only set by this call. An
        // IOException is rethrown unchecked, so construction fails.
        try
        {
            FXUtil.loadFXML(this);
        } catch (IOException l_ex)
        {
            throw new RuntimeException(l_ex);
        }

        m_deviceCatalog = deviceCatalog;
        // The wrapper list follows the menu button's items, so callers of menuItemsProperty see
        // later changes to the menu.
        m_menuItemsProperty.bindContent(menuButton.getItems());
        // The toolbar binds to the same catalog bindings, so menu entries and toolbar buttons
        // enable and disable together.
        menuAddFromCatalog.disableProperty().bind(m_deviceCatalog.addEnabledBinding());
        menuExpandAll.disableProperty().bind(m_deviceCatalog.addExpandableBinding());
        menuCollapseAll.disableProperty().bind(m_deviceCatalog.addExpandableBinding());
    }

    /**
     * Get the menu items for the menu bar.
     * 
     * @return Observable list in readonly property view representing the menu items.
     */
    public ReadOnlyListProperty<MenuItem> menuItemsProperty()
    {
        // Read-only view: callers can observe the items but cannot replace the list.
        return m_menuItemsProperty.getReadOnlyProperty();
    }

    /**
     * Add the selected devices to the project.
     * 
     * @param event The event that was triggered.
     */
    @FXML
    public void onAddFromCatalog(ActionEvent event)
    {
        m_deviceCatalog.addSelectedDevices();
    }

    /**
     * Expand all subtrees of the catalog.
     * 
     * @param event The event that was triggered.
     */
    @FXML
    public void onExpandAll(ActionEvent event)
    {
        m_deviceCatalog.onExpandAll();
    }

    /**
     * Collapse all subtrees of the catalog.
     * 
     * @param event The event that was triggered.
     */
    @FXML
    public void onCollapseAll(ActionEvent event)
    {
        m_deviceCatalog.onCollapseAll();
    }

    /**
     * Open the management wizard for the device catalog.
     * 
     * @param event The event that was triggered.
     */
    @FXML
    public void onManageCatalog(ActionEvent event)
    {
        m_deviceCatalog.openManagementWizard(DeviceCatalogWizardStartingMode.DEFAULT);
    }
}
