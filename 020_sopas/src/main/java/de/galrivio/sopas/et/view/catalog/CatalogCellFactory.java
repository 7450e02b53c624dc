/*
 * Supplies the tree view with catalog cells: every call creates a fresh CatalogItemCell that
 * shares the image service and the task provider given to the constructor.
 */
package de.galrivio.sopas.et.view.catalog;

import de.galrivio.sopas.etlogic.view.catalog.image.IDeviceImageService;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogItem;

import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeView;
import javafx.util.Callback;

public class CatalogCellFactory implements Callback<TreeView<ICatalogItem>, TreeCell<ICatalogItem>> {

    private final IDeviceImageService m_deviceImageService;
    private final IDeviceTaskProvider m_addDeviceTaskProvider;

    public CatalogCellFactory(IDeviceImageService deviceImageService, IDeviceTaskProvider addDeviceTaskProvider) {
        m_deviceImageService = deviceImageService;
        m_addDeviceTaskProvider = addDeviceTaskProvider;
    }

    @Override
    public TreeCell<ICatalogItem> call(TreeView<ICatalogItem> treeView) {
        // The treeView argument is not used; each cell is built only from the two stored services.
        return new CatalogItemCell(m_deviceImageService, m_addDeviceTaskProvider);
    }
}
