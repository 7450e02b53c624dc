/*
 * Reads and writes java.util.prefs settings addressed by slash paths: everything before the last
 * slash names a node under a given root, and the rest names the key. hasKey decides whether a
 * stored value or the caller's default is returned. The map helpers turn dotted map keys into such
 * paths, so a whole subtree can be read or written as a flat Map. Each single write is flushed at
 * once, and store failures are caught rather than thrown.
 */
package de.galrivio.sopas.preferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.regex.Pattern;

public abstract class AbstractPrefs {
	
	private static final Logger LOG = Logger.getLogger(AbstractPrefs.class.getName());

	public static final String SETTING_ROOT = "/Sick/SopasET";
	
	protected AbstractPrefs() {
	}
	
	/**
	 * Only the node's own keys are compared, so child node names do not count. A
	 * BackingStoreException yields true, which makes getSettingByPath skip its default shortcut
	 * and ask the node directly.
	 */
	protected static boolean hasKey(Preferences node, String key) {
		try {
			String[] l_keys = node.keys();
			for (int i = 0; i < l_keys.length; i++) {
				if (l_keys[i].equals(key)) {
					return true;
				}
			}
			return false;
		} catch (BackingStoreException e) {
			return true;
		}
	}
	
	/**
	 * "Path/Help" gives root.node("Path"), and a path without a slash stays on root itself. A
	 * leading slash makes the node path absolute, so node() resolves it from the tree root instead
	 * of below root.
	 */
	protected static Preferences getNodeForPath(Preferences root, String path) {
		int l_slashPos = path.lastIndexOf('/');
		if (l_slashPos == -1) {
			return root;
		}
		String l_nodeName = path.substring(0, l_slashPos);
		return root.node(l_nodeName);
	}
	
	protected static String getKey(String path) {
		int l_slashPos = path.lastIndexOf('/');
		if (l_slashPos == -1) {
			return path;
		}
		return path.substring(l_slashPos + 1);
	}
	
	/**
	 * A missing key with a non-null default returns that default without reading the node. With a
	 * null default the lookup still reaches node.get, which then yields null. A stored value
	 * always wins, e.g. a stored "de" beats a default of "en".
	 */
	protected static String getSettingByPath(Preferences root, String path, String defaultValue) {
		Preferences l_node = getNodeForPath(root, path);
		if (!hasKey(l_node, getKey(path))) {
			if (defaultValue != null) {
				LOG.log(Level.FINE, "get setting default: {0} = {1}", new Object[] {path, defaultValue});
				return defaultValue;
			} else {
				LOG.log(Level.FINE, "No default value for {0} found.", l_node.toString() + "/" + getKey(path));
			}
		}
		String l_result = l_node.get(getKey(path), defaultValue);
		LOG.log(Level.FINE, "get setting: {0} = {1}", new Object[] {path, l_result});
		return l_result;
	}
	
	/**
	 * Flushes right after the put, so each setting reaches the backing store on its own. A flush
	 * failure is only logged.
	 */
	protected static void setSettingByPath(Preferences root, String path, String value) {
		Preferences l_node = getNodeForPath(root, path);
		LOG.log(Level.FINE, "set setting: {0} = {1}", new Object[] {path, value});
		l_node.put(getKey(path), value);
		try {
			l_node.flush();
		} catch (BackingStoreException ex) {
			handleException(ex);
		}
	}
	
	/**
	 * Stored keys are gathered recursively, then every default key is appended, so defaults appear
	 * even when nothing is stored. Each dotted key becomes a slash path and is read with its own
	 * default, e.g. "a.b" reads key b in child node a. A key found in both sources is read twice
	 * but lands once in the HashMap.
	 */
	protected static Map<String, String> getMapByPath(Preferences root, String path, Map<String, String> defaultValues) {
		Preferences l_node = root.node(path);
		Map<String, String> l_result = new HashMap<String, String>();
		List<String> l_allKeys = getAvailableKeys(l_node);
		l_allKeys.addAll(defaultValues.keySet());
		Iterator<String> l_keyIterator = l_allKeys.iterator();
		while (l_keyIterator.hasNext()) {
			String l_key = l_keyIterator.next();
			if (isValidMapKey(l_key)) {
				String l_keyPath = l_key.replaceAll("\\.", "/");
				String l_defVal = defaultValues.get(l_key);
				String l_value = getSettingByPath(l_node, l_keyPath, l_defVal);
				l_result.put(l_key, l_value);
			} else {
				LOG.log(Level.SEVERE, "ignoring illegal key ''{0}''", l_key);
			}
		}
		
		return l_result;
	}
	
	private static List<String> getAvailableKeys(Preferences node) {
		List<String> l_result = new ArrayList<String>();
		try {
			rekGetAvailableKeys(node, l_result, "");
		} catch (BackingStoreException e) {
			LOG.log(Level.WARNING, "Error iterating the keys in node {0}", node.absolutePath());
		}
		return l_result;
	}
	
	/**
	 * Works depth-first: the node's own keys get the prefix as is, and each child is walked with
	 * prefix plus its name and a dot. Key x on the node and key y in child c give "x" and "c.y".
	 * Names with a dot or slash are skipped because the dotted form could not be split back into
	 * them.
	 */
	private static void rekGetAvailableKeys(Preferences node, List<String> keyList, String prefix) throws BackingStoreException {
		String[] l_keys = node.keys();
		for (int i = 0; i < l_keys.length; i++) {
			String l_newKey = prefix + l_keys[i];
			if (isValidRegistryKey(l_keys[i])) {
				keyList.add(l_newKey);
			} else {
				LOG.log(Level.SEVERE, "ignoring illegal key from the registry: ''{0}''", node.absolutePath() + "/" + l_newKey);
			}
		}
		
		String[] l_children = node.childrenNames();
		for (int i = 0; i < l_children.length; i++) {
			String l_newKey = prefix + l_children[i];
			
			if (isValidRegistryKey(l_children[i])) {
				Preferences l_childNode = node.node(l_children[i]);
				rekGetAvailableKeys(l_childNode, keyList, l_newKey + ".");
			} else {
				LOG.log(Level.SEVERE, "ignoring illegal key from the registry: ''{0}''", node.absolutePath() + "/" + l_newKey);
			}
		}
	}
	
	/**
	 * Accepts one or more non-empty segments joined by single dots, with no slash anywhere: "a.b"
	 * passes, while "a..b", ".a", "a." and "a/b" fail.
	 */
	private static boolean isValidMapKey(String key) {
		return Pattern.matches("([^\\./]+\\.)*[^\\./]+", key);
	}
	
	private static boolean isValidRegistryKey(String key) {
		return Pattern.matches("[^\\./]+", key);
	}
	
	/**
	 * Each valid entry goes through setSettingByPath, so the node is flushed once per entry.
	 * Stored keys that are absent from the map are left as they are.
	 */
	protected static void setMapByPath(Preferences root, String path, Map<String, String> value) {
		Preferences l_node = root.node(path);
		
		Iterator<Map.Entry<String, String>> l_keyIterator = value.entrySet().iterator();
		while (l_keyIterator.hasNext()) {
			Map.Entry<String, String> l_entry = l_keyIterator.next();
			String l_key = l_entry.getKey();
			if (isValidMapKey(l_key)) {
				String l_keyPath = l_key.replaceAll("\\.", "/");
				String l_val = l_entry.getValue();
				setSettingByPath(l_node, l_keyPath, l_val);
			} else {
				LOG.log(Level.SEVERE, "ignoring illegal key from map: ''{0}''", l_key);
			}
		}
	}
	
	/**
	 * Children are cleared before the node itself, and each level is flushed. Only keys are
	 * removed, and the child nodes remain. Each call catches its own failure, so a failing child
	 * does not stop its parent.
	 */
	protected static void clearRecursive(Preferences node) {
		try {
			String[] l_children = node.childrenNames();
			for (int i = 0; i < l_children.length; i++) {
				clearRecursive(node.node(l_children[i]));
			}
			node.clear();
			node.flush();
		} catch (BackingStoreException ex) {
			handleException(ex);
		}
	}
	
	/**
	 * Prints the stack trace to standard error in addition to the SEVERE log entry.
	 */
	protected static void handleException(Exception ex) {
		LOG.log(Level.SEVERE, "Exception: {0}", ex.getMessage());
		ex.printStackTrace();
	}
	
}
