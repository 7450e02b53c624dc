/*
 * Contract for a group of device idents in the catalog that can report its newest ident and insert
 * itself into a tree.
 */
package de.galrivio.sopas.etlogic.view.catalog.model;

import de.galrivio.sopas.framework.sdd.database.Ident;

import javafx.scene.control.TreeItem;

public interface ICatalogDeviceFamily extends ICatalogItem {

	void insertInto(TreeItem<ICatalogItem> treeItem, ITreeItemFactory treeItemFactory);

	void add(Ident ident);

	boolean isEmpty();

	Ident getNewestIdent();
}
