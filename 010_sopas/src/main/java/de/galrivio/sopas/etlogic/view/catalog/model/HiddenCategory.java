/*
 * Filters device idents against a replaceable list of hidden device names, keeping the remaining
 * idents in their input order.
 */
package de.galrivio.sopas.etlogic.view.catalog.model;

import de.galrivio.sopas.framework.sdd.database.Ident;

import java.util.ArrayList;
import java.util.List;

public class HiddenCategory {
	private final List<String> m_hiddenDevices = new ArrayList<>();

	public void setHiddenDevices(List<String> hiddenDevices) {
		m_hiddenDevices.clear();
		m_hiddenDevices.addAll(hiddenDevices);
	}

	public List<Ident> removeHiddenDevices(List<Ident> idents) {
		ArrayList<Ident> l_visibleDevices = new ArrayList<>();
		for (Ident l_device : idents) {
			if (isVisisble(l_device)) {
				l_visibleDevices.add(l_device);
			}
		}
		return l_visibleDevices;
	}

	private boolean isVisisble(Ident device) {
		for (String l_hiddenDeviceName : m_hiddenDevices) {
			// The comparison is exact and case-sensitive against the ident name with surrounding
			// whitespace removed; the hidden names themselves are not trimmed.
			if (l_hiddenDeviceName.equals(nameOf(device))) {
				return false;
			}
		}
		return true;
	}

	private String nameOf(Ident device) {
		return device.getName().trim();
	}
}
