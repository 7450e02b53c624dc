/*
 * Wraps a device together with an observable boolean selection flag that UI controls can bind to,
 * and derives display text from the device. Equality and hashing both delegate to the wrapped
 * device, so two items holding equal devices count as the same item in sets and lists.
 */
package de.galrivio.sopas.framework.device;

import de.galrivio.sopas.framework.device.view.IETDevice;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;

public class GroupItem {

	private IETDevice m_device;

	BooleanProperty m_selectedProperty;


	public GroupItem(final IETDevice device) {
		this.m_device = device;
		this.m_selectedProperty = new SimpleBooleanProperty();
	}

	public BooleanProperty selectedProperty() {
		return m_selectedProperty;
	}

	public boolean isSelected() {
		return m_selectedProperty.get();
	}

	public void setSelected(final boolean selected) {
		m_selectedProperty.set(selected);
	}

	public String getDeviceName() {
		final StringBuilder sb = new StringBuilder();
		// Builds the ident name followed by the location in parentheses; for example, a name of
		// "Scanner" and a location of "Hall 1" give "Scanner (Hall 1)".
		sb.append(getDevice().getIdent().getName()).append(" (").append(getDevice().getLocationName()).append(")");
		return sb.toString();
	}

	public String getSerialNumber() {
		return getDevice().getSerialNumber();
	}

	/**
	 * Items compare by their devices, and an item compared against any other object passes that
	 * object straight to the device's equals.
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof GroupItem) {
			return m_device.equals(((GroupItem) obj).m_device);
		}
		return m_device.equals(obj);
	}

	@Override
	public int hashCode() {
		return m_device.hashCode();
	}

	public IETDevice getDevice() {
		return m_device;
	}
}
