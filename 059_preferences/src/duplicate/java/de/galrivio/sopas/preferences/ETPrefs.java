/*
 * Entry point for reading and writing settings below /Sick/SopasET, with a system tree that is
 * only read here and a user tree that is read and written. Each setting is addressed by a relative
 * slash path, and the constants below name those paths. A single-value read without an explicit
 * default first looks the default up in a tree parsed from an XML resource at class
 * initialisation, then hands it to the inherited getSettingByPath, so a stored value wins over it.
 * Map reads and writes and all user writes go through the inherited helpers against the ms_system
 * or ms_user node. Change listeners are wrapped in a key filter, so each sees only the one key its
 * path names.
 */
package de.galrivio.sopas.preferences;

import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.utils.prefs.XmlFilePreferences;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.prefs.BackingStoreException;
import java.util.prefs.PreferenceChangeEvent;
import java.util.prefs.PreferenceChangeListener;
import java.util.prefs.Preferences;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Sammlung von Properties für Konfiguration der Sopas-ET.
 *
 */
public class ETPrefs extends AbstractPrefs {

  private static final Logger LOG = Logger.getLogger(ETPrefs.class.getName());

  /**
   * Resource names are relative, so Class.getResourceAsStream resolves them inside this class's
   * package on the classpath.
   */
  private static final String USER_DEFAULTS_LOCATION = "ETPrefs.user.defaults.xml";
  private static final String SYSTEM_DEFAULTS_LOCATION = "ETPrefs.system.defaults.xml";
  /**
   * Both defaults trees are parsed once during class initialisation, before any getter can run;
   * loadFromStream yields null if parsing fails.
   */
  private static final Preferences USER_DEFAULTS = loadFromStream(USER_DEFAULTS_LOCATION, true);
  private static final Preferences SYSTEM_DEFAULTS = loadFromStream(SYSTEM_DEFAULTS_LOCATION, true);

  /**
   * Intern benutzte Teilniederlassung aus dem Systemdatenzweig
   */
  private static Preferences ms_system = Preferences.systemRoot().node(SETTING_ROOT);

  /**
   * Intern benutzte Teilniederlassung aus dem Benutzerdatenzweig
   */
  private static Preferences ms_user = Preferences.userRoot().node(SETTING_ROOT);
  /**
   * Maps each caller's listener to the filter actually registered on the node, so
   * removeUserPreferenceChangeListener can find the wrapper. A listener added again replaces its
   * earlier entry.
   */
  private static Map<PreferenceChangeListener, PreferenceChangeFilter> ms_filterMap = new HashMap<PreferenceChangeListener, PreferenceChangeFilter>();

  /**
   * Wurzel der Einstellungen
   */
  public static final String SETTING_ET_ROOT = "/Sick/SopasET";
  /**
   * Name des Befehl mit dem Sopas-ET neu gestartet wird.
   */
  public static final String SETTING_KEY_RESTARTCOMMAND = "RestartCommand";
  /**
   * Pfad unter dem die Fileformat abgelegt sind.
   */
  public static final String SETTING_KEY_FILEFORMAT_PATH = "Path/FileFormats";
  /**
   * Pfad unter dem die Communication Server abgelegt sind.
   */
  public static final String SETTING_KEY_CSPATH = "Path/CommunicationServers";
  /**
   * Pfad unter dem die Device Objekt abgelegt sind.
   */
  public static final String SETTING_KEY_DEVICEPATH = "Path/DeviceObjects";
  /**
   * Pfad unter dem die Firmware Algorithmen abgelegt sind.
   */
  public static final String SETTING_KEY_FIRMWARE_ALGORITHM_PATH = "Path/FirmwareAlgorithms";
  /**
   * Pfad unter dem die dll abgelegt sind.
   */
  public static final String SETTING_KEY_DLL_PATH = "Path/DLLs";
  /**
   * Pfad unter dem der Caching des CID abgelegt ist.
   */
  public static final String SETTING_KEY_CIDCACHE_PATH = "Path/CIDCache";
  /**
   * Pfad unter dem die Communication Profile abgelegt sind.
   */
  public static final String SETTING_KEY_COMMPROFILES_PATH = "Path/CommunicationProfiles";
  /**
   * Pfad zum Projektschema
   */
  public static final String SETTING_KEY_PRJ_SCHEMA = "XML/Schema/Project";
  /**
   * Pfad zum Geräteschema
   */
  public static final String SETTING_KEY_DEV_SCHEMA = "XML/Schena/Device";


  /**
   * Pfad unter dem die Einstellungen für den Communication Server abgelegt
   * sind.
   */
  public static final String CSSETTING_ROOT = "CommServerSettings";
  
  public static final String FILEFORMAT_ROOT = "FileFormatSettings";

  /**
   * Warten bevor gescannt wird.
   */
  public static final String SETTING_KEY_SOFTSENSOR_WAIT_BEFORE_SCAN = "ConnectionWizard/SoftSensorWaitBeforeScan";
  /**
   * DeviceID zur Identifizierung einer DME02H im Profibus.
   */
  public static final String SETTING_KEY_DME_PROFIBUS_ID = CSSETTING_ROOT + "/Profibus-DeviceID";
  /**
   * Frameeinstellungen
   */
  public static final String SETTING_KEY_FRAME_LOCATION = "FrameLocation";
  /**
   * These paths have no slash, so the keys live directly on the /Sick/SopasET node, not in a child
   * node.
   */
  public static final String SETTING_KEY_FRAME_SIZE = "FrameSize";
  public static final String SETTING_KEY_FRAME_MAXIMIZED = "Maximized";
  /**
   * Verzögerung des Dialog Autoclose.
   */
  public static final String SETTING_KEY_DIALOG_AUTOCLOSE_DELAY = "DialogAutoCloseDelay";
  
  /**
   * Wieviele Tabs dürfen für WCM Plug-Ins maximal angezeigt werden
   */
  public static final String SETTING_KEY_MAX_DEVICEPAGES = "MaxDevicePages";
  
  /**
   * WieviEintröge sind in der Historyliste der zuletzt besuchten WCM Plug-Ins
   */
  public static final String SETTING_KEY_TAB_HISTORY_SIZE = "TabHistorySize";
  /**
   * Projektbaum mit Einzelknoten oder in Ordnern.
   */
  public static final String SETTING_KEY_PROJECTTREE_MODE = "ProjectTreeMode";
  /**
   * Einheitensystem.
   */
  public static final String SETTING_KEY_UNIT_SYSTEM_NAME = "I18n/UnitSystemName";
  /**
   * Sprache.
   */
  public static final String SETTING_KEY_LANGUAGE = "I18n/Language";
  /**
   * Ländercode.
   */
  public static final String SETTING_KEY_COUNTRY = "I18n/Country";
  /**
   * Ausgewähltes Tab.
   */
  public static final String SETTING_KEY_SCANCONFIG_SELECTED_TAB = "ScanConfigSelectedTab";
  
  /**
   * Pfade für Dateiauswahldialoge
   */
  public static final String SETTING_KEY_FIRMWARE_PATH = "Path/Firmware";
  /**
   * These share the "Path" child node with the other Path/ constants, each being one key there.
   */
  public static final String SETTING_KEY_DEV_INFO_PATH = "Path/Devices";  
  public static final String SETTING_KEY_PROJECT_PATH = "Path/Projects";
  public static final String SETTING_KEY_PDF_PATH = "Path/PDF";
  public static final String SETTING_KEY_HELP_PATH = "Path/Help";  
  public static final String SETTING_KEY_NEWMODULEPATH = "Path/ModuleManager";
  
  public static final String SETTING_KEY_SYSTEMLOGGER_CONFIG = "SystemLoggerConfig";
  
  /**
   * Liste der zuletzt in der normalen Benutzeroberfläche geöffneten Projekte. Es wird ein durch Komma separierter String, 
   * der eine Liste der kompletten Pfade der Projektdateien enthält, erwartet.
   */
  public static final String KEY_RECENT_PROJECTS_DEFAULTUI = "RecentProjects";
  
  /**
   * Liste der zuletzt in der simplen Benutzeroberfläche geöffneten Projekte. Es wird ein durch Komma separierter String, 
   * der eine Liste der kompletten Pfade der Projektdateien enthält, erwartet.
   */
  public static final String KEY_RECENT_PROJECTS_SIMPLEUI = "RecentDeviceFiles";

  /**
   *
   * Timeout (ms) zwischen Verbindungsabbruch und erneutem verbinden
   */
  public static final String KEY_WAIT_BEFORE_RECONNECT = "Communication/WaitBeforeReconnect";
  
  /**
   *
   * Anzahl von Kommunikationsfehlern, nach denen Verbindung per Fallback neu verbunden wird
   */
  public static final String KEY_RECONNECT_ON_TIMEOUT_CNT = "Communication/ReconnectOnTimeoutCnt";
  
  /**
   *
   * Anzahl Versuche nach Timeout
   */
  public static final String MAX_RETRY_AFTER_SFA = "Communication/MaxRetryAfterSFA";
  
  /**
   *
   * Maximal Erlaubte Zeitspanne für eine komplette Scanwertübertragung
   */
  public static final String KEY_MAXIMUM_TRANSFER_DURATION = "Communication/MaximumTransferDuration";
  
  /**
   *
   *  Zyklus in ms mit dem der Status geholt wird, für die Scanwertverarbeitung
   */
  public static final String KEY_ASYNC_POLLING_INTERVAL = "Communication/AsyncPollingInterval";
  /**
   *
   *  Zeitdifferenz zwischen Timeout auf dem Hub und Timeout für Commands
   */
  public static final String KEY_ADDITIONAL_HUB_TIMEOUT = "Communication/AdditionalHubTimeout";
  
  /**
   * Kommunikations Timeout in Sekunden für die Zeit wie lange die Verbindung ohne Kommunikation bestehen bleiben darf.
   */
  public static final String SETTING_KEY_COMMUNICATION_TIMEOUT = "Communication/CommunicationTimeout";
  
  /**
   * Timeout in [ms], nach dem eine langlaufende Methode in einen TimeoutState übergeht.
   */
  public static final String SETTING_KEY_METHOD_TIMEOUT = "Communication/MethodTimeout";
  
  
  /**
   * Filter für den Scan über cscolaip
   */
  public static final String SETTING_KEY_CSCOLAIP_SCANFILTER = "Communication/cscolaip/ScanFilter";

  /**
   * Pfad unter dem Datalogger-Dateien abgelegt werden
   */
  public static final String SETTING_KEY_DATALOGGER_DATAPATH = "DataLogger/DataPath";
  
  /**
   * Dateiformat der Datalogger-Dateien
   */
  public static final String SETTING_KEY_DATALOGGER_DATAFORMAT = "DataLogger/DataFormat";
  
  /**
   * Pfad unter dem Datalogger-Exportdateien abgelegt werden
   */
  public static final String SETTING_KEY_DATALOGGER_EXPORTPATH = "DataLogger/ExportPath";
  
  /**
   * Dateiformat der Datalogger-exportdateien
   */
  public static final String SETTING_KEY_CSVEXPORT = "DataLogger/CsvExport";
  
  /**
   * Lade Gerätedaten.
   */  
  public static final String SETTING_KEY_LOADDEVICEDATA_PATH = "LoadDeviceDataPath";
  
  /**
   *  Empfohlene Benutzerebene.
   */
  public static final String SETTING_KEY_LOGIN_USERLEVEL = "SuggestUserLevel";
  
  /**
   *  Empfohlenes Passwort.
   */
  public static final String SETTING_KEY_LOGIN_PASSWORD = "SuggestPassword";
  
  public static final String SETTING_PRINT_OPEN_PAGES_ONLY = "PrintOpenPagesOnly";

  /**
   *  Setup-Parameter für das Drucken von Oberflächenelementen.
   */
  public static final String SETTING_PRINT_PAGE_MARGIN_UNIT = "Print/PageSetup/Unit";
  /**
   * Page size and the four margins sit in two sibling nodes, Print/PageSetup/Page and
   * Print/PageSetup/Margin, while the unit key sits in their common parent.
   */
  public static final String SETTING_PRINT_PAGE_WIDTH = "Print/PageSetup/Page/Width";
  public static final String SETTING_PRINT_PAGE_HEIGHT = "Print/PageSetup/Page/Height";
  public static final String SETTING_PRINT_PAGE_MARGIN_LEFT = "Print/PageSetup/Margin/Left";
  public static final String SETTING_PRINT_PAGE_MARGIN_RIGHT = "Print/PageSetup/Margin/Right";
  public static final String SETTING_PRINT_PAGE_MARGIN_TOP = "Print/PageSetup/Margin/Top";
  public static final String SETTING_PRINT_PAGE_MARGIN_BOTTOM = "Print/PageSetup/Margin/Bottom";
  
  public static final String KEY_AUTO_RECONNECT_TIMEOUT = "AutoReconnectTimeout";
  /**
   * Resolves to "CommServerSettings/DirectConnection", a key in the same CommServerSettings node
   * that holds Profibus-DeviceID.
   */
  public static final String SETTING_KEY_DIRECTCONNECTION_SETTINGS = CSSETTING_ROOT + "/DirectConnection";
   
  /**
   * Separator used by extractPathName and extractKey; it is the same character AbstractPrefs
   * splits paths on.
   */
  private static final char SLASH = '/';

  /**
   * Systemweite Einstellung auslesen.
   *
   * <b>Wichtig:</b> Der Schlüssel muß einen gültigen Schlüssel-Wert Paar
   * entsprechen.
   *
   * @param path        Pfad (in /Sick/SopasET/) der Einstellung
   * @param def         Default Wert
   * @return            Gefundener oder Default-Wert
   */
  public static String getSystemSetting(final String path, final String def) {
    // Reads from ms_system. A present key returns its stored value, and def only covers the absent
    // case.
    return getSettingByPath(ms_system, path, def);
  }

  /**
   * Systemweite Einstellung auslesen.
   *
   * <b>Wichtig:</b> Der Schlüssel muß einen gültigen Schlüssel-Wert Paar
   * entsprechen.
   *
   * @param path         Pfad (in /Sick/SopasET/) der Einstellung
   * @return             gesetzter Wert oder Default Wert
   */
  public static String getSystemSetting(final String path) {
   /*
    * Default Wert aus der Defaults xml wird benutzt.
    * Wenn keiner definiert ist, wird null übergeben.
    */
    Preferences defaults = SYSTEM_DEFAULTS;

    // The defaults tree holds full paths, so "I18n/Language" looks up key "Language" in node
    // "/Sick/SopasET/I18n". The leading slash makes Preferences.node treat that path as absolute
    // within the defaults tree.
    String pathName = extractPathName(path);
    if (pathName != null) {
      defaults = defaults.node(pathName);
    }

    // This is null when the defaults XML has no entry; getSettingByPath then returns null for a
    // key that is also unset in ms_system.
    String defaultValue = defaults.get(extractKey(path), null);

    return getSystemSetting(path, defaultValue);
  }
  
  public static Preferences getSystemPrefs(final String path){
    // The path is taken relative to /Sick/SopasET unless it starts with a slash, and
    // Preferences.node creates the node if it does not yet exist.
    return ms_system.node(path);
  }

  /**
   * Liest Schlüssel-Wert Paare in Form einer Map von systemweiten Einstellungen
   * aus.
   *
   * <b>Wichtig:</b> Es werden nur Schlüssel-Wert Paare gespeichert und ausgelesen,
   * die einem gültigen Schlüssel-Wert Paar entsprechen.
   *
   * @param path  Pfad zu den Preferences, wo die Map-Elemente abgelegt werden
   * @return      Map aller vorhandenen Schlüssel-Wert Paare unter dem Pfad
   */
  public static Map<String, String> getSystemMap(final String path) {
    // An empty default map means the result holds only keys that are actually stored under the
    // path.
    return getSystemMap(path, Collections.<String, String>emptyMap());
  }

  /**
   * Liest Schlüssel-Wert Paare in Form einer Map von systemweiten Einstellungen
   * aus.
   *
   * <b>Wichtig:</b> Es werden nur Schlüssel-Wert Paare gespeichert und ausgelesen,
   * die einem gültigen Schlüssel-Wert Paar entsprechen.
   *
   * @param path  Pfad zu den Preferences, wo die Map-Elemente abgelegt werden
   * @param def   Map mit definierten Default-Werten
   * @return      Map aller Schlüssel-Wert Paare unter dem Pfad. Enthält auch die 
   *              Paare der Defaultliste, wenn diese nicht schon als unter dem Pfad 
   *              verzeichnet sind.
   */
  public static Map<String, String> getSystemMap(final String path, final Map<String, String> def) {
    // Result keys are dot-joined relative paths below path, such as "A.b" for key b of child node
    // A.
    return getMapByPath(ms_system, path, def);
  }

  /**
   * Nutzerspezifische Einstellungen auslesen
   *
   * <b>Wichtig:</b> Der Schlüssel muß einen gültigen Schlüssel-Wert Paar
   * entsprechen.
   *
   * @param path        Pfad der Einstellung
   * @param def         Default Wert
   * @return            Gefundener oder Default-Wert
   */
  public static String getUserSetting(final String path, final String def) {
    // Same lookup as getSystemSetting with an explicit default, but against the user tree.
    return getSettingByPath(ms_user, path, def);
  }

  /**
   * Nutzerspezifische Einstellungen auslesen.
   *
   * <b>Wichtig:</b> Der Schlüssel muß einem gültigen Schlüssel-Wert Paar
   * entsprechen.
   *
   * @param path      Pfad der Einstellung
   * @return          Gefundener oder Default-Wert
   */
  public static String getUserSetting(final String path) {
   /*
    * Default Wert aus der Defaults xml wird benutzt.
    * Wenn keiner definiert ist, wird null übergeben.
    */
    Preferences defaults = USER_DEFAULTS;

    String pathName = extractPathName(path);
    if (pathName != null) {
      defaults = defaults.node(pathName);
    }
    // The default comes from the user defaults tree, found the same way as in getSystemSetting:
    // "I18n/Language" reads key Language of node /Sick/SopasET/I18n there.
    String defaultValue = defaults.get(extractKey(path), null);

    return getUserSetting(path, defaultValue);
  }
  
  public static Preferences getUserPrefs(final String path){
    return ms_user.node(path);
  }

  /**
   * Liest Schlüssel-Wert Paare in Form einer Map von nutzerspezifischen Einstellungen
   * aus.
   *
   * <b>Wichtig:</b> Es werden nur Schlüssel-Wert Paare gespeichert und ausgelesen,
   * die einem gültigen Schlüssel-Wert Paar entsprechen.
   *
   * @param path  Pfad zu den Preferences, wo die Map-Elemente abgelegt werden
   * @return      Map aller Schlüssel-Wert Paare unter dem Pfad
   */
  public static Map<String, String> getUserMap(final String path) {
    return getUserMap(path, Collections.<String, String>emptyMap());
  }

  /**
   * Liest Schlüssel-Wert Paare in Form einer Map von nutzerspezifischen
   * Einstellungen aus.
   *
   * <b>Wichtig:</b> Es werden nur Schlüssel-Wert Paare gespeichert und ausgelesen,
   * die einem gültigen Schlüssel-Wert Paar entsprechen.
   *
   * @param path  Pfad zu den Preferences, wo die Map-Elemente abgelegt werden
    * @param def   Map mit definierten Default-Werten
    * @return      Map aller Schlüssel-Wert Paare unter dem Pfad. Enthält auch die 
    *              Paare der Defaultliste, wenn diese nicht schon als unter dem Pfad 
    *              verzeichnet sind.
    */
  public static Map<String, String> getUserMap(final String path, final Map<String, String> def) {
    return getMapByPath(ms_user, path, def);
  }

  public static void setUserSetting(final String path, final String value) {
    // Persists at once, since setSettingByPath flushes the user node after the put.
    setSettingByPath(ms_user, path, value);
  }

  public static void setUserMap(final String path, final Map<String, String> map) {
    // Each valid map key is written and flushed one by one, so a key such as "A.b" lands as key b
    // in child node A under path. Invalid keys are logged and skipped.
    setMapByPath(ms_user, path, map);
  }

  /**
   * Set a preference change listener, which is notified for preference changes @
   * path.
   *
   * @param path Path to listen at.
   * @param pcl  Listener
   */
  public static void addUserPreferenceChangeListener(final String path, final PreferenceChangeListener pcl) {
    // Preferences fire change events for any key of a node, so the listener is attached to the
    // parent node of path and wrapped in a filter for the last segment. For "I18n/Language" it
    // sits on node I18n, and only Language changes reach pcl.
    Preferences node = getNodeForPath(ms_user, path);
    String key = getKey(path);
    PreferenceChangeFilter pcf = new PreferenceChangeFilter(key, pcl);
    // Stored before registration, so the wrapper can later be found by pcl.
    ms_filterMap.put(pcl, pcf);
    node.addPreferenceChangeListener(pcf);
  }

  /**
   * Listener vom Preferenceknoten entfernen.
   *
   * @param path Path to listen at.
   * @param pcl  Listener
   */
  public static void removeUserPreferenceChangeListener(final String path, final PreferenceChangeListener pcl) {
    Preferences node = getNodeForPath(ms_user, path);
    // The path must lead to the same node used when adding, because the wrapper is removed from
    // that node only.
    node.removePreferenceChangeListener(ms_filterMap.get(pcl));
  }

  public static void flush() throws BackingStoreException {
    // Only the user tree is flushed; this class never writes the system tree.
    ms_user.flush();
  }

  private static Preferences loadFromStream(final String location, final boolean isUserPrefs) {
    Preferences preferences = null;
    InputStream is = null;
    try {
      is = ETPrefs.class.getResourceAsStream(location);
      preferences = XmlFilePreferences.getCustomRoot(is, isUserPrefs);
    } catch (IOException ex) {
      // Parse and read failures are only logged, and preferences stays null as the result.
      LOG.log(Level.SEVERE, "Cannot load default preferences: " + ex);

    } catch (XmlPullParserException ex) {
      LOG.log(Level.SEVERE, "Cannot load default preferences: " + ex);
      
    } finally {
      // Closing sits in finally, so the stream goes to Safely.close after success and after both
      // caught failures.
      Safely.close(is);
    }
    return preferences;
  }
  
  private static String extractPathName(String path) {
    int index = path.lastIndexOf(SLASH);
    if (index == -1) {
      return SETTING_ET_ROOT + SLASH;
    } else {
      // For example, "Print/PageSetup/Unit" gives "/Sick/SopasET/Print/PageSetup", an absolute
      // node path inside a defaults tree.
      return SETTING_ET_ROOT + SLASH + path.substring(0, index);
    }
  }

  private static String extractKey(String path) {
    int index = path.lastIndexOf(SLASH);
    if (index == -1) {
      return path;
    } else {
      // Same split as AbstractPrefs.getKey: everything after the last slash, so
      // "Print/PageSetup/Unit" gives "Unit".
      return path.substring(index + 1, path.length());
    }
  }
  
  
  /**
   * Adapter that forwards events for one key to the wrapped listener and drops events for sibling
   * keys of the same node.
   */
  private static class PreferenceChangeFilter implements PreferenceChangeListener {

    private final String m_key;
    private final PreferenceChangeListener m_listener;

    public PreferenceChangeFilter(final String key, final PreferenceChangeListener listener) {
      m_key = key;
      m_listener = listener;
    }

    @Override
    public void preferenceChange(final PreferenceChangeEvent pce) {
      // The match is exact and case-sensitive. Removals of the key are forwarded too, because they
      // arrive as events whose new value is null.
      if (m_key.equals(pce.getKey())) {
        m_listener.preferenceChange(pce);
      }
    }
  }
}
