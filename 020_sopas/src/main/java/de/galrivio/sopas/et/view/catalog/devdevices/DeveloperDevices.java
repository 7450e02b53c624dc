/*
 * An anchor pane filled by a ListView of the idents the device database reports as under
 * development, loaded once in the constructor. It is the IDeviceTaskProvider for its own cells,
 * and the Enter key, the context menu, the menu and the toolbar call back into it. Adding wraps
 * the idents in an AddOfflineDeviceTask tied to the scene's window and enqueues it on the global
 * task manager. Uninstall and both wizard operations throw instead. selectedDeviceProperty reports
 * whether an item is selected, so external controls can enable themselves.
 */
package de.galrivio.sopas.et.view.catalog.devdevices;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.et.view.catalog.IDeviceTaskProvider;
import de.galrivio.sopas.et.view.catalog.management.DeviceCatalogWizardStartingMode;
import de.galrivio.sopas.etlogic.tasks.AddOfflineDeviceTask;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.one.toolkit.fx.progress.IGlobalTaskManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.control.ListView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.AnchorPane;

public class DeveloperDevices extends AnchorPane implements IDeviceTaskProvider {
    private final ListView<Ident> m_developerDevicesList;
    private final ObservableList<Ident> m_list = FXCollections.observableArrayList();
    /**
     * True while the selection model has a selected item; it is bound in the constructor and
     * exposed only as read-only.
     */
    private final ReadOnlyBooleanWrapper m_selectionProperty;


    public DeveloperDevices() {
        m_selectionProperty = new ReadOnlyBooleanWrapper(false);

        m_developerDevicesList = new ListView<>(m_list);
        m_developerDevicesList.setId("devdevices-list");
        m_developerDevicesList.getStyleClass().add("sk-no-border");

        // Enter adds the current selection, and consuming the event stops the list from handling
        // it further.
        m_developerDevicesList.addEventFilter(KeyEvent.KEY_RELEASED, event -> {
            if (event.getCode().equals(KeyCode.ENTER)) {
                addSelectedDevices();
                event.consume();
            }
        });

        getChildren().addAll(m_developerDevicesList);
        // Zero anchors on all four sides stretch the list to fill the pane.
        AnchorPane.setTopAnchor(m_developerDevicesList, 0.0);
        AnchorPane.setRightAnchor(m_developerDevicesList, 0.0);
        AnchorPane.setBottomAnchor(m_developerDevicesList, 0.0);
        AnchorPane.setLeftAnchor(m_developerDevicesList, 0.0);

        // Selection management
        m_selectionProperty.bind(m_developerDevicesList.getSelectionModel().selectedItemProperty().isNotNull());

        // Beans are fetched from AppContext by name; the image service bean is fetched without a
        // type.
        IDeviceDatabase l_database = AppContext.getBean("DeviceDatabase", IDeviceDatabase.class);
        // Passing this makes every cell's actions route back to this pane.
        m_developerDevicesList.setCellFactory(new DeveloperDeviceCellFactory(AppContext.getBean("DeviceImageService"), this));

        // A snapshot taken at construction; nothing shown refreshes the list later.
        m_list.addAll(l_database.getIdentsUnderDevelopment());
    }

    public ReadOnlyBooleanProperty selectedDeviceProperty() {
        return m_selectionProperty;
    }

    @Override
    public void addDevice(Ident ident) {
        addDevices(Collections.singletonList(ident));
    }

    public void addDevices(List<Ident> idents) {
        // Requires the pane to be in a scene that has a window, because getScene() is null before
        // attachment.
        AddOfflineDeviceTask l_addDeviceTask = new AddOfflineDeviceTask(idents, this.getScene().getWindow());
        getGlobalTaskManager().enqueue(l_addDeviceTask);
    }

    private IGlobalTaskManager getGlobalTaskManager() {
        return AppContext.getBean("GlobalTaskManager", IGlobalTaskManager.class);
    }

    @Override
    public void addSelectedDevicesStartWith(Ident ident) {
        // Ignores the current selection and adds only the given ident.
        addDevice(ident);
    }

    @Override
    public void addSelectedDevices() {
        // With nothing selected, the task receives an empty list.
        addDevices(getSelectedDevices());
    }

    /**
     * DevDevices can't be uninstalled.
     */
    @Override
    public void uninstallSelectedDevices() {
        // Always throws.
        throw new javax.help.UnsupportedOperationException("Uninstall of developer devices not possible!");
    }

    @Override
    public List<Ident> getSelectedDevices() {
        // Copies the selection into a new list, so the caller's list does not change when the
        // selection later changes.
        return new ArrayList<>(m_developerDevicesList.getSelectionModel().getSelectedItems());
    }

    @Override
    public void openCatalogWizard(DeviceCatalogWizardStartingMode mode) {
        // Always throws; this pane offers no catalog wizard.
        throw new javax.help.UnsupportedOperationException();
    }

    @Override
    public void openManagementWizard(DeviceCatalogWizardStartingMode startOnPage) {
        // Always throws; this pane offers no management wizard.
        throw new javax.help.UnsupportedOperationException();
    }
}
