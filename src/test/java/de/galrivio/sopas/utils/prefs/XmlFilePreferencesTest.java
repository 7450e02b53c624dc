/*
 * Builds a root from an in-memory XML document with an empty user root. It stores a key and a
 * child node that share the name "window".
 */
package de.galrivio.sopas.utils.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.prefs.Preferences;

import org.junit.Test;

public class XmlFilePreferencesTest {

	@Test
	public void removingAnEntryKeepsTheChildNodeOfTheSameName() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><preferences><root type=\"user\"><map/></root></preferences>";
		XmlFilePreferences root = XmlFilePreferences.getCustomRoot(
				new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), true);
		root.put("window", "main");
		Preferences child = root.node("window");
		child.put("width", "800");

		// Only the key is removed. A null lookup, the node still existing and its width of "800"
		// show the two are kept apart.
		root.remove("window");

		assertNull(root.get("window", null));
		assertTrue(root.nodeExists("window"));
		assertEquals("800", root.node("window").get("width", null));
	}
}
