/*
 * Renders one Ident in a ListView through a single reusable DetailedDevDeviceVisualization. Each
 * non-empty update re-initializes that plate and wires double-click and drag handlers, which read
 * the device back through getIdent. It also sets an id from the cell index. A one-item context
 * menu appears only while the cell is non-empty. That item's enabled state follows the list's
 * selection through a listener registered once, on the first update that finds the cell attached
 * to a list view.
 */
package de.galrivio.sopas.et.view.catalog.devdevices;

import de.galrivio.sopas.et.view.catalog.DoubleClickHandler;
import de.galrivio.sopas.et.view.catalog.IDeviceTaskProvider;
import de.galrivio.sopas.et.view.catalog.StartDragDeviceHandler;
import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.framework.sdd.database.IIdentProvider;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.resources.ResourceDriver;

import javafx.collections.ListChangeListener;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.MenuItem;

public class DeveloperDeviceCell extends ListCell<Ident> implements IIdentProvider {
    /**
     * Strings are looked up against the DeveloperDevices class, not this one.
     */
    private static final ResourceDriver RES = ResourceDriver.getResourceDriver(DeveloperDevices.class);
    private final DetailedDevDeviceVisualization m_devicePlate;
    private final DoubleClickHandler m_doubleClickHandler;
    private final StartDragDeviceHandler m_startDragHandler;
    private Ident m_currentDevice;
    private final MenuItem m_menuItemAdd;
    /**
     * Keeps the selection listener to one registration, even though updateItem runs on every reuse
     * of the cell.
     */
    private boolean m_selectionListenerAdded;

    public DeveloperDeviceCell(IDeviceImageService imageService, IDeviceTaskProvider deviceProvider) {
        m_doubleClickHandler = new DoubleClickHandler(deviceProvider, this);

        m_startDragHandler = new StartDragDeviceHandler(deviceProvider, this);

        m_devicePlate = new DetailedDevDeviceVisualization(imageService);

        m_menuItemAdd = new MenuItem(RES.getString("contextmenu.add"));
        m_menuItemAdd.setId("addDevDeviceMenuBtn");
        m_menuItemAdd.setOnAction(event -> deviceProvider.addSelectedDevices());
        // Starts disabled and is enabled only once the selection listener reports a non-empty
        // selection.
        m_menuItemAdd.setDisable(true);
        ContextMenu l_contextMenu = new ContextMenu(m_menuItemAdd);
        // Empty cells get no context menu, so right-clicking blank rows offers nothing.
        emptyProperty().addListener((observable, olderValue, newValue) -> setContextMenu(newValue ? null : l_contextMenu));
    }

    @Override
    protected void updateItem(Ident item, boolean empty) {
        super.updateItem(item, empty);
        // The empty branch clears text and graphic, while m_currentDevice keeps its last value.
        if ((item == null) || empty) {
            setText(null);
            setGraphic(null);
        } else {
            m_currentDevice = item;
            m_devicePlate.initialize(m_currentDevice);
            setOnMouseClicked(m_doubleClickHandler);
            setOnDragDetected(m_startDragHandler);
            setGraphic(m_devicePlate);
            // For example, the cell at index 3 gets the id "devdevice-list-entry-3".
            setId("devdevice-list-entry-" + getIndex());
            // getListView() can be null before the cell is attached, so registration waits for an
            // update where it is set.
            if (!m_selectionListenerAdded && getListView() != null) {
                m_selectionListenerAdded = true;
                getListView().getSelectionModel().getSelectedItems().addListener((ListChangeListener.Change<? extends Ident> c) ->
                        m_menuItemAdd.setDisable(c.getList().size()==0));
            }
        }
    }

    @Override
    public Ident getIdent() {
        // Returns the item from the most recent non-empty update, or null if there has been none.
        return m_currentDevice;
    }
}
