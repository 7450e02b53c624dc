package de.galrivio.sopas.etlogic.view.catalog.model;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javafx.scene.control.TreeItem;

/**
 * Represents a category in a catalog hierarchy.
 * <p>
 * The nesting is realized by using the composite design pattern.<br>
 * Each category can hold references to other categories, device families and
 * catalog devices.
 * </p>
 * Used to represent devices in a catalog hierarchies, for example as shown in
 * the SOPAS ET catalog.
 * <p>
 * Supports sorting the device families and sorting the devices of the device
 * family.
 * </p>
 */
public class CatalogCategory implements ICatalogCategory, Comparable<CatalogCategory> {

	/**
	 * Returned by compareTo for a null argument, so this category orders before null.
	 */
	private static final int LESS_THAN = -1;

	private final String m_name;

	private final IDeviceFamily<?> m_deviceGroups;

	/**
	 * A TreeSet keyed by compareTo, which compares only names and ignores case. A second
	 * subcategory whose name differs only in case is treated as a duplicate and not added, even
	 * when equals would tell them apart. Iteration follows that name order.
	 */
	private final Set<CatalogCategory> m_categories;

	private final ICategoryMatcher m_matcher;

	private final boolean m_isTopLevelCategory;

	private ICatalogItem m_parent;

	/**
	 * Instantiates a new instance of type {@code CatalogCategory}.
	 * 
	 * @param name
	 *            The name of the category.
	 * @param matcher
	 *            The matcher which is responsible for filtering.
	 * @param familyFactory
	 *            Is used to create the root object for device families.
	 * @param filter
	 *            Will be used by the family factory.
	 * @param parent
	 * 			  Parent catalog item
	 */
	public CatalogCategory(final String name, final ICategoryMatcher matcher,
			final IDeviceFamilyFactory familyFactory,
			final IFilter<ICatalogDevice> filter, ICatalogItem parent) {
		this(name, matcher, familyFactory, filter, false, parent);
	}

	/**
	 * Instantiates a new instance of type {@code CatalogCategory}.
	 * 
	 * @param name
	 *            The name of the category.
	 * @param matcher
	 *            The matcher which is responsible for filtering.
	 * @param familyFactory
	 *            Is used to create the root object for device families.
	 * @param filter
	 *            Will be used by the family factory.
	 * @param isTopLevelCategory
	 *            {@code true}, if this category is a top level category,
	 *            otherwise {@code false}.
	 * @param parent
	 * 			  Parent catalog item
	 */
	public CatalogCategory(final String name, final ICategoryMatcher matcher,
			final IDeviceFamilyFactory familyFactory,
			final IFilter<ICatalogDevice> filter,
			final boolean isTopLevelCategory, ICatalogItem parent) {
		m_name = name;
		m_matcher = matcher;
		// The factory receives this category before m_isTopLevelCategory, m_categories and
		// m_parent are assigned.
		m_deviceGroups = familyFactory.createDeviceFamily(filter, this);
		m_isTopLevelCategory = isTopLevelCategory;
		m_categories = new TreeSet<CatalogCategory>();
		m_parent = parent;
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public boolean isTopLevelCategory() {
		return m_isTopLevelCategory;
	}

	@Override
	public void insertInto(final TreeItem<ICatalogItem> root,
			final ITreeItemFactory treeItemFactory) {
		// A category with no devices, either directly or in any nested subcategory, adds no node
		// at all.
		if (isEmpty()) {
			return;
		}
		TreeItem<ICatalogItem> l_treeItem = treeItemFactory
				.createNewCategoryItem(this);
		// Subcategory nodes are added before device family nodes, so they come first among the
		// children.
		addItemsForCategories(l_treeItem, treeItemFactory);
		addItemsForDeviceGroups(l_treeItem, treeItemFactory);
		// The node is attached to the root only after it has been filled.
		root.getChildren().add(l_treeItem);
	}

	private void addItemsForCategories(final TreeItem<ICatalogItem> treeItem,
			final ITreeItemFactory treeItemFactory) {
		for (CatalogCategory l_category : m_categories) {
			l_category.insertInto(treeItem, treeItemFactory);
		}
	}

	private void addItemsForDeviceGroups(final TreeItem<ICatalogItem> treeItem,
			final ITreeItemFactory treeItemFactory) {
		m_deviceGroups.insertInto(treeItem, treeItemFactory);
	}

	/**
	 * Recursive: true only if no device family here and no nested category holds a device.
	 */
	private boolean isEmpty() {
		if (m_deviceGroups.isEmpty() && categoriesAreEmpty()) {
			return true;
		}
		return false;
	}

	private boolean categoriesAreEmpty() {
		for (CatalogCategory l_category : m_categories) {
			if (!l_category.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Adds a category to the list of categories it holds.
	 * 
	 * @param category
	 *            The category which should be added.
	 */
	public void addCategory(final CatalogCategory category) {
		m_categories.add(category);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see de.galrivio.sopas.etlogic.view.catalog.model.ICatalogCategory#addAll(java.util
	 * .List)
	 */
	@Override
	public List<Ident> addAll(final List<Ident> devices) {
		// Each device is checked against this category's matcher. Every subcategory is also handed
		// the full input list, so one device can end up in several categories.
		List<Ident> l_allUnacceptedDevices = new ArrayList<Ident>();
		for (Ident l_device : devices) {
			if (m_matcher.accept(l_device)) {
				m_deviceGroups.add(l_device);
			} else {
				l_allUnacceptedDevices.add(l_device);
			}
		}
		for (CatalogCategory l_category : m_categories) {
			final List<Ident> l_unacceptedDevices = l_category
					.addAll(devices);
			// The result keeps only the devices that this category and every subcategory rejected.
			// Example: this category rejects [B, C], sub1 rejects [A, C] and sub2 rejects [A, B,
			// C], so the result is [C]. With no subcategories, the result is this category's own
			// rejections. Duplicate input entries are kept.
			l_allUnacceptedDevices.retainAll(l_unacceptedDevices);
		}
		return l_allUnacceptedDevices;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(final CatalogCategory o) {
		if (o == null) {
			return LESS_THAN;
		}
		// Unlike equals, this ignores the matcher and letter case, so compareTo can return 0 for
		// categories that are not equal.
		return m_name.compareToIgnoreCase(o.m_name);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		final int l_prime = 31;
		int l_result = 1;
		l_result = l_prime * l_result
				+ ((m_matcher == null) ? 0 : m_matcher
						.hashCode());
		l_result = l_prime * l_result
				+ ((m_name == null) ? 0 : m_name.hashCode());
		return l_result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		CatalogCategory l_other = (CatalogCategory) obj;
		if (m_matcher == null) {
			if (l_other.m_matcher != null) {
				return false;
			}
		} else if (!m_matcher.equals(l_other.m_matcher)) {
			return false;
		}
		if (m_name == null) {
			if (l_other.m_name != null) {
				return false;
			}
		} else if (!m_name.equals(l_other.m_name)) {
			return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "CatalogCategory [m_name=" + m_name + ", m_matcher="
				+ m_matcher + "]";
	}

	Set<CatalogCategory> getCategories() {
		// A read-only view that still reflects categories added later.
		return Collections.unmodifiableSet(m_categories);
	}

	@Override
	public ICatalogItem getParent() {
		return m_parent;
	}

}
