package de.galrivio.sopas.etlogic.view.catalog.model;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.Iterator;

import javafx.scene.control.TreeItem;

/**
 * Contains devices which have the same name.
 * <p>
 * Scope of this class is a device family which is represented as sub node in a
 * catalog hierarchy.
 * </p>
 */
public class CatalogDeviceFamily implements ICatalogDeviceFamily {
	private final String m_name;

	private final FilteredSortedSet<ICatalogDevice> m_devices;

	private ICatalogItem m_parent;

	/**
	 * Instantiates a new instance of type {@code CatalogDeviceFamily}.
	 * 
	 * @param name
	 *            The name of the device family.
	 * @param filter
	 *            The filter implementation which is used to filter devices
	 *            inside the family.
	 * @param parent
	 *            Parent catalog item
	 */
	public CatalogDeviceFamily(final String name,
			final IFilter<ICatalogDevice> filter,
			final ICatalogItem parent) {
		m_name = name;
		m_devices = new FilteredSortedSet<ICatalogDevice>(filter);
		m_parent = parent;
	}

	@Override
	public Ident getNewestIdent() {
		if (m_devices.isEmpty()) {
			return null;
		}
		// The device iterated first is reported as newest. The result is null when the family
		// holds no devices.
		return m_devices.iterator().next().getIdent();
	}

	@Override
	public void insertInto(final TreeItem<ICatalogItem> parent,
			final ITreeItemFactory treeItemFactory) {
		// Empty families add no node to the tree.
		if (isEmpty()) {
			return;
		}
		TreeItem<ICatalogItem> l_familyItem = treeItemFactory
				.createNewDeviceFamilyItem(this);
		// Every insert resets the flag on all devices, so only the device iterated first ends up
		// marked.
		boolean l_first = true;
		for (Iterator<ICatalogDevice> l_devices = m_devices.iterator(); l_devices.hasNext();) {
			ICatalogDevice l_forDevice = l_devices.next();
			l_forDevice.setFirst(l_first);
			l_familyItem.getChildren().add(
					treeItemFactory.createNewDeviceItem(l_forDevice));
			l_first = false;
		}
		
		// The family node is attached only after all of its device children have been added.
		parent.getChildren().add(l_familyItem);
	}

	@Override
	public void add(final Ident device) {
		// Each call wraps the ident in a new CatalogDevice whose parent is this family.
		final ICatalogDevice l_deviceToAdd = new CatalogDevice(device, this);
		m_devices.add(l_deviceToAdd);
	}

	@Override
	public boolean isEmpty() {
		return m_devices.isEmpty();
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
		// Equality and hash depend only on the name, not on the devices held.
		l_result = l_prime * l_result + ((m_name == null) ? 0 : m_name.hashCode());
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
		CatalogDeviceFamily l_other = (CatalogDeviceFamily) obj;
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
		return "CatalogDeviceFamily [m_name=" + m_name + "]";
	}

	@Override
	public ICatalogItem getParent() {
		return m_parent;
	}

	@Override
	public String getName() {
		return m_name;
	}

}
