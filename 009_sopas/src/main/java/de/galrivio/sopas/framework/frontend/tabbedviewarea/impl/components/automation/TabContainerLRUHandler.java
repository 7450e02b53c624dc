/*
 * Keeps the device pages of one TabContainer ordered by most recent addition or selection, and
 * removes the oldest once their number exceeds the "MaxDevicePages" user setting. Container add
 * and remove events grow or shrink the order list, and a selection change moves the selected page
 * to its end. Each add and each change of the limit prunes from the front of the list. initialize
 * attaches to the container and reads the setting; terminate detaches from the container and from
 * the preference store.
 */
package de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components.automation;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.frontend.ViewController;
import de.galrivio.sopas.framework.frontend.ViewControllerHost;
import de.galrivio.sopas.framework.frontend.interfaces.IDevicePage;
import de.galrivio.sopas.framework.frontend.tabbedviewarea.impl.components.TabContainer;
import de.galrivio.sopas.preferences.ETPrefs;

import java.awt.Component;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Handles the LRU cycle of the tabs in a tabContainer.
 * 
 */
public class TabContainerLRUHandler implements ContainerListener, ChangeListener, PreferenceChangeListener {
	
	/** Logger */
	private static final Logger LOG = Logger.getLogger(TabContainerLRUHandler.class.getName());

	/**
	 * False when no view controller exists or the layout is named "LEGACYSIMPLEUI"; pages are then
	 * still tracked but never pruned.
	 */
	private final boolean m_enableMaxPages;
	/**
	 * Device pages ordered from least to most recently added or selected; index 0 is the next one
	 * to be removed.
	 */
	private List m_pages = new ArrayList();
	/**
	 * Zero or a negative value disables pruning.
	 */
	private int m_maxPages = 0;
	
	private TabContainer m_tabContainer;
	/**
	 * Set while this class removes tabs itself, so the remove and selection events those removals
	 * cause do not change the list a second time.
	 */
	private boolean m_suspendUpdates = false;

	public TabContainerLRUHandler() {
		ViewController l_vc = AppContext.getBean("ViewControllerHost", ViewControllerHost.class)
				.getViewController();
		// prevent auto-removal in LEGACY layout
		m_enableMaxPages = (l_vc == null ? false : !l_vc.getLayout().getName().equals("LEGACYSIMPLEUI"));
	}

	public void initialize(TabContainer tabContainer) {
		if (m_tabContainer != null) {
			terminate();
		}
		m_tabContainer = tabContainer;
		tabContainer.addContainerListener(this);
		tabContainer.addChangeListener(this);
		try {
			ETPrefs.addUserPreferenceChangeListener("MaxDevicePages", this);
		}
		catch (UnsupportedOperationException e) {
			LOG.log(Level.SEVERE, "Error registering PreferenceListener:", e);
		}
		
		String l_strVal = ETPrefs.getUserSetting("MaxDevicePages");
		
		// A non-numeric setting makes Integer.valueOf throw NumberFormatException out of
		// initialize, whereas the preference callback logs such a value.
		setMaxPages(Integer.valueOf(l_strVal));

	}

	public void terminate() {
		try {
			ETPrefs.removeUserPreferenceChangeListener("MaxDevicePages", this);
		}
		catch (UnsupportedOperationException e) {
			LOG.log(Level.SEVERE, "Error unregistering PreferenceListener:", e);
		}
		if (m_tabContainer != null) {
			m_tabContainer.removeContainerListener(this);
			m_tabContainer.removeChangeListener(this);
			m_tabContainer = null;
		}
	}
	
	int getMaxPages() {
		return m_maxPages;
	}

	void setMaxPages(int maxPages) {
		m_maxPages = maxPages;
		prunePages();
	}

	private void prunePages() {
		if (m_maxPages > 0 && m_enableMaxPages) {
			m_suspendUpdates = true;
			try {
				// Example: with a limit of 3 and pages [A, B, C, D], A is removed from both the
				// list and the container, leaving [B, C, D].
				while (m_pages.size() > m_maxPages) {
					Component l_toRemove = (Component) m_pages.remove(0);
					m_tabContainer.remove(l_toRemove);
				}
			}
			finally {
				m_suspendUpdates = false;
			}
		}
	}

	/* interface ContainerListener */
	public void componentAdded(ContainerEvent e) {
		Component l_component = e.getChild();
		if (!m_suspendUpdates && l_component instanceof IDevicePage) {
			m_pages.add(l_component);
			prunePages();
		}
	}

	/* interface ContainerListener */
	public void componentRemoved(ContainerEvent e) {
		Component l_component = e.getChild();
		if (!m_suspendUpdates && l_component instanceof IDevicePage) {
			m_pages.remove(l_component);
		}
	}

	/* interface ChangeListener */
	public void stateChanged(ChangeEvent e) {
		Component l_component = m_tabContainer.getSelectedComponent();
		// List.remove returns true only for a tracked page, so an unknown component is never
		// appended; a tracked page moves to the end, e.g. selecting B in [A, B, C] gives [A, C,
		// B].
		if (!m_suspendUpdates && l_component instanceof IDevicePage
				// ensure that we are only manipulating tabs known to the
				// tabContainer
				&& m_pages.remove(l_component)) {
			m_pages.add(l_component);
		}
	}

	/* interface PreferenceChangeListener */
	public void preferenceChange(PreferenceChangeEvent evt) {
		String l_strVal = evt.getNewValue();
		try {
			// A bad value is logged and the previous limit stays in effect.
			int l_newMaxPages = Integer.valueOf(l_strVal);
			setMaxPages(l_newMaxPages);
		}
		catch (NumberFormatException e) {
			LOG.log(Level.SEVERE, new StringBuilder("Illegal preferences setting for maxPages: ").append(l_strVal)
					.toString(), e);
		}
	}
}
