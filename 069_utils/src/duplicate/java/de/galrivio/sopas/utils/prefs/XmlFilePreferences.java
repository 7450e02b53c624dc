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
 * This Java <code>Preferences Backend</code> stores preferences as XML formatted files.
 */
public class XmlFilePreferences extends Preferences
{
  private static final Logger   LOG             = Logger.getLogger(XmlFilePreferences.class.getName());

  /** The default encoding for the XML files is <code>UTF-8</code>. */
  public static final String XML_ENCODING = "UTF-8";

  private static XmlFilePreferences ms_userRoot;
  private static XmlFilePreferences ms_systemRoot;
  private static File ms_userStorePath = new File(System.getProperty("user.home"));

  private final XmlFilePreferences m_parent;
  private final String m_strName;
  private final boolean m_bUser;
  private final Map<String,XmlFilePreferences> m_children = new HashMap<String,XmlFilePreferences>(0);
  private final Map<String,String> m_entries = new HashMap<String,String>(0);
  private final List<NodeChangeListener> m_nodeListener = new ArrayList<NodeChangeListener>(0);
  private final List<PreferenceChangeListener> m_prefListener = new ArrayList<PreferenceChangeListener>(0);
  private File m_store;
  
  /**
   * <br>
   * Creates the root node.
   * 
   * @param bUser <code>true</code> if user, otherwise system.
   */
  private XmlFilePreferences(boolean bUser)
  {
    m_parent  = null;
    m_strName = null;
    m_bUser   = bUser;
  }
  
  /**
   * <br>
   * Creates a new node and adds it to its parent.
   * 
   * @param parent Its parent, may be <code>null</code>.
   * @param strName The new node's name, mustn't be <code>null</code>.
   * 
   * @see #addChild(String, XmlFilePreferences)
   */
  private XmlFilePreferences(XmlFilePreferences parent, String strName)
  {
    m_parent  = parent;
    m_strName = strName;
    m_bUser   = (parent != null) && parent.m_bUser;
    
    if (m_parent != null)
    {
      m_parent.addChild(m_strName, this);
    }
  }
  
  /**
   * <br>
   * Adds a new child node.
   * 
   * @param strName The child's name, mustn't be <code>null</code>.
   * @param child The child node, mustn't be <code>null</code>.
   */
  private void addChild(final String strName, final XmlFilePreferences child)
  {
    m_children.put(strName, child);

    NodeChangeEvent l_nce = new NodeChangeEvent(this, child);
    NodeChangeListener[] l_listeners = getNodeChangeListeners();
    for (int i = 0; i < l_listeners.length; i++)
    {
      l_listeners[i].childAdded(l_nce);
    }
  }
  
  /**
   * <br>
   * Removes a child with its complete sub-tree.
   * 
   * @param child The child node to remove.
   */
  private void removeChild(final XmlFilePreferences child)
  {
    // Only unlinks the child from this node. The subtree's own maps stay as they are, and anyone
    // holding a reference can still use it, but it is no longer saved with the tree.
    m_children.remove(child.m_strName);

    NodeChangeEvent l_nce = new NodeChangeEvent(this, child);
    NodeChangeListener[] l_listeners = getNodeChangeListeners();
    for (int i = 0; i < l_listeners.length; i++)
    {
      l_listeners[i].childRemoved(l_nce);
    }
  }
  
  /**
   * <br>
   * Parses the given <code>parser</code> to load the preferences.
   * 
   * @param parser The parser which is already at entry point.
   * 
   * @throws XmlPullParserException for parser exceptions.
   * @throws IOException for i/o errors.
   */
  private void parsePrefs(final XmlPullParser parser) throws XmlPullParserException, IOException
  {
    // The file format has a fixed order: a node's map of entries comes first, then its child
    // nodes. This first loop stops at the map's end tag, and the second loop stops at this node's
    // own end tag. serializePrefs must keep writing in the same order.
    parser.nextTag(); // map
    // Read the preference entries.
    while (parser.nextTag() == XmlPullParser.START_TAG)
    {
      m_entries.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
      parser.nextTag(); // end_tag
    }
    // Read the child nodes recursively.
    while (parser.nextTag() == XmlPullParser.START_TAG)
    {
      // Building the child also links it into m_children, because the constructor calls addChild.
      // Any node listeners on this node therefore hear of it during loading.
      XmlFilePreferences l_prefs = new XmlFilePreferences(this, parser.getAttributeValue(null, "name"));
      l_prefs.parsePrefs(parser);
    }
  }
  
  /**
   * <br>
   * Loads the previously stored preferences.
   * 
   * @param is The source input stream, mustn't be <code>null</code>.
   * 
   * @throws XmlPullParserException for parser exceptions.
   * @throws IOException for i/o errors.
   */
  private void load(final InputStream is) throws XmlPullParserException, IOException
  {
    XmlPullParser l_parser = XmlPullParserFactory.newInstance().newPullParser();
    l_parser.setInput(is, XML_ENCODING);
    // Neither tag name is checked and the root's type attribute is never read. An exportNode
    // output of a non-root node, whose outer element is "node", therefore loads as a root with
    // that node's entries.
    l_parser.nextTag(); // preferences
    l_parser.nextTag(); // root
    parsePrefs(l_parser);
  }
  
  /**
   * <br>
   * Serializes the preferences to the given <code>serializer</code>.
   * 
   * @param serializer The output source, mustn't be <code>null</code>.
   * @param bRecursive <code>true</code> if to store all the child tree, otherwise <code>false</code>.
   * 
   * @throws IOException for i/o errors.
   */
  private void serializePrefs(final XmlSerializer serializer, final boolean bRecursive) throws IOException
  {
    // Only a root has no parent. It writes a "root" element with its type, while every other node
    // writes a "node" element with its name.
    if (m_parent == null)
    {
      serializer.startTag(null, "root");
      serializer.attribute(null, "type", (m_bUser ? "user" : "system"));
    }
    else
    {
      serializer.startTag(null, "node");
      serializer.attribute(null, "name", m_strName);
    }
    serializer.startTag(null, "map");
    // Store the entries.
    for (Iterator<Map.Entry<String,String>> it = m_entries.entrySet().iterator(); it.hasNext();)
    {
      Map.Entry<String,String> l_entry = it.next();
      serializer.startTag(null, "entry");
      serializer.attribute(null, "name", l_entry.getKey());
      serializer.attribute(null, "value", l_entry.getValue());
      serializer.endTag(null, "entry");
    }
    serializer.endTag(null, "map");
    // Store the child nodes recursively.
    if (bRecursive)
    {
      // Reached with bRecursive false only from exportNode, which writes just this node's map.
      for (Iterator<XmlFilePreferences> it = m_children.values().iterator(); it.hasNext();)
      {
        it.next().serializePrefs(serializer, bRecursive);
      }
    }
    if (m_parent == null)
    {
      serializer.endTag(null, "root");
    }
    else
    {
      serializer.endTag(null, "node");
    }
  }
  
  /**
   * <br>
   * Saves the preferences of this node.
   * This node may or may not be the root.
   * 
   * @param os The output stream, mustn't be <code>null</code>.
   * @param bRecursive <code>true</code> if to store all the child tree, otherwise <code>false</code>.
   * 
   * @throws XmlPullParserException for parser exceptions.
   * @throws IOException for i/o errors.
   */
  private void save(final OutputStream os, final boolean bRecursive) throws XmlPullParserException, IOException
  {
    XmlSerializer l_serializer = XmlPullParserFactory.newInstance().newSerializer();
    l_serializer.setOutput(os, XML_ENCODING);
    // Indented output makes the file readable by hand, and the parser skips the extra whitespace
    // through nextTag.
    l_serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
    l_serializer.startDocument(XML_ENCODING, Boolean.TRUE);
    l_serializer.startTag(null, "preferences");
    serializePrefs(l_serializer, bRecursive);
    l_serializer.endTag(null, "preferences");
    l_serializer.endDocument();
  }
  
  /**
   * <br>
   * Set the store of this node.
   * If the supplied file exists already, the preferences are loaded from there, otherwise they are stored there on the next flush.
   * 
   * @param store The file to load/store nodes and entries, mustn't be <code>null</code>.
   */
  private void setStore(final File store)
  {
    m_store = store;
    if (m_store.exists())
    {
      FileInputStream l_fis = null;
      try
      {
        l_fis = new FileInputStream(m_store);
        load(l_fis);
      }
      catch (Exception e)
      {
        LOG.log(Level.WARNING, "Failed to load preferences from file.", e);
      }
      finally
      {
        Safely.close(l_fis);
      }
    }
  }
  
  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#put(java.lang.String, java.lang.String)
   */
  public void put(final String key, final String value)
  {
    // A null value removes the key. Listeners still get an event, with a null value.
    if (value != null)
    {
      m_entries.put(key, value);
    }
    else
    {
      m_entries.remove(key);
    }
    
    PreferenceChangeEvent l_pce = new PreferenceChangeEvent(this, key, value);
    // Listeners are copied to an array first, so a listener may add or remove listeners while
    // being notified. Calls run on the putting thread.
    PreferenceChangeListener[] l_listeners = getPreferencesListeners();
    for (int i = 0; i < l_listeners.length; i++)
    {
      l_listeners[i].preferenceChange(l_pce);
    }
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#get(java.lang.String, java.lang.String)
   */
  public String get(final String key, final String def)
  {
    Object l_value = m_entries.get(key);
    return (l_value == null ? def : l_value.toString());
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#remove(java.lang.String)
   */
  public void remove(final String key)
  {
    // Remove the entry.
    m_entries.remove(key);
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#clear()
   */
  public void clear() throws BackingStoreException
  {
    // Only the entries of this node, child nodes are kept.
    m_entries.clear();
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#putInt(java.lang.String, int)
   */
  public void putInt(final String key, final int value)
  {
    put(key, String.valueOf(value));
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#getInt(java.lang.String, int)
   */
  public int getInt(final String key, final int def)
  {
    String l_strValue = get(key, null);
    if (l_strValue != null)
    {
      // A stored value that is not a valid int throws NumberFormatException rather than returning
      // def. The same holds for the other numeric getters. Only getByteArray falls back to def on
      // bad content.
      return Integer.parseInt(l_strValue);
    }
    else
    {
      return def;
    }
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#putLong(java.lang.String, long)
   */
  public void putLong(final String key, final long value)
  {
    put(key, String.valueOf(value));
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#getLong(java.lang.String, long)
   */
  public long getLong(final String key, final long def)
  {
    String l_strValue = get(key, null);
    if (l_strValue != null)
    {
      return Long.parseLong(l_strValue);
    }
    else
    {
      return def;
    }
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#putBoolean(java.lang.String, boolean)
   */
  public void putBoolean(final String key, final boolean value)
  {
    put(key, String.valueOf(value));
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#getBoolean(java.lang.String, boolean)
   */
  public boolean getBoolean(final String key, final boolean def)
  {
    String l_strValue = get(key, null);
    if (l_strValue != null)
    {
      // Any stored text other than "true", in any case, reads as false, not as def.
      return Boolean.parseBoolean(l_strValue);
    }
    else
    {
      return def;
    }
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#putFloat(java.lang.String, float)
   */
  public void putFloat(final String key, final float value)
  {
    put(key, String.valueOf(value));
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#getFloat(java.lang.String, float)
   */
  public float getFloat(final String key, final float def)
  {
    String l_strValue = get(key, null);
    if (l_strValue != null)
    {
      return Float.parseFloat(l_strValue);
    }
    else
    {
      return def;
    }
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#putDouble(java.lang.String, double)
   */
  public void putDouble(final String key, final double value)
  {
    put(key, String.valueOf(value));
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#getDouble(java.lang.String, double)
   */
  public double getDouble(final String key, final double def)
  {
    String l_strValue = get(key, null);
    if (l_strValue != null)
    {
      return Double.parseDouble(l_strValue);
    }
    else
    {
      return def;
    }
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#putByteArray(java.lang.String, byte[])
   */
  public void putByteArray(final String key, final byte[] value)
  {
    put(key, Base64.byteArrayToBase64(value));
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#getByteArray(java.lang.String, byte[])
   */
  public byte[] getByteArray(final String key, final byte[] def)
  {
    String l_strValue = get(key, null);
    if (l_strValue != null)
    {
      try
      {
        return Base64.base64ToByteArray(l_strValue);
      }
      catch (IllegalArgumentException e)
      {
        // Base64 couldn't be parsed.
      }
    }
    return def;
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#keys()
   */
  public String[] keys() throws BackingStoreException
  {
    Set<String> l_keys = m_entries.keySet();
    return l_keys.toArray(new String[l_keys.size()]);
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#childrenNames()
   */
  public String[] childrenNames() throws BackingStoreException
  {
    Set<String> l_keys = m_children.keySet();
    return l_keys.toArray(new String[l_keys.size()]);
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#parent()
   */
  public Preferences parent()
  {
    return m_parent;
  }

  // Intern BEGIN
  
  /**
   * <br>
   * Finds the root ancestor.
   * 
   * @return The root Preferences.
   * 
   * @see #m_parent
   */
  private XmlFilePreferences getRoot()
  {
    XmlFilePreferences l_root = this;
    // Walks up to the node with no parent, which is the one holding the store.
    while (l_root.m_parent != null)
    {
      l_root = l_root.m_parent;
    }
    return l_root;
  }
  
  /**
   * <br>
   * Recursively find the child node with the specified name.
   * 
   * @param strPathName The path to find a child.
   * @param iStart The current position.
   * @param bCreate If <code>true</code> then if the node doesn't exist, the preferences will create it.
   * @return The child node, <code>null</code> if <code>bCreate</code> is <code>false</code> and node doesn't exist.
   */
  private XmlFilePreferences getNode(final String strPathName, final int iStart, final boolean bCreate)
  {
    // Example for "a//b" from index 0: part "a", then recursion at index 2 finds the slash at 2
    // and an empty part, so the result is node "a". A trailing slash and the empty path likewise
    // end at the current node.
    int l_iSlash = strPathName.indexOf("/", iStart);
    String l_strPart = (l_iSlash == -1 ? strPathName.substring(iStart) : strPathName.substring(iStart, l_iSlash));
    // Empty path part refers to this node.
    if ("".equals(l_strPart))
    {
      return this;
    }
    XmlFilePreferences l_prefs = m_children.get(l_strPart);
    if (l_prefs == null)
    {
      if (!bCreate)
      {
        return null;
      }
      l_prefs = new XmlFilePreferences(this, l_strPart);
    }
    // Last path part?
    if (l_iSlash == -1)
    {
      return l_prefs;
    }
    // Continue searching.
    return l_prefs.getNode(strPathName, l_iSlash + 1, bCreate);
  }
  
  // Intern END

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#node(java.lang.String)
   */
  public Preferences node(final String pathName)
  {
    if ((pathName.length() > 0) && (pathName.charAt(0) == '/'))
    {
      // Index 1 skips the leading slash. "/" alone gives an empty part at index 1, so the result
      // is the root itself.
      return getRoot().getNode(pathName, 1, true);
    }
    else
    {
      return getNode(pathName, 0, true);
    }
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#nodeExists(java.lang.String)
   */
  public boolean nodeExists(final String pathName) throws BackingStoreException
  {
    if ((pathName.length() > 0) && (pathName.charAt(0) == '/'))
    {
      // Passes false, so an existence check never creates nodes.
      return (getRoot().getNode(pathName, 1, false) != null);
    }
    else
    {
      return (getNode(pathName, 0, false) != null);
    }
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#removeNode()
   */
  public void removeNode() throws BackingStoreException
  {
    if (m_parent != null)
    {
      m_parent.removeChild(this);
    }
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#name()
   */
  public String name()
  {
    return m_strName;
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#absolutePath()
   */
  public String absolutePath()
  {
    // Names are prepended while walking up, and the root's null name is skipped. Example: node "b"
    // under "a" under the root gives "/a/b", and the root itself gives "/".
    StringBuffer l_path = new StringBuffer();
    
    XmlFilePreferences l_current = this;
    do
    {
      if (l_current.m_strName != null)
      {
        if (l_path.length() > 0)
        {
          l_path.insert(0, '/');
        }
        l_path.insert(0, l_current.m_strName);
      }
      l_current = l_current.m_parent;
    }
    while (l_current != null);
    
    l_path.insert(0, "/");
    return l_path.toString();
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#isUserNode()
   */
  public boolean isUserNode()
  {
    return m_bUser;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  public String toString()
  {
    return (m_bUser ? "User" : "System") + "Preferences node: " + absolutePath();
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#flush()
   */
  public void flush() throws BackingStoreException
  {
    // Attention: Although we are flushing only at a given level, we
    // persist all the information from the entire tree, since the store
    // belongs to the root.
    FileOutputStream l_fos = null;
    try
    {
      XmlFilePreferences l_root = getRoot();
      l_fos = new FileOutputStream(l_root.m_store);
      l_root.save(l_fos, true);
    }
    catch (Exception e)
    {
      throw new BackingStoreException(e);
    }
    finally
    {
      Safely.close(l_fos);
    }
  }
  
  /**
   * <br>
   * Writes the entire preferences tree to the given stream.
   * The stream is not closed.
   * 
   * @param fos The output stream, mustn't be <code>null</code>.
   * 
   * @throws XmlPullParserException for parser exceptions.
   * @throws IOException for i/o errors.
   */
  public void flush(final FileOutputStream fos) throws XmlPullParserException, IOException
  {
    XmlFilePreferences l_root = getRoot();
    l_root.save(fos, true);
  }
  
  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#sync()
   */
  public void sync() throws BackingStoreException
  {
    // Only writes. Nothing is reloaded from the file.
    flush();
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#addPreferenceChangeListener(java.util.prefs.PreferenceChangeListener)
   */
  public void addPreferenceChangeListener(final PreferenceChangeListener pcl)
  {
    m_prefListener.add(pcl);
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#removePreferenceChangeListener(java.util.prefs.PreferenceChangeListener)
   */
  public void removePreferenceChangeListener(final PreferenceChangeListener pcl)
  {
    m_prefListener.remove(pcl);
  }

  /**
   * <br>
   * Returns all known preference change listeners.
   * 
   * @return The listeners.
   */
  private PreferenceChangeListener[] getPreferencesListeners()
  {
    return m_prefListener.toArray(new PreferenceChangeListener[0]);
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#addNodeChangeListener(java.util.prefs.NodeChangeListener)
   */
  public void addNodeChangeListener(final NodeChangeListener ncl)
  {
    m_nodeListener.add(ncl);
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#removeNodeChangeListener(java.util.prefs.NodeChangeListener)
   */
  public void removeNodeChangeListener(final NodeChangeListener ncl)
  {
    m_nodeListener.remove(ncl);
  }

  /**
   * <br>
   * Returns all known node change listeners.
   * 
   * @return The listeners.
   */
  private NodeChangeListener[] getNodeChangeListeners()
  {
    return m_nodeListener.toArray(new NodeChangeListener[0]);
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#exportNode(java.io.OutputStream)
   */
  public void exportNode(final OutputStream os) throws IOException, BackingStoreException
  {
    try
    {
      // Uses the same document layout as flush, so the output can be read back with getCustomRoot.
      save(os, false);
    }
    catch (Exception e)
    {
      throw new BackingStoreException(e);
    }
  }

  /* (non-Javadoc)
   * @see java.util.prefs.Preferences#exportSubtree(java.io.OutputStream)
   */
  public void exportSubtree(final OutputStream os) throws IOException, BackingStoreException
  {
    try
    {
      save(os, true);
    }
    catch (Exception e)
    {
      throw new BackingStoreException(e);
    }
  }

  /**
   * <br>
   * Creates the system preferences.
   */
  private static void initSystemRoot()
  {
    // The system store is in the working directory, so it changes with where the program is
    // started.
    File l_currFile = new File(System.getProperty("user.dir"), "system_prefs.xml");
    ms_systemRoot = new XmlFilePreferences(false);
    ms_systemRoot.setStore(l_currFile);
  }

  /**
   * <br>
   * Returns the system's root preferences.
   * 
   * @return The system's root preferences.
   */
  static Preferences getSystemRoot()
  {
    // Created on first use and cached until renew clears it.
    if (ms_systemRoot == null)
    {
      initSystemRoot();
    }
    return ms_systemRoot;
  }
  
  /**
   * <br>
   * Creates the user's root preferences.
   */
  private static void initUserRoot()
  {
    ms_userRoot = new XmlFilePreferences(true);
    // Reads ms_userStorePath at creation time. A later setUserStorePath takes effect only after
    // renew drops the cached root.
    ms_userRoot.setStore(new File(ms_userStorePath, "user_prefs.xml"));
  }

  /**
   * <br>
   * Returns the user's root preferences.
   *
   * @return The user's root preferences.
   */
  static Preferences getUserRoot()
  {
    if (ms_userRoot == null)
    {
      initUserRoot();
    }
    return ms_userRoot;
  }

  /**
   * <br>
   * Creates and loads a custom preferences tree from the specified <code>is</code>.  
   *
   * @param is The source.
   * 
   * @return A newly created custom preferences tree.
   * 
   * @throws XmlPullParserException for parser errors.
   * @throws IOException for i/O errors.
   * 
   * @see #load(InputStream)
   */
  public static XmlFilePreferences getCustomRoot(final InputStream is) throws XmlPullParserException, IOException
  {
    return getCustomRoot(is, false);
  }
  
  /**
   * <br>
   * Creates and loads a custom preferences tree from the specified <code>is</code>.  
   *
   * @param is The source.
   * @param user <code>true</code> if node is user node, otherwise <code>false</code> (system).
   * 
   * @return A newly created custom preferences tree.
   * 
   * @throws XmlPullParserException for parser errors.
   * @throws IOException for i/O errors.
   * 
   * @see #load(InputStream)
   */
  public static XmlFilePreferences getCustomRoot(final InputStream is, final boolean user) throws XmlPullParserException, IOException
  {
    // The tree lives in memory only. Its root has no store file.
    XmlFilePreferences l_prefs = new XmlFilePreferences(user);
    l_prefs.load(is);
    return l_prefs;
  }
  
  /**
   * <br>
   * Clear user and system root.
   **/
  static void renew()
  {
    // Drops the cached roots without flushing them. Unsaved changes in the old trees are not
    // written, and the next getter call reloads from file.
    ms_userRoot = null;
    ms_systemRoot = null;
  }
  
  /**
   * <br>
   * Sets the path for the user store.
   * 
   * @param userStorePath The path to the user store.
   */
  public static void setUserStorePath(File userStorePath)
  {
    // Affects only user roots created after this call.
    ms_userStorePath = userStorePath;
  }
}
