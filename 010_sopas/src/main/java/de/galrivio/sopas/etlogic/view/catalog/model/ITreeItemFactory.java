/*
 * Creates the JavaFX tree items for the catalog; DeviceTreeModel asks it for the root item and
 * passes it on to each category as the category inserts itself.
 */
package de.galrivio.sopas.etlogic.view.catalog.model;

import javafx.scene.control.TreeItem;

public interface ITreeItemFactory {

	TreeItem<ICatalogItem> createNewCategoryItem(ICatalogCategory catalogCategory);

	TreeItem<ICatalogItem> createNewDeviceItem(ICatalogDevice catalogDevice);

	TreeItem<ICatalogItem> createRootItem();

	TreeItem<ICatalogItem> createNewDeviceFamilyItem(ICatalogDeviceFamily catalogDeviceFamily);
}
