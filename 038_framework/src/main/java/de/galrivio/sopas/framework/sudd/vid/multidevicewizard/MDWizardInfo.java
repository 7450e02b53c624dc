package de.galrivio.sopas.framework.sudd.vid.multidevicewizard;

import de.galrivio.sopas.device.api.DAUserLevel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

/**
 * POJO for holding data related to a SOPAS VID MultiDeviceWizard
 */
public class MDWizardInfo {

	/**
	 * Name for this wizard, which should thus be unique
	 */
	private final String						m_wizardName;

	/**
	 * Key of the resource set used by this wizard
	 */
	private final String						m_resourceSetKey;

	/**
	 * List of Wizard Pages as {@link MDWizardPageInfo}'s
	 */
	private final Collection<MDWizardPageInfo>	m_wizardPages;

	/**
	 * Userlevel required, to show this wizard
	 */
	private DAUserLevel							m_minUserLevel;

	/**
	 * Complete constructor
	 * 
	 * @param wizardName
	 * @param minUserLevel
	 * @param resourceSetKey
	 * @param wizardPages
	 */
	public MDWizardInfo(String wizardName, DAUserLevel minUserLevel, String resourceSetKey,
			Collection<MDWizardPageInfo> wizardPages) {
		m_wizardName = wizardName;
		m_minUserLevel = minUserLevel;
		m_resourceSetKey = resourceSetKey;
		// Copies the pages and wraps them read-only, so later additions to the parser's list never
		// reach this wizard and callers cannot change it. A null collection throws a
		// NullPointerException here.
		m_wizardPages = Collections.unmodifiableCollection(new ArrayList<MDWizardPageInfo>(wizardPages));
	}



	/**
	 * @return m_wizardName
	 */
	public String getWizardName() {
		return m_wizardName;
	}



	/**
	 * @return m_minUserLevel
	 */
	public DAUserLevel getMinUserLevel() {
		return m_minUserLevel;
	}



	/**
	 * @return m_resourceSetKey
	 */
	public String getResourceSetKey() {
		return m_resourceSetKey;
	}



	/**
	 * @return m_wizardPages
	 */
	public Collection<MDWizardPageInfo> getWizardPages() {
		return m_wizardPages;
	}
}
