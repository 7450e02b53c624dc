/*
 * Contract for a catalog category that takes device idents and adds itself to a JavaFX tree.
 */
package de.galrivio.sopas.etlogic.view.catalog.model;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.List;

import javafx.scene.control.TreeItem;

public interface ICatalogCategory extends ICatalogItem {

	void insertInto(TreeItem<ICatalogItem> treeItem, ITreeItemFactory treeItemFactory);

	/**
	 * DeviceTreeModel treats the returned list as the idents this category did not take.
	 */
	List<Ident> addAll(List<Ident> idents);

	@Override
	public String getName();

	boolean isTopLevelCategory();

}
