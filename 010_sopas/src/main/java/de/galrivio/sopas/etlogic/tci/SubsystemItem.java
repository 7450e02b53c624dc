/*
 * Holds the devices of one SubSystem element in document order, as TPFLoader built them; the list
 * reference is kept and handed out unchanged.
 */
package de.galrivio.sopas.etlogic.tci;

import java.util.ArrayList;

/**
 * A subsystem (for example a field bus line) in the temporary parameter file of a TCI call, with
 * its devices.
 */
public class SubsystemItem {

	private final ArrayList<DeviceItem> m_deviceItemList;

	public SubsystemItem(ArrayList<DeviceItem> deviceItemList) {
		m_deviceItemList = deviceItemList;
	}

	public ArrayList<DeviceItem> getDeviceItemList() {
		return m_deviceItemList;
	}
}
