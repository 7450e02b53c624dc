/*
 * Collects the devices found while a project is opened, keeping unavailable devices and devices
 * needing rearrangement in separate lists. OpenProjectResultHandler reads these lists afterwards
 * to decide which dialog, if any, to show.
 */
package de.galrivio.sopas.etlogic.tasks.openproject;

import de.galrivio.sopas.framework.device.view.IETDevice;

import java.util.ArrayList;

/**
 * Class for summarizing actions performed during project open
 */
public class OpenProjectResult {
	private final ArrayList<IETDevice> m_rearrange = new ArrayList<IETDevice>();
	private final ArrayList<IETDevice> m_unavailable = new ArrayList<IETDevice>();

	/**
	 * Available devices are not recorded, so this call has no effect.
	 */
	public void addAvailable(IETDevice device) {
		// no special handling required, normal work-flow
	}

	public void addUnavailable(IETDevice device) {
		m_unavailable.add(device);
	}

	public void addRearrange(IETDevice device) {
		m_rearrange.add(device);
	}

	public boolean containsUnvailableDevices() {
		return !m_unavailable.isEmpty();
	}

	public boolean containsRearrangeDevices() {
		return !m_rearrange.isEmpty();
	}

	/**
	 * Returns the internal list itself, so any change the caller makes alters this result.
	 */
	public ArrayList<IETDevice> getUnavailableDevices() {
		return m_unavailable;
	}  
}
