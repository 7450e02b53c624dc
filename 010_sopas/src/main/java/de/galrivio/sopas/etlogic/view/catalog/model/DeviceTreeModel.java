/*
 * Holds the catalog's top-level categories and a fallback default category, and sorts incoming
 * device idents into them after removing hidden ones. Tree building and device distribution both
 * visit the sorted categories first and the default category last.
 */
package de.galrivio.sopas.etlogic.view.catalog.model;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javafx.scene.control.TreeItem;

public class DeviceTreeModel implements IDeviceTreeModel {
	/**
	 * TreeSet ordering needs the categories to be mutually comparable; categories that compare
	 * equal are kept only once.
	 */
	private final Set<ICatalogCategory> m_categories = new TreeSet<>();
	private final ICatalogCategory m_defaultCategory;
	private final HiddenCategory m_hiddenCategory = new HiddenCategory();

	public DeviceTreeModel(DefaultCategory defaultCategory) {
		m_defaultCategory = defaultCategory;
	}

	@Override
	public TreeItem<ICatalogItem> toTreeItem(ITreeItemFactory treeItemFactory) {
		TreeItem<ICatalogItem> l_root = treeItemFactory.createRootItem();
		for (ICatalogCategory l_category : m_categories) {
			l_category.insertInto(l_root, treeItemFactory);
		}
		m_defaultCategory.insertInto(l_root, treeItemFactory);
		return l_root;
	}

	public void addCategory(ICatalogCategory catalogCategory) {
		m_categories.add(catalogCategory);
	}

	@Override
	public void addAll(List<Ident> idents) {
		List<Ident> l_visibleDevices = m_hiddenCategory.removeHiddenDevices(idents);
		ArrayList<Ident> l_allUnacceptedModules = new ArrayList<>(l_visibleDevices);
		for (ICatalogCategory l_category : m_categories) {
			List<Ident> l_unacceptedDevices = l_category.addAll(l_visibleDevices);
			// Keeps only the idents rejected by every category so far: visible A, B and C, with
			// rejects B, C and then A, C, leave just C for the default category. With no
			// categories, every visible ident goes there.
			l_allUnacceptedModules.retainAll(l_unacceptedDevices);
		}
		addToDefaultCategory(l_allUnacceptedModules);
	}

	private void addToDefaultCategory(ArrayList<Ident> unacceptedDevices) {
		m_defaultCategory.addAll(unacceptedDevices);
	}

	Collection<ICatalogCategory> getCategories() {
		return Collections.unmodifiableSet(m_categories);
	}

	public void setHiddenDevices(List<String> hiddenDevices) {
		m_hiddenCategory.setHiddenDevices(hiddenDevices);
	}
}
