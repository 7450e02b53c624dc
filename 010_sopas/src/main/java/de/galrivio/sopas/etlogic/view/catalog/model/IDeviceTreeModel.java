/*
 * Contract for a device catalog model that takes device idents and renders itself as a JavaFX
 * tree.
 */
package de.galrivio.sopas.etlogic.view.catalog.model;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.List;

import javafx.scene.control.TreeItem;

public interface IDeviceTreeModel {
	TreeItem<ICatalogItem> toTreeItem(ITreeItemFactory treeItemFactory);

	void addAll(List<Ident> idents);
}
