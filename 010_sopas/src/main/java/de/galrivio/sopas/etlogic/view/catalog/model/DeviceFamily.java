package de.galrivio.sopas.etlogic.view.catalog.model;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javafx.scene.control.TreeItem;

/**
 * Holds the device families for a device group.
 * <p>
 * Used to represent device families based on a category, e.g. device families
 * which are held inside a "speed" category from the SOPAS ET catalog.
 * </p>
 * <p>
 * Supports inserting its device families into javafx tree structures.
 * </p>
 */
public class DeviceFamily implements IDeviceFamily<ICatalogDeviceFamily> {

	private final IFilter<ICatalogDevice> m_filter;

	private final Map<String, ICatalogDeviceFamily> m_deviceFamilies;

	private ICatalogItem m_parent;

	/**
	 * Instantiates a new instance of type {@code DeviceFamily}.
	 * 
	 * @param filter
	 *            The filter to use on the devices inside of the device group.
	 * @param parent
	 * 			  Parent catalog item
	 */
	public DeviceFamily(final IFilter<ICatalogDevice> filter, ICatalogItem parent) {
		m_filter = filter;
		// Families are kept by device name in natural case-sensitive String order. A null name
		// throws NullPointerException.
		m_deviceFamilies = new TreeMap<String, ICatalogDeviceFamily>();
		m_parent = parent;
	}

	@Override
	public boolean isEmpty() {
		// Also true when no family has been created yet.
		for (ICatalogDeviceFamily l_deviceFamily : m_deviceFamilies.values()) {
			if (!l_deviceFamily.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Iterable#iterator()
	 */
	@Override
	public Iterator<ICatalogDeviceFamily> iterator() {
		return m_deviceFamilies.values().iterator();
	}

	@Override
	public void add(final Ident device) {
		final String l_name = device.getName();
		ICatalogDeviceFamily l_deviceFamily = m_deviceFamilies.get(l_name);
		if (l_deviceFamily == null) {
			// The new family's parent is the owning category, not this object. All families share
			// the one filter.
			l_deviceFamily = new CatalogDeviceFamily(l_name, m_filter, m_parent);
			m_deviceFamilies.put(l_name, l_deviceFamily);
		}
		l_deviceFamily.add(device);
	}

	@Override
	public void insertInto(final TreeItem<ICatalogItem> treeItem,
			final ITreeItemFactory treeItemFactory) {
		// Families are inserted in name order.
		for (Map.Entry<String, ICatalogDeviceFamily> l_mapEntry : m_deviceFamilies
				.entrySet()) {
			l_mapEntry.getValue().insertInto(treeItem, treeItemFactory);
		}
	}

}
