/*
 * Keeps preferences as an in-memory tree of nodes, each holding a string-to-string entry map and a
 * map of named children, and reads and writes that tree as XML through the XmlPull parser and
 * serializer. The user and system roots are static singletons created on first request; creating
 * one attaches a file and loads it if it exists. Typed getters and setters all go through put and
 * get as strings. flush always writes the whole tree, from its root, to the root's file. Listeners
 * hear about put calls and child additions or removals.
 */
package de.galrivio.sopas.utils.prefs;

import de.galrivio.sopas.utils.Base64;
import de.galrivio.sopas.utils.Safely;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.NodeChangeEvent;
import java.util.prefs.NodeChangeListener;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XmlFilePreferences extends Preferences {

	private static final Logger LOG = Logger.getLogger(XmlFilePreferences.class.getName());

	public static final String XML_ENCODING = "UTF-8";
	/**
	 * Read only when the user root is created, so setUserStorePath must run before the first
	 * getUserRoot, or be followed by renew, to have any effect.
	 */
	private static File ms_userStorePath;

	//REGISTERED CHANGE LISTENER
	private final List<NodeChangeListener> m_nodeListener;
	private final List<PreferenceChangeListener> m_prefListener;

	//ENTRY STORE
	private final Map<String, String> m_entries;

	//CHILD NODE STORE
	private final Map<String, XmlFilePreferences> m_children;

	//NODE INFORMATION
	private final String m_strName;
	/**
	 * Subnodes copy this flag from their parent, so a whole tree shares the value given to its
	 * root constructor.
	 */
	private final boolean m_bUser;

	//TREE STRUCTURE
	private final XmlFilePreferences m_parent;

	//USER OR SYSTEM ROOT
	private static XmlFilePreferences ms_userRoot;
	/**
	 * Created lazily by getSystemRoot and getUserRoot, and reset to null by renew.
	 */
	private static XmlFilePreferences ms_systemRoot;

	//FILE ATTACHEMENT
	private File m_store;

	//static initializer that sets the store path to the user home directory
	static {
		File systemStorePath = new File(System.getProperty("user.home"));
		ms_userStorePath = systemStorePath;
	}

	{
		// The instance initializer runs before either constructor body, so the maps already exist
		// when the subnode constructor calls addChild on the parent.
		m_children = new HashMap<String, XmlFilePreferences>(0);
		m_entries = new HashMap<String, String>(0);
		m_nodeListener = new ArrayList<NodeChangeListener>(0);
		m_prefListener = new ArrayList<PreferenceChangeListener>(0);
	}

	/**
	 * Root constructor: no parent and a null name, which absolutePath skips and name() returns as
	 * null.
	 */
	private XmlFilePreferences(boolean bUser) {
		this.m_parent = null;
		this.m_strName = null;
		this.m_bUser = bUser;
	}

	/**
	 * Create subnode with given name
	 */
	private XmlFilePreferences(XmlFilePreferences parent, String strName) {
		m_parent = parent;
		m_strName = strName;
		m_bUser = (parent != null) && parent.m_bUser;

		if (m_parent != null) {
			// Linking happens in the constructor, so every new subnode is registered with its
			// parent and fires childAdded there; a second child with the same name replaces the
			// first in the map.
			m_parent.addChild(m_strName, this);
		}
	}

	private void addChild(String strName, XmlFilePreferences child) {
		m_children.put(strName, child);

		NodeChangeEvent event = new NodeChangeEvent(this, child);
		// Listeners are iterated over an array copy, so a listener may add or remove listeners
		// during the callback without disturbing this loop.
		for (NodeChangeListener listener : getNodeChangeListeners()) {
			listener.childAdded(event);
		}
	}

	private void removeChild(XmlFilePreferences child) {
		// Only the parent's map entry is dropped; the removed child keeps its own parent
		// reference, entries and children.
		m_children.remove(child.m_strName);

		NodeChangeEvent event = new NodeChangeEvent(this, child);
		for (NodeChangeListener listener : getNodeChangeListeners()) {
			listener.childRemoved(event);
		}
	}

	/**
	 * Expects the parser on the start tag of a root or node element. The first loop reads entry
	 * tags until the map end tag. The second loop reads child node start tags; each recursive call
	 * returns positioned on that child's end tag. Example: root, map with entry a=1, node x with
	 * an empty map; this fills a=1, creates x, and returns on the root end tag.
	 */
	private void parsePrefs(final XmlPullParser parser) throws XmlPullParserException, IOException {
		parser.nextTag(); //MAP

		//push all tags into the preference hashmap
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			// Entries go straight into the map instead of through put, so loading fires no
			// preference events; a missing value attribute stores null, which get treats as
			// absent.
			m_entries.put(
					parser.getAttributeValue(null, "name"),
					parser.getAttributeValue(null, "value"));

			parser.nextTag(); //ENTRY END_TAG
		}

		//parse each child node
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			// Creating the node already links it under this one and fires childAdded.
			XmlFilePreferences node = new XmlFilePreferences(this, parser.getAttributeValue(null, "name"));
			node.parsePrefs(parser);
		}
	}

	private void load(InputStream is) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();

		parser.setInput(is, XML_ENCODING);

		parser.nextTag(); //PREFERENCES
		// The root element's type attribute is not read; whether the node is a user node comes
		// only from the constructor.
		parser.nextTag(); //ROOT

		parsePrefs(parser);
	}

	/**
	 * Writes the same layout parsePrefs reads: root with a type attribute or node with a name,
	 * then a map of entry elements, then child nodes. Entry and child order follow HashMap
	 * iteration, not insertion.
	 */
	private void serializePrefs(final XmlSerializer serializer, boolean includeChildren) throws IOException {
		if (m_parent == null) {
			serializer.startTag(null, "root");
			serializer.attribute(null, "type", (m_bUser ? "user" : "system"));
		} else {
			serializer.startTag(null, "node");
			serializer.attribute(null, "name", m_strName);
		}

		serializer.startTag(null, "map");

		for (Map.Entry<String, String> entry : m_entries.entrySet()) {
			serializer.startTag(null, "entry");

			serializer.attribute(null, "name", entry.getKey());
			serializer.attribute(null, "value", entry.getValue());

			serializer.endTag(null, "entry");
		}
		serializer.endTag(null, "map");

		//serialize children if not explicit black listed from calling method
		if (includeChildren)
			for (XmlFilePreferences child : m_children.values()) {
				child.serializePrefs(serializer, includeChildren);
			}

		if (m_parent == null) {
			serializer.endTag(null, "root");
		} else {
			serializer.endTag(null, "node");
		}
	}

	private void save(OutputStream os, boolean includeChildren) throws XmlPullParserException, IOException {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlSerializer serializer = factory.newSerializer();

		serializer.setOutput(os, XML_ENCODING);
		serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

		// The document is wrapped in a preferences element, which load skips together with the
		// next start tag.
		serializer.startDocument(XML_ENCODING, true);
		serializer.startTag(null, "preferences");

		serializePrefs(serializer, includeChildren);

		serializer.endTag(null, "preferences");
		serializer.endDocument();
	}

	/**
	 * Attaches the given file as store and loads its content if it exists.
	 * @param file the preferences file
	 */
	private void setStore(File file) {
		// The file is attached even if it does not exist yet, so the first flush creates it.
		this.m_store = file;
		if (m_store.exists()) {

			FileInputStream in = null;
			try {
				in = new FileInputStream(m_store);
				load(in);
			} catch (Exception ex) {
				// Parsing fills the maps as it goes, so entries and nodes read before the error
				// stay in memory.
				LOG.log(Level.WARNING, "Failed to load preferences from file.", ex);
			} finally {
				Safely.close(in);
			}

		}
	}

	@Override
	public void put(String key, String value) {
		// A null value removes the key, and listeners still get an event carrying that null value.
		if (value != null) { //store value?
			m_entries.put(key, value);
		} else { //remove entry
			m_entries.remove(key);
		}

		//notify listeners
		PreferenceChangeEvent event = new PreferenceChangeEvent(this, key, value);
		for (PreferenceChangeListener listener : getPreferencesListeners()) {
			listener.preferenceChange(event);
		}
	}

	@Override
	public String get(String key, String def) {
		Object value = m_entries.get(key);
		return ((value == null) ? def : value.toString());
	}

	@Override
	public void remove(String key) {
		//remove map entry
		m_entries.remove(key);
	}

	/**
	 * Detaches this node from its parent.
	 */
	public void removeNode() throws BackingStoreException {
		if (m_parent != null) {
			// On a root nothing happens; otherwise the node disappears from the parent's children
			// and so from the next flush.
			m_parent.removeChild(this);
		}
	}

	@Override
	public void clear() throws BackingStoreException {
		// Clears only this node's entries, without events, and leaves the children untouched.
		m_entries.clear();
	}

	@Override
	public void putInt(String key, int value) {
		put(key, String.valueOf(value));
	}

	@Override
	public int getInt(String key, int def) {
		String value = get(key, null);
		// A stored value that is not an integer, such as "abc", throws NumberFormatException
		// instead of returning def.
		return ((value != null) ? Integer.parseInt(value) : def);
	}

	@Override
	public void putLong(String key, long value) {
		put(key, String.valueOf(value));
	}

	@Override
	public long getLong(String key, long def) {
		String value = get(key, null);
		return ((value != null) ? Long.parseLong(value) : def);
	}

	@Override
	public void putBoolean(String key, boolean value) {
		put(key, String.valueOf(value));
	}

	@Override
	public boolean getBoolean(String key, boolean def) {
		String value = get(key, null);
		// Any stored text other than "true", ignoring case, gives false rather than def; "yes"
		// returns false.
		return ((value != null) ? Boolean.parseBoolean(value) : def);
	}

	@Override
	public void putFloat(String key, float value) {
		put(key, String.valueOf(value));
	}

	@Override
	public float getFloat(String key, float def) {
		String value = get(key, null);
		return ((value != null) ? Float.parseFloat(value) : def);
	}

	@Override
	public void putDouble(String key, double value) {
		put(key, String.valueOf(value));
	}

	@Override
	public double getDouble(String key, double def) {
		String value = get(key, null);
		return ((value != null) ? Double.parseDouble(value) : def);
	}

	@Override
	public void putByteArray(String key, byte[] value) {
		// Bytes are kept as text made by the Base64 helper and turned back into bytes by
		// getByteArray.
		put(key, Base64.byteArrayToBase64(value));
	}

	@Override
	public byte[] getByteArray(String key, byte[] def) {
		String value = get(key, null);
		return ((value != null) ? Base64.base64ToByteArray(value) : def);
	}

	public String[] keys() throws BackingStoreException {
		Set<String> keys = m_entries.keySet();
		return keys.toArray(new String[keys.size()]);
	}

	public String[] childrenNames() throws BackingStoreException {
		Set<String> children = m_children.keySet();
		return children.toArray(new String[children.size()]);
	}

	public Preferences parent() {
		return m_parent;
	}

	private XmlFilePreferences getRoot() {
		XmlFilePreferences root = this;

		while (root.m_parent != null) {
			root = root.m_parent;
		}

		return root;
	}

	/**
	 * Resolves one slash-separated segment from nPathPos and recurses into the matching child for
	 * the rest. Example: "a/b" from node X reads "a", finds or creates child a, then calls
	 * a.getNode with position 2, which reads "b" and returns it. An empty segment resolves to the
	 * current node, so "" gives this and "a/" gives a.
	 */
	private XmlFilePreferences getNode(String path, int nPathPos, boolean bCreateIfNotExists) {
		XmlFilePreferences node = this;

		int nNext = path.indexOf("/", nPathPos);
		String currentNode = ((nNext == -1) ? path.substring(nPathPos) : path.substring(nPathPos, nNext));

		if ("".equals(currentNode)) {
			node = this;
		} else {
			node = m_children.get(currentNode);
			if (node == null) {
				if (bCreateIfNotExists) {
					node = new XmlFilePreferences(this, currentNode);
				} else {
					// Only when not creating, as nodeExists does; node creates any missing
					// segment.
					return null;
				}
			}
			if (nNext != -1) {
				node = node.getNode(path, (nNext + 1), bCreateIfNotExists);
			}
		}

		return node;
	}

	public Preferences node(String pathName) {
		if (pathName.length() > 0 && pathName.charAt(0) == '/') {
			// Absolute paths start at the root and skip the leading slash, so "/" returns the root
			// itself.
			return getRoot().getNode(pathName, 1, true);
		} else {
			return getNode(pathName, 0, true);
		}
	}

	public boolean nodeExists(String pathName) throws BackingStoreException {
		if (pathName.length() > 0 && pathName.charAt(0) == '/') {
			return (getRoot().getNode(pathName, 1, false) != null);
		} else {
			return (getNode(pathName, 0, false) != null);
		}
	}

	public String name() {
		return m_strName;
	}

	/**
	 * Walks up the parents, prepending each name and a separator between names; the root's null
	 * name adds nothing. Node b under a gives "a/b" and then "/a/b"; the root gives "/".
	 */
	public String absolutePath() {
		StringBuffer sb = new StringBuffer();
		XmlFilePreferences pref = this;

		while (pref != null) {
			if (pref.m_strName != null) {
				if ((sb.length()) > 0) {
					sb.insert(0, '/');
				}
				sb.insert(0, pref.m_strName);
			}
			pref = pref.m_parent;
		}

		sb.insert(0, "/");
		return (sb.toString());
	}

	public boolean isUserNode() {
		return m_bUser;
	}

	public String toString() {
		return ((m_bUser ? "User" : "System") + "Preferences node: " + absolutePath());
	}

	public void flush() throws BackingStoreException {
		FileOutputStream out = null;
		try {
			XmlFilePreferences root = getRoot();
			// The whole tree from the root is written, whichever node flush was called on; any
			// failure, including an I/O error, becomes a BackingStoreException.
			out = new FileOutputStream(root.m_store);
			root.save(out, true);
		} catch (Exception ex) {
			throw new BackingStoreException(ex);
		} finally {
			Safely.close(out);
		}
	}

	/**
	 * Writes the whole tree to a caller-supplied stream, which this method does not close.
	 */
	public void flush(FileOutputStream out) throws XmlPullParserException, IOException {
		XmlFilePreferences root = getRoot();
		root.save(out, true);
	}

	public void sync() throws BackingStoreException {
		// Only writes memory to the file; nothing is read back, so values in memory override the
		// file.
		flush();
	}

	public void addPreferenceChangeListener(PreferenceChangeListener pcl) {
		m_prefListener.add(pcl);
	}

	public void removePreferenceChangeListener(PreferenceChangeListener pcl) {
		m_prefListener.remove(pcl);
	}

	private PreferenceChangeListener[] getPreferencesListeners() {
		return m_prefListener.toArray(new PreferenceChangeListener[0]);
	}

	public void addNodeChangeListener(NodeChangeListener ncl) {
		m_nodeListener.add(ncl);
	}

	public void removeNodeChangeListener(NodeChangeListener ncl) {
		m_nodeListener.remove(ncl);
	}

	private NodeChangeListener[] getNodeChangeListeners() {
		return m_nodeListener.toArray(new NodeChangeListener[0]);
	}

	public void exportNode(OutputStream os) throws IOException, BackingStoreException {
		try {
			// Writes only this node's entries; a subnode appears as a node element right under
			// preferences.
			save(os, false);
		} catch (Exception ex) {
			throw new BackingStoreException(ex);
		}
	}

	public void exportSubtree(OutputStream os) throws IOException, BackingStoreException {
		try {
			save(os, true);
		} catch (Exception ex) {
			throw new BackingStoreException(ex);
		}
	}

	private static void initSystemRoot() {
		String userDir = System.getProperty("user.dir");

		// The system file lives in the working directory, the user file in ms_userStorePath.
		File file = new File(userDir, "system_prefs.xml");
		ms_systemRoot = new XmlFilePreferences(false);
		ms_systemRoot.setStore(file);
	}

	static Preferences getSystemRoot() {
		if (ms_systemRoot == null) {
			initSystemRoot();
		}
		return ms_systemRoot;
	}

	private static void initUserRoot() {
		ms_userRoot = new XmlFilePreferences(true);

		File file = new File(ms_userStorePath, "user_prefs.xml");
		ms_userRoot.setStore(file);
	}

	static Preferences getUserRoot() {
		if (ms_userRoot == null) {
			initUserRoot();
		}
		return ms_userRoot;
	}

	public static XmlFilePreferences getCustomRoot(InputStream in) throws XmlPullParserException, IOException {
		// A custom root is a system node by default and has no file attached.
		return getCustomRoot(in, false);
	}

	public static XmlFilePreferences getCustomRoot(InputStream in, boolean bUserNode) throws XmlPullParserException, IOException {
		XmlFilePreferences root = new XmlFilePreferences(bUserNode);
		root.load(in);
		return root;
	}

	static void renew() {
		// The next getUserRoot or getSystemRoot builds new roots from the files; nodes already
		// handed out keep working but are no longer reachable from these fields.
		ms_userRoot = null;
		ms_systemRoot = null;
	}

	/**
	 * Sets the path where the file for storing user information is placed
	 * @param p_file directory of the user preferences file
	 */
	public static void setUserStorePath(File p_file) {
		ms_userStorePath = p_file;
	}
}
