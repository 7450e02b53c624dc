/*
 * Gives static access to settings kept in a system tree and a user tree, both rooted at
 * /Sick/SopasET. Two further trees are parsed once at class load from XML resources in this
 * class's package and hold shipped defaults. The one-argument getters look a path up in the
 * matching defaults tree and pass the found value as the default to the two-argument getters,
 * which read the real store through the inherited path helpers. The public setters write only to
 * the user tree. Per-key listeners are wrapped in filters kept in a map, so they can be removed
 * later.
 */
package de.galrivio.sopas.preferences;

import de.galrivio.sopas.preferences.converter.StringConverter;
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
 * This class holds the settings for the Sopas User and System registries.  It
 * is also responsible for providing the defaulted setting values.
 * 
 * How it works:
 *  System/User preferences are loaded from ETPrefs.system.defaults.xml and
 *  ETPrefs.user.defaults.xml.  These preferences provide default settings
 *  that will be returned if the real preferences are requested but
 *  not set.
 * 
 * Setting settings:
 *  Settings are written to the real stores.
 * 
 */
public class ETPrefs extends AbstractPrefs {
	/**
	 * Declared before the defaults fields because their initializers call loadFromStream, which
	 * logs. Static fields initialize in textual order, so moving LOG below them would leave it
	 * null during that load.
	 */
	private static final Logger LOG = Logger.getLogger(ETPrefs.class.getName());
	
	private static final String USER_DEFAULTS_LOCATION = "ETPrefs.user.defaults.xml";
	private static final String SYSTEM_DEFAULTS_LOCATION = "ETPrefs.system.defaults.xml";
	
	/**
	 * Built once at class load; each field is null if its resource failed to read or parse.
	 */
	private static final Preferences USER_DEFAULTS = loadFromStream(USER_DEFAULTS_LOCATION, true);
	private static final Preferences SYSTEM_DEFAULTS = loadFromStream(SYSTEM_DEFAULTS_LOCATION, true);
	
	/**
	 * Relative setting paths resolve below /Sick/SopasET in the platform's system or user
	 * preferences.
	 */
	private static Preferences ms_system = Preferences.systemRoot().node(SETTING_ROOT);
	private static Preferences ms_user = Preferences.userRoot().node(SETTING_ROOT);
	/**
	 * Maps each caller's listener to the filter actually registered on the node, so removal can
	 * find the wrapper.
	 */
	private static Map<PreferenceChangeListener, PreferenceChangeFilter> ms_filterMap = new HashMap<PreferenceChangeListener, PreferenceChangeFilter>();
	
	public static final String SETTING_ET_ROOT = SETTING_ROOT;
	/**
	 * Setting paths are relative to /Sick/SopasET. The part before the last slash names nodes and
	 * the rest is the key, so "Path/Help" is key Help in node Path.
	 */
	public static final String SETTING_KEY_RESTARTCOMMAND = "RestartCommand";
	public static final String SETTING_KEY_FILEFORMAT_PATH = "Path/FileFormats";
	public static final String SETTING_KEY_CSPATH = "Path/CommunicationServers";
	public static final String SETTING_KEY_DEVICEPATH = "Path/DeviceObjects";
	public static final String SETTING_KEY_FIRMWARE_ALGORITHM_PATH = "Path/FirmwareAlgorithms";
	public static final String SETTING_KEY_DLL_PATH = "Path/DLLs";
	public static final String SETTING_KEY_CIDCACHE_PATH = "Path/CIDCache";
	public static final String SETTING_KEY_SCANPROFILES_PATH = "Path/ScanProfiles";
	public static final String SETTING_KEY_LICENSES_PATH = "Path/Licenses";
	
	public static final String SETTING_KEY_PRJ_SCHEMA = "XML/Schema/Project";
	public static final String SETTING_KEY_DEV_SCHEMA = "XML/Schena/Device";
	
	public static final String CSSETTING_ROOT = "CommServerSettings";
	public static final String FILEFORMAT_ROOT = "FileFormatSettings";

	public static final String SETTING_KEY_SOFTSENSOR_WAIT_BEFORE_SCAN = "ConnectionWizard/SoftSensorWaitBeforeScan";
	public static final String SETTING_KEY_UPDATE_SDD_URL = "UpdateSDD/RepositoryURL";

	public static final String SETTING_KEY_DME_PROFIBUS_ID = "CommServerSettings/Profibus-DeviceID";
	public static final String SETTING_KEY_FRAME_LOCATION = "FrameLocation";
	public static final String SETTING_KEY_FRAME_SIZE = "FrameSize";
	public static final String SETTING_KEY_FRAME_MAXIMIZED = "Maximized";
	public static final String SETTING_KEY_FRAME_STYLING = "FrameStyling";
	public static final String SETTING_KEY_PROJECT_VIEW = "ProjectView";
	public static final String SETTING_KEY_PROJECTNAME_VIEWMODE = "ProjectNameViewMode";
	public static final String SETTING_KEY_DIALOG_AUTOCLOSE_DELAY = "DialogAutoCloseDelay";
	public static final String SETTING_KEY_MAX_DEVICEPAGES = "MaxDevicePages";
	public static final String SETTING_KEY_AUTO_UPDDATE = "AutoUpdate";
	public static final String SETTING_KEY_TRANSFERRATE_CHECK = "AutoTranferrateCheck";
	public static final String SETTING_KEY_AUTO_ADD_DEVICE = "AutoAddDevice";
	public static final String SETTING_KEY_AUTO_START_SCAN = "AutostartScan";
	public static final String SETTING_KEY_TAB_HISTORY_SIZE = "TabHistorySize";
	public static final String SETTING_KEY_PROJECTTREE_MODE = "ProjectTreeMode";

	public static final String SETTING_KEY_UNIT_SYSTEM_NAME = "I18n/UnitSystemName";
	public static final String SETTING_KEY_LANGUAGE = "I18n/Language";
	public static final String SETTING_KEY_COUNTRY = "I18n/Country";

	public static final String SETTING_KEY_SCANCONFIG_SELECTED_TAB = "ScanConfigSelectedTab";

	public static final String SETTING_KEY_FIRMWARE_PATH = "Path/Firmware";
	public static final String SETTING_KEY_DEV_INFO_PATH = "Path/Devices";
	public static final String SETTING_KEY_PROJECT_PATH = "Path/Projects";
	public static final String SETTING_KEY_PDF_PATH = "Path/PDF";
	public static final String SETTING_KEY_HELP_PATH = "Path/Help";
	public static final String SETTING_KEY_NEWMODULEPATH = "Path/ModuleManager";
	public static final String SETTING_KEY_SYSTEMLOGGER_CONFIG = "SystemLoggerConfig";

	public static final String KEY_RECENT_PROJECTS_DEFAULTUI = "RecentProjects";
	public static final String KEY_RECENT_PROJECTS_SIMPLEUI = "RecentDeviceFiles";

	public static final String KEY_WAIT_BEFORE_RECONNECT = "Communication/WaitBeforeReconnect";
	public static final String KEY_RECONNECT_ON_TIMEOUT_CNT = "Communication/ReconnectOnTimeoutCnt";
	public static final String MAX_RETRY_AFTER_SFA = "Communication/MaxRetryAfterSFA";
	public static final String KEY_MAXIMUM_TRANSFER_DURATION = "Communication/MaximumTransferDuration";
	public static final String KEY_ASYNC_POLLING_INTERVAL = "Communication/AsyncPollingInterval";
	public static final String SETTING_KEY_COMMUNICATION_TIMEOUT = "Communication/CommunicationTimeout";
	public static final String SETTING_KEY_METHOD_TIMEOUT = "Communication/MethodTimeout";
	public static final String SETTING_KEY_CSCOLAIP_SCANFILTER = "Communication/cscolaip/ScanFilter";
	public static final String SETTING_KEY_COMMUNICATION_LOGGING_ACTIVATED = "Communication/Log/Active";
	public static final String SETTING_KEY_COMMUNICATION_LOGGING_OUTFILE = "Communication/Log/Outfile";

	public static final String SETTING_KEY_USE_CUSTOMPROXY = "Proxy/Custom/Selected";
	public static final String SETTING_KEY_CUSTOMPROXY_HTTP = "Proxy/Custom/Type/Http";
	public static final String SETTING_KEY_CUSTOMPROXY_HTTPS = "Proxy/Custom/Type/Https";
	public static final String SETTING_KEY_CUSTOMPROXY_SERVER_ADDRESS = "Proxy/Custom/Server/Address";
	public static final String SETTING_KEY_CUSTOMPROXY_SERVER_PORT = "Proxy/Custom/Server/Port";
	public static final String SETTING_KEY_USE_SYSTEMPROXY = "Proxy/System/Selected";
	public static final String SETTING_KEY_USE_ADDRESSEXLCLUSION = "Proxy/Exclusion/Selected";
	public static final String SETTING_KEY_PROXY_ADDRESSEXCLUSIONS = "Proxy/Exclusion/Addresses";

	public static final String SETTING_KEY_DATALOGGER_ROOT = "DataLogger";
	public static final String KEY_DIAGNOSIS_TARGETFILE = "Diagnosis/TargetFile";
	public static final String SETTING_KEY_LOADDEVICEDATA_PATH = "LoadDeviceDataPath";

	public static final String SETTING_KEY_LOGIN_USERLEVEL = "SuggestUserLevel";
	public static final String SETTING_KEY_LOGIN_PASSWORD = "SuggestPassword";
	public static final String SETTING_KEY_CLOUD_LOGIN_USERNAME = "SuggestCloudUsername";
	public static final String SETTING_KEY_CLOUD_LOGIN_PASSWORD = "SuggestCloudPassword";

	public static final String KEY_AUTO_RECONNECT_TIMEOUT = "AutoReconnectTimeout";
	
	public static final String SETTING_KEY_DIRECTCONNECTION_SETTINGS = "CommServerSettings/DirectConnection";
	public static final String SETTING_TCI_DEVICE_MODE = "TCIDeviceMode";
	
	public static final String SETTING_KEY_LAST_FILECHOOSER_LOCATION = "Filechooser/LastLocation";
	public static final String SETTING_KEY_SCANJOB_FILECHOOSER_LOCATION = "Filechooser/Scanjob/Location";
	
	private static final char SLASH = '/';
	
	/**
	 * This path is absolute, so node() resolves it from the tree root rather than appending it
	 * below /Sick/SopasET.
	 */
	public static final String SETTING_ET_DIALOGS = "/Sick/SopasET/Dialogs";
	
	/**
	 * A node listener hears changes to every key of that node. This wrapper passes on only the
	 * events whose key equals the key given at construction.
	 */
	private static class PreferenceChangeFilter implements PreferenceChangeListener {
		private final String m_key;
		private final PreferenceChangeListener m_listener;
		
		public PreferenceChangeFilter(String key, PreferenceChangeListener listener) {
			m_key = key;
			m_listener = listener;
		}
		
		@Override
		public void preferenceChange(PreferenceChangeEvent evt) {
			if (m_key.equals(evt.getKey())) {
				m_listener.preferenceChange(evt);
			}
		}
	}

	public static String getSystemSetting(String path, String defaultValue) {
		return getSettingByPath(ms_system, path, defaultValue);
	}
	
	/**
	 * "I18n/Language" reads key Language from node /Sick/SopasET/I18n of the system defaults tree.
	 * Whatever is found there, null included, becomes the default for the system store lookup.
	 */
	public static String getSystemSetting(String path) {
		// select the defaults node the value resides in
		Preferences l_node = SYSTEM_DEFAULTS;
		// if a path is there in the key, create it
		String l_pathName = extractPathName(path);
		if (l_pathName != null) {
			l_node = l_node.node(l_pathName);
		}
		return getSystemSetting(path, l_node.get(extractKey(path), null));
	}
	
	/**
	 * node() creates the node in memory if it is absent, giving callers the full Preferences API.
	 */
	public static Preferences getSystemPrefs(String path) {
		return ms_system.node(path);
	}
	
	/**
	 * With an empty default map, the result holds only keys that are actually stored.
	 */
	public static Map<String, String> getSystemMap(String path) {
		return getSystemMap(path, Collections.<String, String>emptyMap());
	}
	
	public static Map<String, String> getSystemMap(String path, Map<String, String> defaultMap) {
		return getMapByPath(ms_system, path, defaultMap);
	}
	
	/**
	 * The default is converted with toString and passed to the String getter, and the stored or
	 * default text is converted back with fromString. If the converter maps 5 to "5" and back, an
	 * unset key yields 5.
	 */
	public static <T> T getUserSetting(String path, T defaultValue, StringConverter<T> converter) {
		return converter.fromString(getUserSetting(path, converter.toString(defaultValue)));
	}
	
	public static String getUserSetting(String path, String defaultValue) {
		return getSettingByPath(ms_user, path, defaultValue);
	}
	
	/**
	 * Works like getSystemSetting(String), but against the user defaults tree and the user store.
	 */
	public static String getUserSetting(String path) {
		// select the defaults node the value resides in
		Preferences l_node = USER_DEFAULTS;
		// if a path is there in the key, create it
		String l_pathName = extractPathName(path);
		if (l_pathName != null) {
			l_node = l_node.node(l_pathName);
		}
		return getUserSetting(path, l_node.get(extractKey(path), null));
	}
	
	public static Preferences getUserPrefs(String path) {
		return ms_user.node(path);
	}
	
	public static Map<String, String> getUserMap(String path) {
		return getUserMap(path, Collections.<String, String>emptyMap());
	}
	
	public static Map<String, String> getUserMap(String path, Map<String, String> defaultMap) {
		return getMapByPath(ms_user, path, defaultMap);
	}
	
	/**
	 * Goes to the user store only, flushed at once through setSettingByPath.
	 */
	public static void setUserSetting(String path, String value) {
		setSettingByPath(ms_user, path, value);
	}
	
	/**
	 * Dotted map keys become nested nodes under path, e.g. {"a.b"="1"} stores key b in child node
	 * a.
	 */
	public static void setUserMap(String path, Map<String, String> map) {
		setMapByPath(ms_user, path, map);
	}
	
	/**
	 * The filter is registered on the node that holds the key, e.g. "I18n/Language" adds it to
	 * node I18n and passes on only Language changes. The wrapper is stored under the listener;
	 * adding the same listener again replaces the stored entry.
	 */
	public static void addUserPreferenceChangeListener(String path, PreferenceChangeListener listener) {
		Preferences l_node = getNodeForPath(ms_user, path);
		String l_key = getKey(path);
		PreferenceChangeFilter l_filter = new PreferenceChangeFilter(l_key, listener);
		ms_filterMap.put(listener, l_filter);
		l_node.addPreferenceChangeListener(l_filter);
	}
	
	/**
	 * The path must resolve to the same node used when adding, since the wrapper is removed from
	 * that node. The map entry is dropped either way.
	 */
	public static void removeUserPreferenceChangeListener(String path, PreferenceChangeListener listener) {
		Preferences l_node = getNodeForPath(ms_user, path);
		PreferenceChangeFilter l_filter = ms_filterMap.remove(listener);
		l_node.removePreferenceChangeListener(l_filter);
	}
	
	/**
	 * Opens a classpath resource in this class's package and hands it, with the flag, to
	 * XmlFilePreferences. A read or parse failure is logged and gives null, and the stream is
	 * closed in every case.
	 */
	private static Preferences loadFromStream(String location, boolean user) {
		InputStream l_userPrefsXml = null;
		try {
			l_userPrefsXml = ETPrefs.class.getResourceAsStream(location);
			return XmlFilePreferences.getCustomRoot(l_userPrefsXml, user);
		} catch (IOException e) {
			LOG.log(Level.SEVERE, "Cannot load default preferences: " + e);
			return null;
		} catch (XmlPullParserException e) {
			LOG.log(Level.SEVERE, "Cannot load default preferences: " + e);
			return null;
		} finally {
			Safely.close(l_userPrefsXml);
		}
	}
	
	//WARNING: Contatinates "/Sick/SopasET/" in front of the path.
	private static String extractPathName(String path) {
		// The result is absolute, so node() on the defaults tree resolves it from that tree's
		// root: "Communication/Log/Active" gives "/Sick/SopasET/Communication/Log".
		int l_lastSeparator = path.lastIndexOf(SLASH);
		if (l_lastSeparator == -1) {
			return "/Sick/SopasET/";
		} else {
			return "/Sick/SopasET/" + path.substring(0, l_lastSeparator);
		}
	}

	/**
	 * Mirrors getKey: returns the text after the last slash, or the whole path if it has none.
	 */
	private static String extractKey(String path) {
		int l_lastSeparator = path.lastIndexOf(SLASH);
		if (l_lastSeparator == -1) {
			return path;
		} else {
			return path.substring(l_lastSeparator + 1, path.length());
		}
	}

	/**
	 * This method is called if the user preferences should be saved
	 * to the registry.
	 */
	public static void flush() throws BackingStoreException {
		// setUserSetting already flushes each write. This pushes any other pending user-tree
		// changes, such as those made on nodes from getUserPrefs, and lets store failures reach
		// the caller.
		ms_user.flush();
	}

}
