package de.galrivio.sopas.utils.prefs;

import de.galrivio.sopas.utils.Safely;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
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

/**
 * User root has the file name set by setUserStoreFileName (default "user"): i.e. $HOME/user.xml<br>
 * System root has the prefix "system_": i.e. user.dir/system_prefs.xml<br>
 *
 *
 * The content of the files looks something like this:
 *
 * &lt;?xml version="1.0" encoding="UTF-8" standalone="yes"?&gt; <br>
 * &lt;preferences&gt; <br>
 * &lt;root type="user"&gt; <br>
 * &lt;map /&gt; <br>
 * &lt;node name="node1"&gt; <br>
 * &lt;map&gt; <br>
 * &lt;entry name="name11" value="value11" /&gt; <br>
 * &lt;/map&gt; <br>
 * &lt;node name="node11"&gt; <br>
 * &lt;map&gt; <br>
 * &lt;entry name="name111" value="value111" /&gt; <br>
 * &lt;entry name="name112" value="value112" /&gt; <br>
 * &lt;/map&gt; <br>
 * &lt;/node&gt; <br>
 * &lt;/node&gt; <br>
 * &lt;node name="node2"&gt; <br>
 * &lt;map&gt; <br>
 * &lt;entry name="name22" value="value22" /&gt; <br>
 * &lt;/map&gt; <br>
 * &lt;node name="node22"&gt; <br>
 * &lt;map&gt; <br>
 * &lt;entry name="name222" value="value222" /&gt; <br>
 * &lt;entry name="name223" value="value223" /&gt; <br>
 * &lt;/map&gt; <br>
 * &lt;/node&gt; <br>
 * &lt;node name="node23"&gt; <br>
 * &lt;map /&gt; <br>
 * &lt;/node&gt; <br>
 * &lt;/node&gt; <br>
 * &lt;/root&gt; <br>
 * &lt;/preferences&gt;<br>
 *
 */
public class XmlFilePreferences extends Preferences {
    /**
     * The logger is named after this class; if the class lookup fails, NoClassDefFoundError is
     * raised while the class initializes.
     */
    private static final Logger LOG =
            Logger.getLogger(classForName("de.galrivio.sopas.utils.prefs.XmlFilePreferences").getName());
    public static final String XML_ENCODING = "UTF-8";

    /**
     * Both roots are created on the first getUserRoot or getSystemRoot call and cached until
     * _renew.
     */
    private static XmlFilePreferences ms_userRoot;
    private static XmlFilePreferences ms_systemRoot;
    /**
     * Base file name without ".xml"; it is read only when the user root is created.
     */
    private static String ms_strUserStoreFileName = "user";

    private final XmlFilePreferences m_parent;
    private final String m_strName;
    private final boolean m_bUser;
    /**
     * Child nodes are keyed by node name; a second child with the same name replaces the first in
     * this map.
     */
    private final Map m_children = new HashMap(0);
    private final Map m_entries = new HashMap(0);
    private final List m_nodeListener = new ArrayList(0);
    private final List m_prefListener = new ArrayList(0);
    /**
     * Set only on the user and system roots; other nodes and custom roots keep null.
     */
    private File m_store;


    /**
     * Standard construction - root node
     *
     * @param bUser     true if this is the user tree
     */
    private XmlFilePreferences(boolean bUser) {
        m_parent = null;
        m_strName = null;
        m_bUser = bUser;

    }

    /**
     * Basic node construction
     *
     * @param parent
     * @param strName
     */
    private XmlFilePreferences(XmlFilePreferences parent, String strName) {
        m_parent = parent;
        m_strName = strName;
        m_bUser = (parent != null) && parent.m_bUser;

        // Constructing a child attaches it to its parent and fires childAdded, so creating and
        // registering a node always happen together.
        if (m_parent != null) {
            m_parent._addChild(m_strName, this);
        }
    }

    /**
     * Add the given child as part of this node's children. Fire a NodeChangeEvent
     * to announce the change.
     *
     * @param strName        name of the child node
     * @param child          the node instance
     */
    private void _addChild(String strName, XmlFilePreferences child) {
        // The map is updated before listeners run, so a listener calling childrenNames already
        // sees the new child.
        m_children.put(strName, child);
        NodeChangeEvent nce = new NodeChangeEvent(this, child);

        for (Iterator iter = m_nodeListener.iterator(); iter.hasNext(); ) {
            NodeChangeListener ncl = (NodeChangeListener) iter.next();
            ncl.childAdded(nce);
        }
    }

    /**
     * Remove the given child from our children. Fire a NodeChangeEvent
     * to announce the change.
     *
     * @param child the child to remove
     */
    private void _removeChild(XmlFilePreferences child) {
        m_children.remove(child.m_strName);

        NodeChangeEvent nce = new NodeChangeEvent(this, child);

        for (Iterator iter = m_nodeListener.iterator(); iter.hasNext(); ) {
            NodeChangeListener ncl = (NodeChangeListener) iter.next();
            ncl.childRemoved(nce);
        }
    }

    /**
     * Recursively parse the preferences xml file into our nodes and map.
     *
     * @param xpp    the parser
     * @throws XmlPullParserException
     */
    private void _parsePrefs(XmlPullParser xpp) throws XmlPullParserException, IOException {
        // Entered while positioned on a root or node start tag; this moves to its map tag. An
        // empty <map /> also works, because the pull parser reports an empty element as a start
        // tag followed by an end tag.
        xpp.nextTag();

        // Now get all the pairs
        while ((xpp.nextTag()) == XmlPullParser.START_TAG) {
            // Each entry is an empty element, and a repeated name keeps the last value read. A
            // missing attribute is stored as null.
            m_entries.put(xpp.getAttributeValue(null, "name"), xpp.getAttributeValue(null, "value"));
            // Steps to the entry's end tag, so the next nextTag yields either another entry or the
            // map end tag.
            xpp.nextTag();
        }

        // And now our child nodes if any
        while (xpp.nextTag() == XmlPullParser.START_TAG) {
            XmlFilePreferences newNode =
                    new XmlFilePreferences(this, xpp.getAttributeValue(null, "name"));
            // The recursive call consumes the child's whole subtree, including its end tag.
            newNode._parsePrefs(xpp);
        }
    }

    /**
     * Loads the preferences value from an input stream.
     *
     * @param stream    the stream to load from
     */
    private void _load(InputStream stream) throws XmlPullParserException, IOException {

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();
        // The stream is always decoded as UTF-8.
        xpp.setInput(stream, XML_ENCODING);
        // Tags are read by position and their names are not checked. The root's type attribute is
        // ignored; user or system comes from the constructor. Parsed entries are added to what the
        // node already holds.
        xpp.nextTag();              // preferences
        xpp.nextTag();              // root
        _parsePrefs(xpp);

    }

    /**
     * Write the mappings for this node as an XML document
     *
     * @param serializer    the XmlSerializer
     * @param bIncludeKids  include the xml for the child nodes
     */

    private void _serializePrefs(XmlSerializer serializer, boolean bIncludeKids) throws IOException {
        // Watch for the opening tag
        if (m_parent == null) {
            // Only a root writes the type attribute; every other node writes its name. exportNode
            // on a child therefore puts a node element directly under preferences, which _load
            // still reads because it goes by position.
            serializer.startTag(null, "root");
            serializer.attribute(null, "type", m_bUser ? "user" : "system");
        } else {
            serializer.startTag(null, "node");
            serializer.attribute(null, "name", m_strName);
        }

        serializer.startTag(null, "map");

        // All the pairs
        for (Iterator iter = m_entries.entrySet().iterator(); iter.hasNext();) {
            // HashMap iteration order is not fixed, so entry and child order in the file can
            // differ between saves.
            Map.Entry entry = (Map.Entry) iter.next();

            serializer.startTag(null, "entry");
            serializer.attribute(null, "name", entry.getKey().toString());
            serializer.attribute(null, "value", entry.getValue().toString());
            serializer.endTag(null, "entry");
        }
        serializer.endTag(null, "map");

        // And our child nodes if any
        if (bIncludeKids) {
            for (Iterator iter = m_children.values().iterator(); iter.hasNext();) {
                XmlFilePreferences kid = (XmlFilePreferences) iter.next();
                kid._serializePrefs(serializer, bIncludeKids);
            }
        }

        if (m_parent == null) {
            serializer.endTag(null, "root");
        } else {
            serializer.endTag(null, "node");
        }
    }

    /**
     * Saves the preferences value into an output stream.
     *
     * @param stream the stream to save into
     */
    private void _save(OutputStream stream, boolean bIncludeKids) throws XmlPullParserException, IOException {
        XmlSerializer serializer = XmlPullParserFactory.newInstance().newSerializer();
        serializer.setOutput(stream, XML_ENCODING);
        serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
        // Boolean.TRUE writes standalone="yes" into the declaration, as in the format shown in the
        // class comment.
        serializer.startDocument(XML_ENCODING, Boolean.TRUE);
        serializer.startTag(null, "preferences");
        _serializePrefs(serializer, bIncludeKids);
        serializer.endTag(null, "preferences");
        serializer.endDocument();
    }

    private void _setStore(final File store) {
        m_store = store;
        // A missing file leaves the root empty; the file is first written by flush.
        if (m_store.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(m_store);
                _load(fis);
            } catch (final Exception e) {
                // Load errors are logged, not thrown. Entries and nodes parsed before the failure
                // stay in the tree.
                LOG.log(Level.WARNING, "Failed to load preferences from file.", e);
            } finally {
                Safely.close(fis);
            }
        }
    }

    /**
     * Put a key/value pair into our node map.
     *
     * @param key               the key
     * @param value             the value
     */
    @Override
    public void put(String key, String value) {
        m_entries.put(key, value);

        // Listeners run synchronously on the caller's thread after the map is updated.
        PreferenceChangeEvent pce = new PreferenceChangeEvent(this, key, value);

        for (Iterator iter = m_prefListener.iterator(); iter.hasNext();) {
            PreferenceChangeListener pcl = (PreferenceChangeListener) iter.next();
            pcl.preferenceChange(pce);
        }
    }

    /**
     * Retrieve the value of the given key. If the key doesn't exist, return the given
     * default.
     *
     * @param key   the key
     * @param def   the default value
     * @return      the value (or def if not present)
     */
    @Override
    public String get(String key, String def) {
        Object oValue = m_entries.get(key);

        // Stored values are returned via toString, and a key mapped to null reads as absent.
        return oValue == null ? def : oValue.toString();
    }

    @Override
    public void remove(String key) {
        m_entries.remove(key);
    }

    @Override
    public void clear() throws BackingStoreException {
        // Just clear all the entries.
        m_entries.clear();
    }

    @Override
    public void putInt(String key, int value) {
        put(key, String.valueOf(value));
    }

    @Override
    public int getInt(String key, int def) {
        String strValue = get(key, null);
        // Stored text that is not a decimal int throws NumberFormatException; def is returned only
        // when the key is absent.
        return strValue != null ? Integer.parseInt(strValue) : def;
    }

    @Override
    public void putLong(String key, long value) {
        put(key, String.valueOf(value));
    }

    @Override
    public long getLong(String key, long def) {
        String strValue = get(key, null);
        return strValue != null ? Long.parseLong(strValue) : def;
    }

    @Override
    public void putBoolean(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    @Override
    public boolean getBoolean(String key, boolean def) {
        String strValue = get(key, null);
        // Any text other than "true", ignoring case, reads as false.
        return strValue != null ? Boolean.parseBoolean(strValue) : def;
    }

    @Override
    public void putFloat(String key, float value) {
        put(key, String.valueOf(value));
    }

    @Override
    public float getFloat(String key, float def) {
        String strValue = get(key, null);
        return strValue != null ? Float.parseFloat(strValue) : def;
    }

    @Override
    public void putDouble(String key, double value) {
        put(key, String.valueOf(value));
    }

    @Override
    public double getDouble(String key, double def) {
        String strValue = get(key, null);
        return strValue != null ? Double.parseDouble(strValue) : def;
    }

    @Override
    public void putByteArray(String key, byte[] value) {
        put(key, Base64.byteArrayToBase64(value));
    }

    @Override
    public byte[] getByteArray(String key, byte[] def) {
        String strValue = get(key, null);
        return strValue != null ? Base64.base64ToByteArray(strValue) : def;
    }

    @Override
    public String[] keys() throws BackingStoreException {
        Set keys = m_entries.keySet();
        // Returns a snapshot, so later puts do not change the array.
        return (String[]) keys.toArray(new String[keys.size()]);
    }

    @Override
    public String[] childrenNames() throws BackingStoreException {
        Set keys = m_children.keySet();
        return (String[]) keys.toArray(new String[keys.size()]);
    }

    @Override
    public Preferences parent() {
        return m_parent;
    }

    private XmlFilePreferences _getRoot() {
        XmlFilePreferences root;
        // Walks up parent links; a root is the only node with a null parent.
        for (root = this; root.m_parent != null; root = root.m_parent) {
        }
        return root;
    }

    private XmlFilePreferences _getNode(String nodeName, int beginIndex, boolean create) {
        // Reads one path segment starting at beginIndex. For example, with "a/b", index 0 yields
        // "a", and the recursive call at index 2 yields "b".
        int endIndex = nodeName.indexOf("/", beginIndex);
        String name =
                endIndex == -1 ? nodeName.substring(beginIndex) : nodeName.substring(beginIndex, endIndex);
        // An empty segment ends the walk at this node. So "a/" and "a//b" both resolve to node
        // "a", and "" resolves to this node.
        if ("".equals(name))
            return this;

        XmlFilePreferences result = (XmlFilePreferences) m_children.get(name);
        if (result == null) {
            // Lookups stop at the first missing segment without creating anything.
            if (create == false)
                return null;
            result = new XmlFilePreferences(this, name);
        }

        if (endIndex == -1) {
            return result;
        } else {
            return result._getNode(nodeName, endIndex + 1, create);
        }
    }

    /**
     * A leading slash resolves from the root, so "/" returns the root. Otherwise the path is
     * relative to this node. Missing nodes on the path are created.
     */
    public Preferences node(String nodeName) {
        if ((nodeName.length() > 0) && (nodeName.charAt(0) == '/'))
            return _getRoot()._getNode(nodeName, 1, true);
        else
            return _getNode(nodeName, 0, true);
    }

    public boolean nodeExists(String pathName) throws BackingStoreException {
        if ((pathName.length() > 0) && (pathName.charAt(0) == '/'))
            return _getRoot()._getNode(pathName, 1, false) != null;
        else
            return _getNode(pathName, 0, false) != null;
    }

    /**
     * On a root this does nothing. A detached node keeps its own entries and children, but it is
     * no longer saved with the tree.
     */
    public void removeNode() throws BackingStoreException {
        if (m_parent != null)
            m_parent._removeChild(this);
    }

    @Override
    public String name() {
        return m_strName;
    }

    @Override
    public String absolutePath() {
        // Names are prepended while walking up, and the root's null name is skipped. For example,
        // root → "a" → "b" gives "/a/b", and the root alone gives "/".
        StringBuffer path = new StringBuffer();
        for (XmlFilePreferences node = this; node != null; node = node.m_parent) {
            if (node.m_strName != null) {
                if (path.length() > 0)
                    path.insert(0, '/');
                path.insert(0, node.m_strName);
            }
        }
        path.insert(0, "/");
        return path.toString();
    }

    @Override
    public boolean isUserNode() {
        return m_bUser;
    }

    @Override
    public String toString() {
        return (m_bUser ? "User" : "System") + "Preferences node: " + absolutePath();
    }

    @Override
    public void flush() throws BackingStoreException {
        FileOutputStream fos = null;
        try {
            // Any node flushes the whole tree from its root into the root's store file,
            // overwriting the file. A root from getCustomRoot has no store file, so flushing its
            // tree ends in BackingStoreException.
            XmlFilePreferences root = _getRoot();
            fos = new FileOutputStream(root.m_store);
            root._save(fos, true);
        } catch (Exception ex) {
            throw new BackingStoreException(ex);
        } finally {
            Safely.close(fos);
        }
    }

    /**
     * Writes the whole tree. The caller owns the stream and must close it.
     */
    public void flush(FileOutputStream fos) throws XmlPullParserException, IOException {
        _getRoot()._save(fos, true);
    }

    @Override
    public void sync() throws BackingStoreException {
        // Only writes; changes others make to the file are not read back.
        flush();
    }

    @Override
    public void addPreferenceChangeListener(PreferenceChangeListener pcl) {
        m_prefListener.add(pcl);
    }

    @Override
    public void removePreferenceChangeListener(PreferenceChangeListener pcl) {
        m_prefListener.remove(pcl);
    }

    @Override
    public void addNodeChangeListener(NodeChangeListener ncl) {
        m_nodeListener.add(ncl);
    }

    @Override
    public void removeNodeChangeListener(NodeChangeListener ncl) {
        m_nodeListener.remove(ncl);
    }

    @Override
    public void exportNode(OutputStream os) throws IOException, BackingStoreException {
        try {
            _save(os, false);
        } catch (Exception ex) {
            throw new BackingStoreException(ex);
        }
    }

    @Override
    public void exportSubtree(OutputStream os) throws IOException, BackingStoreException {
        try {
            _save(os, true);
        } catch (Exception ex) {
            throw new BackingStoreException(ex);
        }
    }

    private static void _initSystemRoot() {
        // Resolved against the working directory at first access.
        final File storeFile = new File(System.getProperty("user.dir"), "system_prefs.xml");
        ms_systemRoot = new XmlFilePreferences(false);
        ms_systemRoot._setStore(storeFile);
    }

    static Preferences getSystemRoot() {
        if (ms_systemRoot == null) {
            _initSystemRoot();
        }
        return ms_systemRoot;
    }

    private static void _initUserRoot() {
        // The file name in effect at first access is the one used. A later setUserStoreFileName
        // call takes effect only after _renew.
        final File storeFile =
                new File(System.getProperty("user.home"), ms_strUserStoreFileName + ".xml");
        ms_userRoot = new XmlFilePreferences(true);
        ms_userRoot._setStore(storeFile);
    }

    static Preferences getUserRoot() {
        if (ms_userRoot == null) {
            _initUserRoot();
        }
        return ms_userRoot;
    }

    public static XmlFilePreferences getCustomRoot(InputStream is) throws XmlPullParserException,
            IOException {
        // Not cached and has no store file.
        XmlFilePreferences result = new XmlFilePreferences(false);
        result._load(is);
        return result;
    }

    /** Drops the cached roots so that they are re-created on next access. */
    static void _renew() {
        // Unflushed changes in the dropped roots are lost. The next access loads again from the
        // files.
        ms_userRoot = null;
        ms_systemRoot = null;
    }

    public static void setUserStoreFileName(final String userStoreFileName) {
        ms_strUserStoreFileName = userStoreFileName;
    }

    static Class classForName(final String name) {
        final Class result;
        try
        {
            result = Class.forName(name);
        }
        catch (final ClassNotFoundException e)
        {
            // Turns the checked exception into an Error and keeps the cause, so a static
            // initializer can call this.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
        }
        return result;
    }
}
