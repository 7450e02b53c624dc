/*
 * Keeps the UIDs of a device group and turns them back into device objects, filtering both the
 * stored and the returned entries against the list from getAvailableDevices. setDeviceGroup turns
 * a device selection into stored UIDs, getDeviceGroup turns them back into devices, and
 * removeDevice drops one UID. The active device from m_appState is added to the selection in both
 * directions, so it is in the result whenever it is among the available devices.
 */
package de.galrivio.sopas.framework.frontend.services.sopaset;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.common.util.UID;
import de.galrivio.sopas.framework.frontend.services.interfaces.IAppStateManager;
import de.galrivio.sopas.framework.frontend.services.interfaces.IDeviceGroupManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DeviceGroupManager implements IDeviceGroupManager {

	private IAppStateManager m_appState;

	/**
	 * UIDs only, matched by equals; their order follows getAvailableDevices at the time
	 * setDeviceGroup ran.
	 */
	private List<UID> m_deviceGroupUIDs = new ArrayList<UID>();

	public void removeDevice(IDeviceObject device) {
		// List.remove(Object) drops only the first matching UID; a device not in the group leaves
		// the list unchanged.
		m_deviceGroupUIDs.remove(device.getUID());
	}

	public List<IDeviceObject> getAvailableDevices() {
		// Empty, unmodifiable list; setDeviceGroup and getDeviceGroup both keep only UIDs found
		// here.
		return Collections.unmodifiableList(Collections.emptyList());
	}

	public IDeviceObject getActiveDevice() {
		return m_appState.getActiveDevice();
	}

	public void setDeviceGroup(List<IDeviceObject> selection) {
		List<UID> selectedUIDs = new ArrayList<UID>();

		for (int i = 0; i < selection.size(); ++i) {
			IDeviceObject device = selection.get(i);
			UID uid = device.getUID();
			selectedUIDs.add(uid);
		}

		IDeviceObject activeDevice = m_appState.getActiveDevice();

		if (activeDevice != null) {
			selectedUIDs.add(activeDevice.getUID());
		}

		// The old group is cleared before the new one is filtered in, so a selection with no
		// available devices leaves the group empty.
		m_deviceGroupUIDs.clear();

		List<IDeviceObject> devices = getAvailableDevices();

		for (int i = 0; i < devices.size(); ++i) {
			IDeviceObject device = devices.get(i);
			UID deviceUID = device.getUID();
			// Example: selection A,B with active device C and available devices A,C,D stores A,C;
			// B is dropped because it is not available.
			if (selectedUIDs.contains(deviceUID)) {
				m_deviceGroupUIDs.add(deviceUID);
			}
		}
	}

	public List<IDeviceObject> getDeviceGroup() {
		List<UID> selectedUIDs = new ArrayList<UID>(m_deviceGroupUIDs);

		IDeviceObject activeDevice = m_appState.getActiveDevice();

		if (activeDevice != null) {
			// The active device is read again here rather than taken from the stored list, so
			// after the active device changes from C to D, a group stored as A,C returns A,C,D
			// when all three are available.
			selectedUIDs.add(activeDevice.getUID());
		}

		List<IDeviceObject> groupDevices = new ArrayList<IDeviceObject>();
		List<IDeviceObject> devices = getAvailableDevices();

		for (int i = 0; i < devices.size(); ++i) {
			IDeviceObject device = devices.get(i);
			UID deviceUID = device.getUID();
			if (selectedUIDs.contains(deviceUID)) {
				groupDevices.add(device);
			}
		}
		// The result is a fresh, read-only list in available-device order.
		return Collections.<IDeviceObject> unmodifiableList(groupDevices);
	}
}
