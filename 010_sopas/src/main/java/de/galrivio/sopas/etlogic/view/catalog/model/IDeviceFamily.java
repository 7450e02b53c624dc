/*
 * Contract for an iterable group of catalog items that grows from idents and inserts itself into a
 * tree.
 */
package de.galrivio.sopas.etlogic.view.catalog.model;

import de.galrivio.sopas.framework.sdd.database.Ident;

import javafx.scene.control.TreeItem;

public interface IDeviceFamily<T extends ICatalogItem> extends Iterable<T> {

	boolean isEmpty();

	void add(Ident ident);

	void insertInto(TreeItem<ICatalogItem> treeItem, ITreeItemFactory treeItemFactory);
}
