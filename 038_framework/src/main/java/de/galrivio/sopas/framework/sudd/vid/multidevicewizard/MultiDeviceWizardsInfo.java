package de.galrivio.sopas.framework.sudd.vid.multidevicewizard;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * POJO for holding data related to SOPAS VID MultiDeviceWizards
 */
public class MultiDeviceWizardsInfo {

	private Map<String, MDWizardInfo> m_wizardsByName;

	/**
	 * Constructor
	 * 
	 * @param wizards
	 */
	public MultiDeviceWizardsInfo(Collection<MDWizardInfo> wizards) {
		m_wizardsByName = new HashMap<String, MDWizardInfo>(wizards.size());
		for (MDWizardInfo w : wizards) {
			// If two wizards share a name, the later one replaces the earlier, so only the last is
			// retrievable.
			m_wizardsByName.put(w.getWizardName(), w);
		}
	}



	/**
	 * @param wizardName
	 * @return the wizard with the given name, or null if there is none
	 */
	public MDWizardInfo getWizardInfo(String wizardName) {
		return m_wizardsByName.get(wizardName);
	}

}
