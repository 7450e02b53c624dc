package de.galrivio.sopas.etlogic.tci;

import java.util.HashMap;

/**
 * A device of a subsystem in the temporary parameter file of a TCI call, with its parameters
 * (for example the IP address) by name.
 */
public class DeviceItem {

	private final boolean m_selected;
	private final HashMap<String, String> m_parameterList;

	public DeviceItem(boolean selected, HashMap<String, String> parameterList) {
		m_selected = selected;
		m_parameterList = parameterList;
	}

	/**
	 * @return true if the calling tool selected this device
	 */
	public boolean isSelected() {
		return m_selected;
	}

	public HashMap<String, String> getParameterList() {
		return m_parameterList;
	}
}
