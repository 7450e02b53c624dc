/*
 * Static helpers that map slash-separated setting paths onto java.util.prefs nodes and keys, then
 * read, write, enumerate and clear them. A path such as "Path/FileFormats" is split at its last
 * slash into a child node ("Path") and a key ("FileFormats") by getNodeForPath and getKey, and
 * every single-value read or write uses that pair. Map reads walk a node tree recursively, join
 * node names with dots into map keys, and turn the dots back into slashes to fetch each value
 * through getSettingByPath. Map writes do the same in reverse through setSettingByPath, which
 * flushes after every put. Backing-store errors are logged, not thrown.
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

/**
 * Basisklasse für ein Preferences API. Für verschiedene Realisierungen von gleichartigen Preferences APIs als Subklassen.
 *
 */
public abstract class AbstractPrefs {

  private static final Logger LOG = Logger.getLogger(AbstractPrefs.class.getName());

  /**
   * Wurzel der Einstellungen
   */
  public static final String SETTING_ROOT = "/Sick/SopasET";
  
  /**
   * Prüfen, ob für einen Preferences-Node ein Schlüssel gesetzt ist.
   *
   * @param prefs     Preferences-Node
   * @param key       Schlüssel
   * @return          true, wenn Schlüssel gesetz, false sonst
   */
  protected static boolean hasKey(final Preferences prefs, final String key) {
    try {
      // Scans only this node's own keys, one by one; keys of child nodes are not seen, so callers
      // pass the node returned by getNodeForPath.
      String[] keys = prefs.keys();
      for (int i = 0; i < keys.length; i++) {
        if (keys[i].equals(key)) {
          return true;
        }
      }
      return false;
    } catch (BackingStoreException ex) {
      /* Backingstore Exception zählt als Schlüssel vorhanden */
      return true;
    }
  } 

  /**
   * Pfad in Preferences Node überführen.
   *
   * @param path  Pfad
   * @return      Preferences Node
   */
  protected static Preferences getNodeForPath(final Preferences prefs, final String path) {
    // Only the last slash counts: "XML/Schema/Project" gives node "XML/Schema" relative to prefs,
    // and a path without a slash stays on prefs itself.
    int index = path.lastIndexOf('/');
    if (index == -1) return prefs;
    else return prefs.node(path.substring(0, index));
  }

  /**
   * Pfad der Einstellung zu Schlüssel konvertieren.
   *
   * @param path      Pfad der Einstellung
   * @return          Schlüssel
   */
  protected static String getKey(final String path) {
    // Splits at the same slash as getNodeForPath: "XML/Schema/Project" yields "Project", and a
    // slash-free path is its own key.
    int index = path.lastIndexOf('/');
    if (index == -1) return path;
    else return path.substring(index + 1);
  }

  /**
   * Einstellung auslesen.
   *
   * @param path        Pfad der Einstellung
   * @param def         Default Wert
   * @return            Gesetzter oder Default-Wert
   */
  protected static String getSettingByPath(final Preferences prefs, 
                                           final String path, final String def) {
    Preferences node = getNodeForPath(prefs, path);

    // An absent key with a non-null default returns that default directly. An absent key with a
    // null default is only logged and falls through, so node.get returns the null default. A
    // present key always returns the stored value and ignores def.
    if (!hasKey(node, getKey(path))) {
      if (def != null) {
        LOG.log(Level.FINE, "get setting default: {0} = {1}", new Object[]{path, def});
        return def;
      }
      LOG.log(Level.FINE, "No default value for {0} found.", node.toString() + "/" + getKey(path));
    }
    String value = node.get(getKey(path), def);
    LOG.log(Level.FINE, "get setting: {0} = {1}", new Object[]{path, value});
    return value;
  }

  /**
   * Einstellung an Pfad speichern.
   *
   * @param path        Pfad der Einstellung
   * @param value       Wert
   */
  protected static void setSettingByPath(final Preferences prefs,
                                      final String path, final String value) {
    Preferences node = getNodeForPath(prefs, path);
    LOG.log(Level.FINE, "set setting: {0} = {1}", new Object[]{path, value});
    // Preferences.put rejects a null key or value with NullPointerException, so value must be
    // non-null.
    node.put(getKey(path), value);
    try {
      // Flushed after every single put, so setMapByPath persists entry by entry; a flush failure
      // is only logged.
      node.flush();
    } catch (BackingStoreException ex) {
      handleException(ex);
    }
  }

  /**
   * Map mit Schlüssel - Werte Paaren von Pfad auslesen.
   *
   * @param rootPath               Pfad unter unter dem die Schlüssel liegen
   * @param defcfg                 Map mit Default Schlüssel-Wert Paaren
   * @return                       Map mit Schlüssel-Wert Paaren
   */
  protected static Map<String, String> getMapByPath(final Preferences prefs, 
                                                    final String rootPath, 
                                                    final Map<String, String> defcfg) {
    Preferences node = prefs.node(rootPath);
    Map<String, String> map = new HashMap<String, String>();

    /** Alle Keys welche im Registry vorhanden sind */
    /** Alle Keys welche in der defaultcfg Map vorhanden sind */
    List<String> allKeys = getAvailableKeys(node);
    // Registry keys and default keys are merged. A key present in both appears twice, but map.put
    // stores the same value each time, and the stored value wins over the default.
    allKeys.addAll(defcfg.keySet());

    for (String key : allKeys) {
      if (isValidMapKey(key)) {
        String defaultValue = defcfg.get(key);
        // Dots become slashes to reach the child node: map key "A.b" reads key "b" of child node
        // "A" under rootPath.
        String value = getSettingByPath(node, key.replaceAll("\\.", "/"), defaultValue);
        map.put(key, value);
      } else {
        LOG.log(Level.SEVERE, "ignoring illegal key ''{0}''", key);
      }
    }
    return map;
  }

  /**
   * Alle vorhandenen Schlüssel aus einem Preferences Node rekursiv auslesen.
   *
   * @param node             Preferences Node
   * @return                 Liste aller Keys unter einem Node
   */
  private static List<String> getAvailableKeys(final Preferences node) {
    List<String> keys = new ArrayList<String>();

    try {
     /*
      * Für den Key wird der aktuelle Prefix mit übergeben, damit die Namen
      * der child-nodes mit einem "." verbunden sind.
      */
      String currentNodePrefix = "";
      // The empty prefix leaves keys held directly on node unqualified, so they appear as "x",
      // while those of child "A" appear as "A.x".
      rekGetAvailableKeys(node, keys, currentNodePrefix);

    } catch (BackingStoreException ex) {
      // Keys gathered before the failure stay in the list and are still returned.
      LOG.log(Level.WARNING, "Error iterating the keys in node {0}", node.absolutePath());
    }

    return keys;
  }

  private static void rekGetAvailableKeys(final Preferences node,
                                          final List<String> keys,
                                          final String prefix) throws BackingStoreException {
    String[] names;

    /** Alle Keys des aktuellen Nodes aus der Registry hinzu */
    names = node.keys();
    for (int i = 0; i < names.length; i++) {
      String key = prefix + names[i];
      // Names containing a dot or slash are skipped, because a dot would be read back as a node
      // separator.
      if (isValidRegistryKey(names[i])) {
        keys.add(key);
      } else {
        LOG.log(Level.SEVERE, "ignoring illegal key from the registry: ''{0}''", node.absolutePath() + "/" + key);
      }
    }

    /** Rekursiver Aufruf für alle Children des aktuellen Nodes */
    names = node.childrenNames();
    for (int i = 0; i < names.length; i++) {
      String key = prefix + names[i];
      if (isValidRegistryKey(names[i])) {
        // The child prefix gains a trailing dot, so a key under child A, then grandchild B, reads
        // "A.B.key".
        rekGetAvailableKeys(node.node(names[i]), keys, key + ".");
      } else {
        LOG.log(Level.SEVERE, "ignoring illegal key from the registry: ''{0}''", node.absolutePath() + "/" + key);
      }
    }
  }

  private static boolean isValidMapKey(final String key) {
    // Requires one or more non-empty segments joined by single dots, none holding a dot or slash:
    // "a.b" passes, while "a..b", ".a" and "a/b" fail.
    if (!key.matches("([^\\./]+\\.)*[^\\./]+")) {
      return false;
    }
    return true;
  }

  private static boolean isValidRegistryKey(final String key) {
    // Exactly one such segment, used for raw node and key names read from the store.
    if (!key.matches("[^\\./]+")) {
      return false;
    }
    return true;
  }

  /**
   * Setzen und Speichern einer Map von Schlüssel-Wert Paaren unter einen Pfad.
   *
   * @param rootPath               Pfad unter den die Paare gespeichert werden
   * @param map                    Map mit Schlüssel-Wert Paaren
   */
  protected static void setMapByPath(final Preferences prefs, 
                                  final String rootPath, final Map<String, String> map) {
    Preferences node = prefs.node(rootPath);

    Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry<String, String> entry = it.next();
      String key = entry.getKey();
      if (isValidMapKey(key)) {
        String value = entry.getValue();
        setSettingByPath(node, key.replaceAll("\\.", "/"), value);
      } else {
        LOG.log(Level.SEVERE, "ignoring illegal key from map: ''{0}''", key);
      }
    }
  }

  /**
   * Preferences Node und Kind Nodes rekursiv löschen.
   *
   * @param node           Preferences Node zum löschen
   */
  protected static void clearRecursive(final Preferences node) {
    try {
      String[] names = node.childrenNames();
      for (int i = 0; i < names.length; i++) {
        // Children are cleared before their parent. Only keys are removed; the nodes themselves
        // are kept.
        clearRecursive(node.node(names[i]));
      }
      node.clear();
      node.flush();
    } catch (BackingStoreException ex) {
      handleException(ex);
    }
  }

  /**
   * Exception nur anzeigen.
   *
   * @param ex  Exception
   */
  protected static void handleException(final Exception ex) {
    // Logs and prints but never rethrows, so every caller carries on after a backing-store error.
    LOG.log(Level.SEVERE, "Exception: {0}", ex.getMessage());
    ex.printStackTrace();
  }
  
  /**
   * Protected so that only subclasses can be created; every helper is static.
   */
  protected AbstractPrefs(){}

}
