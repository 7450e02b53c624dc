package de.galrivio.sopas.et.view.catalog.management;

import de.galrivio.sopas.etlogic.view.catalog.model.ICatalogDevice;
import de.galrivio.sopas.framework.sdd.database.Ident;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;

/**
 *  Listener which manages the list of the selected devices for the user modification dialog
 */
public class SelectDeviceListener implements ChangeListener<Boolean> {
	/** reference to the current device to install */
	private final ICatalogDevice m_device;

	/** list of selected devices to install */
	private final ObservableList<Ident> m_selectedDevices;

	/** Constructor for the {@link SelectDeviceListener} */
	public SelectDeviceListener(ICatalogDevice device, ObservableList<Ident> selectedDevices) {
		m_device = device;
		m_selectedDevices = selectedDevices;
	}

	@Override
	public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
		// Unboxing means newValue must not be null.
		if (newValue) {
			// A device that is selected again, while it is already in the list, must not be added
			// twice.
			if (!m_selectedDevices.contains(m_device.getIdent())) {
				m_selectedDevices.add(m_device.getIdent());
			}
		} else {
			// Removes the first matching entry. This does nothing if the device was never added.
			m_selectedDevices.remove(m_device.getIdent());
		}
	}
}
