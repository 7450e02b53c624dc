/*
 * Creates the CheckBoxTreeItem nodes of the catalog tree: a root with no value, and category,
 * device family and device items that wrap their model object. Root, category and family items
 * start expanded, and device items start collapsed. Only device items get a SelectDeviceListener,
 * which is built from the device and the shared list of selected idents.
 */
package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogCategory;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogDevice;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogDeviceFamily;
import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogItem;
import de.galrivio.sopas.etlogic.view.catalog.model.ITreeItemFactory;
import de.galrivio.sopas.framework.sdd.database.Ident;

import javafx.collections.ObservableList;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.TreeItem;

/**
 * TreeItem factory , which creates CheckBoxTreeItems.
 *
 *
 */
public class CheckBoxTreeItemFactory implements ITreeItemFactory{
	/**
	 * The caller owns this list. It is stored as given, and the same instance is handed to every
	 * device listener.
	 */
	private final  ObservableList<Ident> m_selectedDevices;

	public CheckBoxTreeItemFactory(ObservableList<Ident> selectedDevices) {
		m_selectedDevices=selectedDevices;

	}

	@Override
	public TreeItem<ICatalogItem> createNewDeviceItem(ICatalogDevice device) {
		CheckBoxTreeItem<ICatalogItem> l_item = new CheckBoxTreeItem<ICatalogItem>(device);
		l_item.setExpanded(false);
		// Each device item gets its own listener. By default CheckBoxTreeItem passes a parent's
		// check state down to its children, so checking a category or family also changes its
		// device items and fires their listeners.
		l_item.selectedProperty().addListener(new SelectDeviceListener(device, m_selectedDevices));
		return l_item;
	}

	@Override
	public TreeItem<ICatalogItem> createNewCategoryItem(ICatalogCategory category) {

		CheckBoxTreeItem<ICatalogItem> l_item=new CheckBoxTreeItem<ICatalogItem>(category);
		l_item.setExpanded(true);

		return l_item;
	}

	@Override
	public TreeItem<ICatalogItem> createRootItem(){

		// The root holds no catalog item; it only groups the top-level nodes.
		CheckBoxTreeItem<ICatalogItem> l_root = new CheckBoxTreeItem<ICatalogItem>();
		l_root.setExpanded(true);
		return l_root;
	}

	@Override
	public TreeItem<ICatalogItem> createNewDeviceFamilyItem(
			ICatalogDeviceFamily family) {
		CheckBoxTreeItem<ICatalogItem> l_item=new CheckBoxTreeItem<ICatalogItem>(family);
		l_item.setExpanded(true);
		return l_item;
	}
}
