/*
 * Shows one check box per device in a JCheckBoxList and reports which devices are ticked. setData
 * stores the device list, the initial selection and the active device, then refresh rebuilds every
 * check box from them; selectAll, unselectAll and getSelection work on the box-to-device map that
 * refresh fills. The active device's box is always disabled, and when m_showActiveDevice is false
 * it is left out of the list entirely but still added to getSelection's result.
 */
package de.galrivio.sopas.framework.frontend.services.sopaset;

import de.galrivio.sopas.framework.common.IDeviceObject;
import de.galrivio.sopas.framework.frontend.dialogs.components.JCheckBoxList;
import de.galrivio.sopas.framework.frontend.util.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;

public class DeviceGroupPanel extends JCheckBoxList {

	private List<IDeviceObject> m_deviceList;
	private List<IDeviceObject> m_selectionList;
	private IDeviceObject m_activeDevice;
	/**
	 * Maps each shown check box to its device; it is null until the first refresh, which is why
	 * the other methods test it.
	 */
	private Map<JCheckBox, IDeviceObject> m_checkBoxToDevice;

	/**
	 * When false, the active device gets no box but is always counted as selected.
	 */
	private boolean m_showActiveDevice = true;

	/**
	 * Sets the data model for this UI element.
	 * @param devices A list of all available devices
	 * @param selection The currently selected devices, may be null
	 * @param activeDevice Current active Device, its check box is disabled
	 */
	public void setData(List<IDeviceObject> devices, List<IDeviceObject> selection, IDeviceObject activeDevice) {
		// The lists are kept by reference, not copied.
		m_deviceList = devices;
		m_selectionList = selection;
		m_activeDevice = activeDevice;
		this.refresh();
	}

	private void refresh() {
		// Old check boxes are removed and a new map is built, so ticks the user made since the
		// last refresh are replaced by the state held in m_selectionList.
		this.removeAll();

		m_checkBoxToDevice = new HashMap<JCheckBox, IDeviceObject>();
		List<JCheckBox> l_checkBoxList = new ArrayList<JCheckBox>();

		if (m_deviceList != null) {
			// create JCheckBoxes and store active selection state
			for (int i = 0; i < m_deviceList.size(); ++i) {
				IDeviceObject l_device = this.m_deviceList.get(i);

				// render device name with label
				String l_deviceLabel = DeviceUtils.getHTMLNameAndLabel(l_device);

				JCheckBox l_box = new JCheckBox(l_deviceLabel);
				// Selection is matched with contains (equals), while the active device below is
				// matched by identity with ==.
				if (m_selectionList != null && m_selectionList.contains(l_device)) {
					l_box.setSelected(true);
				}

				if (m_activeDevice != null && m_activeDevice == l_device) {
					l_box.setEnabled(false);
					// The box is built and disabled first but, when skipped, never reaches the map
					// or the list.
					if (m_showActiveDevice == false) { // skip active device
						continue;
					}
				}

				m_checkBoxToDevice.put(l_box, l_device);
				l_checkBoxList.add(l_box);
			}
		}

		JCheckBox[] l_checkBoxes = l_checkBoxList.toArray(new JCheckBox[0]);
		super.setListData(l_checkBoxes);
	}

	public void selectAll() {
		if (m_checkBoxToDevice != null) {
			Iterator<Map.Entry<JCheckBox, IDeviceObject>> l_checkBoxIterator = this
					.m_checkBoxToDevice.entrySet().iterator();
			while (l_checkBoxIterator.hasNext()) {
				Map.Entry<JCheckBox, IDeviceObject> l_entry = l_checkBoxIterator.next();
				JCheckBox l_checkBox = l_entry.getKey();
				// Disabled boxes, which include the active device's, keep their state.
				if (l_checkBox.isEnabled()) {
					l_checkBox.setSelected(true);
				}
			}
		}
	}

	public void unselectAll() {
		if (m_checkBoxToDevice != null) {
			Iterator<Map.Entry<JCheckBox, IDeviceObject>> l_checkBoxIterator = this
					.m_checkBoxToDevice.entrySet().iterator();
			while (l_checkBoxIterator.hasNext()) {
				Map.Entry<JCheckBox, IDeviceObject> l_entry = l_checkBoxIterator.next();
				JCheckBox l_checkBox = l_entry.getKey();
				if (l_checkBox.isEnabled()) {
					l_checkBox.setSelected(false);
				}
			}
		}
	}

	public List<IDeviceObject> getSelection() {
		List<IDeviceObject> l_selectedDevices = new ArrayList<IDeviceObject>();

		// The map is a HashMap, so the returned order need not match the order shown in the list.
		if (m_checkBoxToDevice != null) {
			Iterator<Map.Entry<JCheckBox, IDeviceObject>> l_checkBoxIterator = this
					.m_checkBoxToDevice.entrySet().iterator();
			while (l_checkBoxIterator.hasNext()) {
				Map.Entry<JCheckBox, IDeviceObject> l_entry = l_checkBoxIterator.next();
				JCheckBox l_checkBox = l_entry.getKey();
				IDeviceObject l_device = l_entry.getValue();
				if (l_checkBox.isSelected()) {
					l_selectedDevices.add(l_device);
				}
			}
		}

		// add active device on force if it is not shown
		if (m_showActiveDevice == false && m_activeDevice != null) {
			l_selectedDevices.add(m_activeDevice);
		}

		return Collections.unmodifiableList(l_selectedDevices);
	}

	public void setShowActiveDevice(boolean show) {
		// Refresh runs only on an actual change, since rebuilding resets the boxes to
		// m_selectionList.
		if (m_showActiveDevice != show) {
			m_showActiveDevice = show;
			this.refresh();
		}
	}

	public boolean isActiveDeviceShown() {
		return m_showActiveDevice;
	}

}
