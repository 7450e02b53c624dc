/*
 * Renders one catalog tree entry and wires up how the user can act on it. The tree view calls
 * updateItem each time it reuses the cell, and updateItem picks one of four looks by item type. A
 * category shows its name, a device family or a non-first device shows a text line, and a first
 * device shows this cell's own DetailedDeviceVisualization graphic. The changeTo methods reset the
 * style classes, record the Ident that getIdent returns, and attach or remove the click and drag
 * handlers, which receive this cell as their ident provider. The context menu appears only on
 * non-empty cells, and its items follow the tree's selection through a listener added once per
 * cell.
 */
package de.galrivio.sopas.et.view.catalog;

import de.galrivio.sopas.et.view.catalog.management.DeviceCatalogWizardStartingMode;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogCategory;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogDevice;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogDeviceFamily;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogItem;
import de.galrivio.sopas.framework.sdd.database.IIdentProvider;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.toolkit.fx.FXUtil;
import de.galrivio.sopas.resources.ResourceDriver;

import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;

public class CatalogItemCell extends TreeCell<ICatalogItem> implements IIdentProvider {
    /**
     * The driver is keyed on DetailedDeviceVisualization, so both classes read the same build.*
     * captions.
     */
    private static final ResourceDriver RESOURCES = ResourceDriver.getResourceDriver(DetailedDeviceVisualization.class);

    /**
     * Style classes for CSS. Each changeTo method clears all four through removeSpecificClasses
     * before adding its own, so at most one is present at a time.
     */
    private static final String TOP_LEVEL_CATEGORY = "top-level-category";
    private static final String DEVICE_FAMILY = "device-family";
    private static final String DEVICE = "device";
    private static final String FIRST_DEVICE = "first-device";

    private final DoubleClickHandler m_doubleClickHandler;
    private final DetailedDeviceVisualization m_deviceVisualization;
    private final StartDragDeviceHandler m_startDragHandler;
    /**
     * The shown device's Ident, or the newest Ident of a family. It is null for categories.
     */
    private Ident m_currentDevice;
    final MenuItem m_menuItemAdd;
    final MenuItem m_menuItemExport;
    final MenuItem m_menuItemDelete;
    /**
     * Keeps the selection listener from being registered more than once, since updateItem runs
     * many times for the same cell.
     */
    private boolean m_selectionListenerAdded;

    public CatalogItemCell(IDeviceImageService deviceImageRepository, final IDeviceTaskProvider deviceTaskProvider) {
        super();

        m_menuItemAdd = new MenuItem(RESOURCES.getString("catalogitem.contextmenu.add"));
        m_menuItemExport = new MenuItem(RESOURCES.getString("catalogitem.contextmenu.export"));
        m_menuItemDelete = new MenuItem(RESOURCES.getString("catalogitem.contextmenu.uninstall"));

        m_doubleClickHandler = new DoubleClickHandler(deviceTaskProvider, this);
        m_startDragHandler = new StartDragDeviceHandler(deviceTaskProvider, this);
        m_deviceVisualization = new DetailedDeviceVisualization(deviceImageRepository);

        m_menuItemExport.setOnAction(event -> deviceTaskProvider.openCatalogWizard(DeviceCatalogWizardStartingMode.START_EXPORT));
        m_menuItemDelete.setOnAction(event -> deviceTaskProvider.uninstallSelectedDevices());
        m_menuItemAdd.setOnAction(event -> deviceTaskProvider.addSelectedDevices());

        // All items start disabled until the selection listener sees a non-empty selection.
        m_menuItemAdd.setDisable(true);
        m_menuItemDelete.setDisable(true);
        m_menuItemExport.setDisable(true);

        // One menu instance per cell, which the empty-state listener below attaches and detaches
        // instead of rebuilding.
        final ContextMenu l_contextMenu = new ContextMenu(m_menuItemAdd, m_menuItemDelete, m_menuItemExport);

        // Empty cells get no context menu
        emptyProperty().addListener(
                (final ObservableValue<? extends Boolean> observable,
                final Boolean oldValue,
                final Boolean newValue) -> {
                    if(newValue) {
                        setContextMenu(null);
                    } else {
                        setContextMenu(l_contextMenu);
                    }
                });
    }

    @Override
    public Ident getIdent() {
        return m_currentDevice;
    }

    @Override
    protected void updateItem(final ICatalogItem item, final boolean empty) {
        // super.updateItem must run first so the cell's item and empty state are current before
        // its look changes.
        super.updateItem(item, empty);
        
        if(item != null && !empty) {

            if(item instanceof ICatalogCategory) {
                changeToCategory((ICatalogCategory) item);
                setText(((ICatalogCategory) item).getName());
                setGraphic(null);
            } else if(item instanceof ICatalogDeviceFamily) {
                final ICatalogDeviceFamily l_deviceFamily = (ICatalogDeviceFamily) item;
                changeToDeviceFamily(l_deviceFamily);
                setId(createIdFor(l_deviceFamily));
                // A family is shown by its newest Ident: the name Alpha with display version 2.1
                // reads as "Alpha - 2.1".
                setText(toString(l_deviceFamily.getNewestIdent()));
                setGraphic(null);
            } else if(item instanceof ICatalogDevice) {
                final ICatalogDevice l_device = (ICatalogDevice) item;
                setId(createIdFor(l_device));

                // Only a device flagged as first gets the detailed graphic. Its text is set to
                // empty so that only the graphic shows.
                if(l_device.isFirst()) {
                    changeToFirstDevice(l_device);
                    setText("");
                    m_deviceVisualization.update(l_device);
                    setGraphic(m_deviceVisualization);
                } else {
                    changeToDevice((ICatalogDevice) item);
                    setText(toDetailledString(l_device.getIdent()));
                    setGraphic(null);
                }
            }
            // Context menu items are enabled only while something is selected
            if(!m_selectionListenerAdded && getOnContextMenuRequested() == null && getTreeView() != null) {
                m_selectionListenerAdded = true;
                getTreeView().getSelectionModel().getSelectedItems().addListener(new ListChangeListener<TreeItem<ICatalogItem>>() {
                    @Override
                    public void onChanged(final ListChangeListener.Change<? extends TreeItem<ICatalogItem>> c) {
                        // An empty selection disables all three items and any other selection
                        // enables all three; they never change one by one.
                        if (c.getList().size() == 0)
                        {
                            m_menuItemAdd.setDisable(true);
                            m_menuItemDelete.setDisable(true);
                            m_menuItemExport.setDisable(true);
                        }
                        else
                        {
                            m_menuItemAdd.setDisable(false);
                            m_menuItemDelete.setDisable(false);
                            m_menuItemExport.setDisable(false);

                        }
                    }
                });
            }
        } else {
            // A null or empty item clears the text, graphic, id and style classes, so a reused
            // cell shows nothing of its previous item.
            setText(null);
            setGraphic(null);
            setId("");
            removeSpecificClasses();
        }

    }

    private static String toString(final Ident ident) {
        // With the name Alpha and display version 2.1 this gives "Alpha - 2.1".
        return ident.getName() + " - " + ident.getDisplayVersion();
    }

    private static String toDetailledString(final Ident ident) {
        // Adds localized build captions to the short form. Example: "Alpha - 2.1  (<version
        // caption> <v> - <number caption> <n> - <time caption> <t>)", with two spaces before the
        // parenthesis.
        final String l_version = RESOURCES.getString("build.version");
        final String l_number = RESOURCES.getString("build.number");
        final String l_time = RESOURCES.getString("build.time");

        return new StringBuilder(String.valueOf(ident.getName())).append(" - ").append(ident.getDisplayVersion()).append("  (")
                .append(l_version).append(" ").append(ident.getBuildInfo().getVersion()).append(" - ")
                .append(l_number).append(" ").append(ident.getBuildInfo().getNumber()).append(" - ")
                .append(l_time).append(" ").append(ident.getBuildInfo().getTime()).append(")").toString();
    }

    private void changeToFirstDevice(final ICatalogDevice device) {
        removeSpecificClasses();
        m_currentDevice = device.getIdent();
        getStyleClass().add(FIRST_DEVICE);
        setOnMouseClicked(m_doubleClickHandler);
        setOnDragDetected(m_startDragHandler);
    }

    private void changeToDevice(final ICatalogDevice device) {
        removeSpecificClasses();
        m_currentDevice = device.getIdent();
        getStyleClass().add(DEVICE);
        setOnMouseClicked(m_doubleClickHandler);
        setOnDragDetected(m_startDragHandler);
    }

    private void changeToDeviceFamily(final ICatalogDeviceFamily deviceFamily) {
        removeSpecificClasses();
        m_currentDevice = deviceFamily.getNewestIdent();
        getStyleClass().add(DEVICE_FAMILY);
        setOnMouseClicked(m_doubleClickHandler);
        setOnDragDetected(m_startDragHandler);
    }

    /**
     * Besides clearing the Ident and the style classes, this removes the mouse, key and drag
     * handlers, so a category cannot be double-clicked or dragged.
     */
    private void changeToCategory(final ICatalogCategory category) {
        removeSpecificClasses();
        m_currentDevice = null;
        setOnMouseClicked(null);
        setOnKeyReleased(null);
        setOnDragDetected(null);
        setOnDragDone(null);

        if(!category.isTopLevelCategory()) {
            return;
        }

        // The contains check keeps the class from being added twice, although
        // removeSpecificClasses has just removed it.
        if(!getStyleClass().contains(TOP_LEVEL_CATEGORY)) {
            getStyleClass().add(TOP_LEVEL_CATEGORY);
        }
    }

    private void removeSpecificClasses() {
        // Removing a class the list does not contain changes nothing, so this is safe to call on
        // any state.
        getStyleClass().remove(TOP_LEVEL_CATEGORY);
        getStyleClass().remove(DEVICE_FAMILY);
        getStyleClass().remove(DEVICE);
        getStyleClass().remove(FIRST_DEVICE);
    }

    private String createIdFor(final ICatalogDevice device) {
        final Ident l_ident = device.getIdent();

        // For the name Alpha and a version V, the id is "CatalogItemCell-Alpha-V", with each part
        // first passed through replaceSpecialCSSCharacters.
        return new StringBuilder(CatalogItemCell.class.getSimpleName()).append("-").
                append(FXUtil.replaceSpecialCSSCharacters(l_ident.getName())).append("-").
                append(FXUtil.replaceSpecialCSSCharacters(l_ident.getVersion())).toString();
    }

    private String createIdFor(final ICatalogDeviceFamily deviceFamily) {
        final String l_familyName = deviceFamily.getNewestIdent().getName();

        // The id holds only the family name, for example "ICatalogDeviceFamily-Alpha", so it does
        // not change with the version.
        return new StringBuilder(ICatalogDeviceFamily.class.getSimpleName()).append("-").
                append(FXUtil.replaceSpecialCSSCharacters(l_familyName)).toString();
    }

}
