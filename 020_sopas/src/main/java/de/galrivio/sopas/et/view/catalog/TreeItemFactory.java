/*
 * Builds the plain TreeItem nodes that a device tree model assembles into the catalog tree. The
 * root and categories start expanded, while devices and families start collapsed. None of these
 * items is a CheckBoxTreeItem, so DeviceTree hides its select-all box when the root comes from
 * here.
 */
package de.galrivio.sopas.et.view.catalog;

import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogCategory;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogDevice;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogDeviceFamily;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogItem;
import de.galrivio.sopas.etlogic.view.catalog.model.ITreeItemFactory;

import javafx.scene.control.TreeItem;

public class TreeItemFactory implements ITreeItemFactory {

   @Override
   public TreeItem<ICatalogItem> createNewDeviceItem(ICatalogDevice device) {
      TreeItem<ICatalogItem> l_treeItem = new TreeItem<>();
      l_treeItem.setExpanded(false);
      l_treeItem.setValue(device);
      return l_treeItem;
   }

   public TreeItem<ICatalogItem> createNewCategoryItem(ICatalogCategory category) {
      TreeItem<ICatalogItem> l_item = new TreeItem<>();
      l_item.setExpanded(true);
      l_item.setValue(category);
      return l_item;
   }

   /**
    * The root carries no value, so DeviceTree.getSelectedDevices adds nothing for it if it is
    * selected.
    */
   public TreeItem<ICatalogItem> createRootItem() {
      TreeItem<ICatalogItem> l_root = new TreeItem<>();
      l_root.setExpanded(true);
      return l_root;
   }

   public TreeItem<ICatalogItem> createNewDeviceFamilyItem(ICatalogDeviceFamily catalogDeviceFamily) {
      TreeItem<ICatalogItem> l_family = new TreeItem<>();
      l_family.setExpanded(false);
      l_family.setValue(catalogDeviceFamily);
      return l_family;
   }
}
