/*
 * Checks that the IP settings history keeps one row for a setting used more than once, and gives
 * that row the time it was last used. A one-time setup points the user home at a new temp folder
 * and switches java.util.prefs to the XML file store, so the test never writes to the real user
 * preferences. The test then writes three entries under a preferences node and adds them to
 * IPHistory in key order.
 */
package de.galrivio.sopas.et.ipconfig;

import static org.junit.Assert.assertEquals;

import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.utils.prefs.XmlFilePreferences;

import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.prefs.Preferences;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ET-13: the IP settings history of the Edit IP address dialog, kept in the user preferences.
 */
public class IPHistoryTest {

	@BeforeClass
	public static void userPreferences() throws Exception {
		// These properties are set before the first Preferences call, because the JDK reads the
		// PreferencesFactory property only once, when it first needs a factory.
		System.setProperty("user.home", Files.createTempDirectory("iphistory").toString());
		System.setProperty("java.util.prefs.PreferencesFactory", "de.galrivio.sopas.utils.prefs.XmlFilePreferencesFactory");
		XmlFilePreferences.setUserStorePath(ETFolders.getUserAppDataFolder());
	}

	@Test
	public void settingsUsedAgainKeepOneRowWithTheirLatestTime() throws Exception {
		Preferences l_prefs = Preferences.userRoot().node("IPHistoryTest");
		// The first and third entries hold the same setting, a variant only, and the second holds
		// a manual address; each key is a time in yyyyMMdd_HHmmss form, which the last assertion
		// formats back.
		l_prefs.node("entries").node("20260101_100000").put("Variant", "DHCP");
		l_prefs.node("entries").node("20260102_100000").put("IpAddress", "10.0.0.5");
		l_prefs.node("entries").node("20260103_100000").put("Variant", "DHCP");
		Preferences l_entries = l_prefs.node("entries");

		IPHistory l_history = new IPHistory(l_prefs, "00:06:77:00:00:01");
		l_history.add(new IPHistoryEntry(l_entries, "20260101_100000"));
		l_history.add(new IPHistoryEntry(l_entries, "20260102_100000"));
		l_history.add(new IPHistoryEntry(l_entries, "20260103_100000"));

		// DHCP was used last, so it comes after the manual address, once
		assertEquals(2, l_history.size());
		assertEquals("10.0.0.5", l_history.first().getIpAddress().getHostAddress());
		// The repeated setting's row carries the time of its later key, the third one, not the
		// first.
		assertEquals("20260103_100000", new SimpleDateFormat("yyyyMMdd_HHmmss").format(l_history.last().getLastUsed()));
	}
}
