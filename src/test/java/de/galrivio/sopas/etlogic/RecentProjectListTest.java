/*
 * Points user.home at a new temporary folder and the preferences at an XML file store under it, so
 * the list is kept in a throw-away file. The test then adds and removes projects and reads them
 * back through a new RecentProjectList, as after a restart.
 */
package de.galrivio.sopas.etlogic;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.utils.prefs.XmlFilePreferences;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ET-10: the recent projects of the Home page and the Project menu, kept in the user preferences.
 */
public class RecentProjectListTest {

	@BeforeClass
	public static void userPreferences() throws Exception {
		// Set before the store path below is taken, because getUserAppDataFolder is derived from
		// it.
		System.setProperty("user.home", Files.createTempDirectory("recent").toString());
		System.setProperty("java.util.prefs.PreferencesFactory", "de.galrivio.sopas.utils.prefs.XmlFilePreferencesFactory");
		XmlFilePreferences.setUserStorePath(ETFolders.getUserAppDataFolder());
	}

	@Test
	public void theFourNewestProjectsSurviveARestart() {
		RecentProjectList l_list = new RecentProjectList();
		// Trace: a, b, c; a again moves to the end giving b, c, a; d and e make five, and the
		// limit of four drops b.
		for (String l_project : new String[] { "/p/a.sopas", "/p/b.sopas", "/p/c.sopas", "/p/a.sopas", "/p/d.sopas", "/p/e.sopas" }) {
			l_list.addRecentProject(l_project);
		}
		// a project opened again moves to the end, the oldest drops out
		assertEquals(Arrays.asList("/p/c.sopas", "/p/a.sopas", "/p/d.sopas", "/p/e.sopas"), l_list.getItems());
		l_list.removeRecentProject("/p/a.sopas");
		// A new instance reads the stored list, which shows the removal was saved and not just
		// held in memory.
		assertEquals(Arrays.asList("/p/c.sopas", "/p/d.sopas", "/p/e.sopas"), new RecentProjectList().getItems());
	}
}
