package de.galrivio.sopas.framework;

import de.galrivio.sopas.framework.common.Version;
import de.galrivio.sopas.framework.common.xml.XML;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Objects;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds the version information of the tool.
 * <p>
 * Version information is initialized by calling either
 * {@link #initialize(InputStream)} or {@link #initialize(int, int, int, String, String)}.
 * Each call resets the previously stored information.
 * <p>
 * When reading from a Package.xml stream, the first MarketingInfo element (optional) provides the
 * marketing version via its Version attribute, and all attributes of the first BuildInfo element
 * are stored as build info, e.g.:
 * <table><tr><td>&lt;MarketingInfo Version="2.00.0" /&gt;</td></tr>
 * <tr><td>&lt;BuildInfo BuildNumber="1224" BuildTime="12/17/2007 14:36:05" BuildVersion="1.00.0"
 * UpdateVersion="0" VersionType="R" /&gt;</td></tr></table>
 * <p>
 * Known version types:
 * R: Release<br>
 * P: Preview<br>
 * B: Beta<br>
 * A: Alpha<br>
 * DEVELOPMENT: Development<br>
 * TEST: Test
 */
public class VersionInfo {
    private static final String    WORKBENCH_LONG_NAME    = "Workbench";

    private static final String    VERSION_SEPERATOR      = ".";

    private static final String    TEST_LONG_NAME         = "Test";

    private static final String    DEVELOPMENT_LONG_NAME  = "Development";

    private static final String    ALPHA_LONG_NAME        = "Alpha";

    private static final String    BETA_LONG_NAME         = "Beta";

    private static final String    PREVIEW_LONG_NAME      = "Preview";

    private static final String    EMPTY_STRING           = "";

    /** Logger for this class */
    public static final Logger     LOG                    = Logger.getLogger(VersionInfo.class.getName());

    /** Version of the tool */
    public static final String     TOOL_VERSION           = "0.01.0000";

    /** Version of this jar */
    public static final String     JAR_VERSION            = "0.01.0000";

    /** Version of the Communication Server */
    public static final String     COMMSERVER_VERSION     = "0.02.0000";

    /** Version of the Device core */
    public static final String     DEVICE_VERSION         = "0.02.0000";

    /** Version of the Firmware Download */
    public static final String     FIRMWAREDOWNLOAD_VERSION = "0.01.0000";

    /** Version of the File Format Handler */
    public static final String     FILEFORMAT_VERSION     = "0.01.0000";

    /** Version of the Unit Configuration */
    public static final String     UNITCONFIG_VERSION     = "0.01.0000";

    private static final String    KEY_MARKETINGINFO      = "MarketingInfo";

    /** Key for Marketing Version Attribute */
    public static final String     KEY_MARKETINGINFO_VERSION = "Version";

    /** Key for Build Time Attribute */
    public static final String     KEY_BUILDINFO_TIME     = "BuildTime";

    /** Key for Build Number Attribute */
    public static final String     KEY_BUILDINFO_NUMBER   = "BuildNumber";

    /** Key for Version Attribute */
    public static final String     KEY_BUILDINFO_VERSION  = "BuildVersion";

    private static final String    KEY_UPDATE_VERSION     = "UpdateVersion";

    private static final String    KEY_VERSION_TYPE       = "VersionType";

    private static final String    TEST_TYPE              = "TEST";

    private static final String    DEVELOPMENT_TYPE       = "DEVELOPMENT";

    private static final String    ALPHA_TYPE             = "A";

    private static final String    BETA_TYPE              = "B";

    private static final String    PREVIEW_TYPE           = "P";

    private static final String    RELEASE_TYPE           = "R";

    /**
     * All state is static and shared by the whole process. initialize and reset replace it.
     */
    private static Properties      ms_buildInfo;

    private static Version         ms_etVersion;                                            // i.e. 1.06

    private static String          ms_updateVersion;                                        // i.e. 4

    private static String          ms_versionType;                                          // i.e. P

    private static Properties      ms_marketingInfo;

    private static String          ms_marketingVersion;                                     // i.e. 1.01

    private static HashMap<String, String> ms_versionTypes;

    /**
     * Boxed, so setWorkbenchVersionActive(null) would make appendWorkbenchVersionTo fail when
     * unboxing.
     */
    private static Boolean         ms_isWorkbenchVersion  = false;

    private static HashSet<String> ms_forFolderIgnoredTypes;

    /**
     * Reads out VersionInfo from the MarketingInfo and BuildInfo elements of a Package.xml.
     * 
     * @param packageXML : InputStream to read from (already opened)
     */
    public synchronized static void initialize(InputStream packageXML) {
        // Resets first, so a parse failure leaves defaults instead of the previous values. Fields
        // set before the failure keep their new values.
        reset();

        try {
            Document l_doc = XML.loadDOM(packageXML);
            // MarketingInfo is optional, but when present it needs a Version attribute. Otherwise
            // getNamedItem returns null and the exception is caught below.
            if (l_doc.getDocumentElement().getElementsByTagName(KEY_MARKETINGINFO).getLength() > 0) {
                Node l_node = l_doc.getDocumentElement().getElementsByTagName(KEY_MARKETINGINFO).item(0)
                        .getAttributes().getNamedItem(KEY_MARKETINGINFO_VERSION);
                ms_marketingInfo.put(l_node.getNodeName(), l_node.getNodeValue());
                ms_marketingVersion = l_node.getNodeValue();
            }
            else {
                LOG.log(Level.FINE, "No MarketingInfo found in Package.xml.");
            }

            // BuildInfo is required. Without it item(0) is null, the catch block logs the failure,
            // and build info stays empty.
            NamedNodeMap l_attributes = l_doc.getDocumentElement().getElementsByTagName("BuildInfo").item(0)
                    .getAttributes();
            // removeNamedItem advances the loop by shrinking the map; without it the loop never
            // ends. Only the local DOM is changed.
            while (l_attributes.getLength() > 0) {
                Node n = l_attributes.item(0);
                ms_buildInfo.put(n.getNodeName(), n.getNodeValue());
                l_attributes.removeNamedItem(n.getNodeName());
            }

            String l_etVersion = ms_buildInfo.getProperty(KEY_BUILDINFO_VERSION);
            // A missing BuildVersion attribute passes null to createVersion.
            ms_etVersion = Version.createVersion(l_etVersion);
            ms_updateVersion = ms_buildInfo.getProperty(KEY_UPDATE_VERSION);
            ms_versionType = ms_buildInfo.getProperty(KEY_VERSION_TYPE);
        }
        catch (Exception ex) {
            LOG.log(Level.SEVERE, "Error loading the Tool's VersionInfo from Package.xml. Properties: ", ex);
        }
    }

    /**
     * Initializes the version information from the given values.
     * 
     * @param majorVersion : major part of the version
     * @param minorVersion : minor part of the version
     * @param updateVersion : update version, must not be negative
     * @param versionType : short version type, i.e. "R"
     * @param marketingVersion : the marketing version, must not be null
     */
    public synchronized static void initialize(int majorVersion, int minorVersion, int updateVersion,
            String versionType, String marketingVersion) {
        // Arguments are checked before reset, so rejected arguments leave the previous information
        // in place.
        if (updateVersion < 0) {
            throw new java.lang.IllegalArgumentException("UpdateVersion < 0");
        }
        Objects.requireNonNull(marketingVersion, "marketingVersion is null");

        reset();

        try {
            // The parts are not zero-padded: 1 and 6 give "1.6".
            ms_etVersion = Version.createVersion(String.format("%d.%d", majorVersion, minorVersion));
            ms_updateVersion = String.valueOf(updateVersion);
            ms_versionType = versionType;
            ms_marketingVersion = marketingVersion;
            ms_marketingInfo.put(KEY_MARKETINGINFO_VERSION, marketingVersion);
        }
        catch (Exception e) {
            LOG.log(Level.SEVERE, "Error initializing the Tool's VersionInfo.", e);
        }
    }

    /**
     * Also clears the workbench flag, so setWorkbenchVersionActive must be called again after each
     * initialize.
     */
    public static void reset() {
        ms_marketingInfo = new Properties();
        ms_marketingVersion = EMPTY_STRING;
        ms_buildInfo = new Properties();
        ms_etVersion = Version.unknown();
        ms_updateVersion = EMPTY_STRING;
        ms_versionType = EMPTY_STRING;
        ms_isWorkbenchVersion = false;
    }

    protected VersionInfo() {
        // prevent class instantiation; utility class
    }

    /**
     * Checks whether a version is contained in a reference version.
     * 
     * @param referenceVersion the reference version; null accepts any version
     * @param versionToCheck the version to check
     * @return false if versionToCheck is null or not contained in referenceVersion, true otherwise
     */
    public static boolean isVersionValid(String referenceVersion, String versionToCheck) {
        if (versionToCheck == null) {
            return false;
        }

        // This is a substring match, not equality: "1.00 1.01" accepts "1.01" and also "1.0".
        if ((referenceVersion != null) && (referenceVersion.indexOf(versionToCheck) == -1)) {
            return false;
        }
        return true;
    }

    /**
     * Returns the stored Properties itself. Changes made by the caller alter the version
     * information until the next reset.
     */
    public synchronized static Properties getBuildInfo() {
        return ms_buildInfo;
    }

    public synchronized static Properties getMarketingInfo() {
        return ms_marketingInfo;
    }

    /**
     * Any type other than R counts as preview, including the empty type left by reset.
     */
    public static boolean isPreviewVersion() {
        String l_versionType = getVersionTypeShort();
        return !l_versionType.equalsIgnoreCase(RELEASE_TYPE);
    }

    public static String getVersionTypeLong() {
        return appendWorkbenchVersionTo(currentVersionType());
    }

    /**
     * Returns null for types not in the map. Release maps to the empty string.
     */
    private static String currentVersionType() {
        createVersionTypeMapIfNecessary();
        return ms_versionTypes.get(getVersionTypeShort());
    }

    private static String appendWorkbenchVersionTo(String text) {
        if (text == null) {
            return text;
        }

        String l_textToReturn = text;

        if (isWorkbenchVersion()) {
            l_textToReturn += " " + WORKBENCH_LONG_NAME;
        }

        // trim drops the leading space when text is empty, so "" becomes "Workbench".
        return l_textToReturn.trim();
    }

    public static String getVersionTypeForFolder() {
        createForFoldersIgnoredTypesIfNecessary();
        // Preview, Beta and Release all yield "" or "Workbench". Unknown types yield null.
        if (ms_forFolderIgnoredTypes.contains(currentVersionType())) {
            return appendWorkbenchVersionTo(EMPTY_STRING);
        }

        return appendWorkbenchVersionTo(currentVersionType());
    }

    private static synchronized void createForFoldersIgnoredTypesIfNecessary() {
        if (ms_forFolderIgnoredTypes == null) {
            ms_forFolderIgnoredTypes = new HashSet<String>();
            ms_forFolderIgnoredTypes.add(PREVIEW_LONG_NAME);
            ms_forFolderIgnoredTypes.add(BETA_LONG_NAME);
        }
    }

    /**
     * Built lazily under the class lock, so concurrent first calls create only one map.
     */
    private synchronized static void createVersionTypeMapIfNecessary() {
        if (ms_versionTypes == null) {
            ms_versionTypes = new HashMap<String, String>();
            ms_versionTypes.put(ALPHA_TYPE, ALPHA_LONG_NAME);
            ms_versionTypes.put(PREVIEW_TYPE, PREVIEW_LONG_NAME);
            ms_versionTypes.put(BETA_TYPE, BETA_LONG_NAME);
            ms_versionTypes.put(RELEASE_TYPE, EMPTY_STRING);
            ms_versionTypes.put(DEVELOPMENT_TYPE, DEVELOPMENT_LONG_NAME);
            ms_versionTypes.put(TEST_TYPE, TEST_LONG_NAME);
        }
    }

    private static String getVersionTypeShort() {
        if (ms_versionType != null) {
            // A fixed locale keeps the upper-casing independent of the default locale. A lowercase
            // "p" matches "P".
            return ms_versionType.toUpperCase(Locale.ENGLISH);
        }
        else {
            return EMPTY_STRING;
        }
    }

    public static String getMarketingVersion() {
        return (ms_marketingVersion != null) ? ms_marketingVersion : EMPTY_STRING;
    }

    public static String getVersionAsString() {
        if (ms_etVersion == null) {
            return EMPTY_STRING;
        }

        return ms_etVersion.toString();
    }

    /**
     * Returns the version including update version, build number and short version type,
     * i.e. "1.06.4.1234P".
     * 
     * @return : the version in the format "version.update.buildnumberType"
     */
    public static String getVersionAsSemanticVersionString() {
        // Version 1.06, update 4, build 1234 and type P give "1.06.4.1234P". Without BuildNumber
        // the text "null" appears in place of the number.
        return VersionInfo.getVersionIncludingUpdate() + VERSION_SEPERATOR + VersionInfo.getBuildNumber()
                + VersionInfo.getVersionTypeShort();
    }

    public static String getVersionIncludingUpdate() {
        // With an empty update version, as after reset, the result ends in the separator.
        return VersionInfo.getVersionAsString() + VERSION_SEPERATOR + ms_updateVersion;
    }

    public static String getBuildNumber() {
        return getBuildInfo().getProperty(KEY_BUILDINFO_NUMBER);
    }

    public static void setWorkbenchVersionActive(Boolean isWorkbenchVersion) {
        ms_isWorkbenchVersion = isWorkbenchVersion;
    }

    public static Boolean isWorkbenchVersion() {
        return ms_isWorkbenchVersion;
    }

    public static String getBuildTime() {
        return getBuildInfo().getProperty(KEY_BUILDINFO_TIME);
    }

    public static Integer getMajorVersion() {
        return ms_etVersion.getMajorVersion();
    }

    public static Integer getMinorVersion() {
        return ms_etVersion.getMinorVersion();
    }

    public static String getUpdateVersion() {
        return ms_updateVersion;
    }
}
