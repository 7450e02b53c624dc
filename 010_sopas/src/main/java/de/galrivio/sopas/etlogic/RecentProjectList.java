package de.galrivio.sopas.etlogic;

import de.galrivio.sopas.preferences.ETPrefs;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/** List of recent projects, persisted in the user preferences.
 */
public class RecentProjectList {
	private static final Logger LOG =
			Logger.getLogger(RecentProjectList.class.getName());

	/**
	 * This is the maximum number of entries kept. It is also the number of preference slots "0" to
	 * "3" that are read, written and cleared.
	 */
	private static final int RECENT_PROJECTS_LIST_SIZE = 4;

	/** Contains the recent files, newer files at the end */
	private final List<String> m_items = new ArrayList<>();

	/**
	 * This is assigned after readRecentProjects runs. That order works only because reading fires
	 * no listener events.
	 */
	private List<IRecentProjectListener> m_listerners;

	public RecentProjectList() {
		readRecentProjects();
		m_listerners = new ArrayList<>();
	}

	/**
	 * Add the given project path as a recent project to the list of
	 * recent files.
	 *
	 * @param pProjectPath
	 *            The path of the project-file
	 */
	public void addRecentProject(final String pProjectPath) {
		// Make sure that if the path already exists in the list, it will
		// first be removed, and later on added at the end of the list, so
		// the list should always be up to date and without duplications!
		if (m_items.contains(pProjectPath)) {
			// A duplicate is moved to the end, which makes it the newest entry rather than a
			// second copy.
			m_items.remove(pProjectPath);
			for (IRecentProjectListener l_iRecentProjectListener : m_listerners) {
				l_iRecentProjectListener.itemRemoved(pProjectPath);
			}
		}
		m_items.add(pProjectPath);
		for (IRecentProjectListener l_iRecentProjectListener : m_listerners) {
			l_iRecentProjectListener.itemAdded(pProjectPath);
		}
		// drop the oldest entries beyond the maximum size
		while (m_items.size() > RECENT_PROJECTS_LIST_SIZE) {
			// Index 0 is the oldest entry. With four entries stored, adding a new path drops index
			// 0 and sends itemRemoved for it.
			final String l_remove = m_items.remove(0);
			for (IRecentProjectListener l_iRecentProjectListener : m_listerners) {
				l_iRecentProjectListener.itemRemoved(l_remove);
			}
		}
		// now write to preferences
		storeRecentProjects();
	}

	/**Removes a single project, identified by the projectname, from the list
	 * @param pProjectPath
	 *            The path of the project-file
	 */
	public boolean removeRecentProject(final String pProjectPath) {
		if (m_items.contains(pProjectPath)) {
			m_items.remove(pProjectPath);
			// storeRecentProjects below rewrites every slot and clears the rest, so the remaining
			// entries are compacted to slots 0..n-1 whatever this loop removes.
			Preferences l_recentProjects =
					ETPrefs.getUserPrefs("RecentProjects");
			for (int i = 0; i < RECENT_PROJECTS_LIST_SIZE; i++) {
				final String l_fname =
						l_recentProjects.get(String.valueOf(i), null);
				if (null != l_fname) {
					if (l_fname.equals(pProjectPath)) {
						l_recentProjects.remove(String.valueOf(i));
						break;
					}
				}
			}
			// now write to preferences
			storeRecentProjects();
			// Listeners are told only after the preferences were written.
			for (IRecentProjectListener l_iRecentProjectRemoveListener : m_listerners) {
				l_iRecentProjectRemoveListener.itemRemoved(pProjectPath);
			}
			return true;
		}
		return false;
	}

	private void readRecentProjects() {
		m_items.clear();
		Preferences l_recentProjects =
				ETPrefs.getUserPrefs("RecentProjects");
		for (int i = 0; i < RECENT_PROJECTS_LIST_SIZE; i++) {
			final String l_fname =
					l_recentProjects.get(String.valueOf(i), null);
			if (null != l_fname) {
				m_items.add(l_fname);
			}
		}
	}

	private void storeRecentProjects() {
		final Preferences l_recentProjects =
				ETPrefs.getUserPrefs("RecentProjects");
		// The slot key is the list index, so slot "0" always holds the oldest entry.
		for (int i = 0; i < m_items.size(); i++) {
			l_recentProjects.put(String.valueOf(i), m_items.get(i));
		}
		// clear stale slots left over after the list got shorter
		for (int i = m_items.size(); i < RECENT_PROJECTS_LIST_SIZE; i++) {
			l_recentProjects.remove(String.valueOf(i));
		}
		try {
			// A failed flush is only logged. The in-memory list keeps the change either way.
			l_recentProjects.flush();
		} catch (final BackingStoreException e1) {
			LOG.log(Level.WARNING,
					"Error storing recent file list !"); //$NON-NLS-1$
			e1.printStackTrace();
		}
	}

	/** Provides access to the list.<br>
	 * <b>The objects are returned by reference and it is up to the concern of the caller not to change them !</b><br>
	 * This is no copy ! You get a reference to the internal list of the recent project items!
	 * @return The internal list
	 */
	public List<String> getItems() {
		// This is the live list, so later add and remove calls change what the caller holds.
		return m_items;
	}

	public synchronized void addRecentProjectListener(
			IRecentProjectListener listener) {
		m_listerners.add(listener);
	}

	public synchronized boolean removeRecentProjectListener(
			IRecentProjectListener listener) {
		return m_listerners.remove(listener);
	}
}
