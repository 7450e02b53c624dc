/*
 * Sets up the device database's folders, version and property rules once, when the object is
 * built. The constructor gets its folders from ETFolders and creates any that are missing. It
 * joins the build version and build number into one version string and fixes the order of the
 * search folders. The getters then hand back the stored values, except getETVersion, which reads
 * VersionInfo on every call. Progress events go straight to the EventBus, and device properties
 * are checked against the static whitelist.
 */
package de.galrivio.sopas.moduledatabase;

import de.galrivio.sopas.eventbus.EventBus;
import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.sdd.database.DeviceDatabaseEvents;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabaseSetup;
import de.galrivio.sopas.preferences.ETPrefs;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implementation of the {@link IDeviceDatabaseSetup} interface.
 *
 */
public final class DeviceDatabaseSetup implements IDeviceDatabaseSetup {
    private static final Logger LOG = Logger.getLogger(DeviceDatabaseSetup.class.getName());

    /** Definition of WhiteList property of selected device for {@link DeviceDatabaseSetup}.
     * Please add your properties as constants to this hash set.
     */
    private static final Set<String> DEVICE_PROPERTIES_WHITELIST =
            new HashSet<>(Arrays.asList(new String[]{"DisableDescriptionCache"}));


    /** Name of sub-folder within System's application data folder for storing data */
    private static final String DEVICE_DATABASE_FOLDER = "database";

    // Module member
    /**
     * List of directories which are searched by FileDeviceDatabase
     */
    private List<File> m_searchPaths;

    /**
     * Directory which is used by the FileDeviceDatabase to install new devices. The file location
     * is determined by ETFolders.
     */
    private File m_allUsersSddPath;
    /**
     * All-users soft sensor folder; the constructor creates it if it is missing, just like the
     * install folder.
     */
    private File m_allUsersSoftSensorPath;

    /**
     * The "database" subfolder inside the user's application data folder.
     */
    private File m_databasePath;

    /**
     * SopaSET version
     */
    private String m_version;

    public DeviceDatabaseSetup() {
        File l_dataFolder = ETFolders.getUserAppDataFolder();
        File l_allUsersSddPath = ETFolders.getAllUsersDevicesFolder();

        // mkdirs also creates missing parent folders; if it fails, the failure is only logged at
        // SEVERE, construction goes on and the path is stored anyway.
        if (!l_allUsersSddPath.exists()) {
            if (l_allUsersSddPath.mkdirs()) {
                LOG.log(Level.FINE, new StringBuilder("Created directory ").append(l_allUsersSddPath.getAbsolutePath()).toString());
            } else {
                LOG.log(Level.SEVERE, new StringBuilder("Error creating directory ").append(l_allUsersSddPath.getAbsolutePath()).toString());
            }
        }

        File l_allUsersSoftSensorPath = ETFolders.getAllUsersSoftSensorFolder();

        if (!l_allUsersSoftSensorPath.exists()) {
            if (l_allUsersSoftSensorPath.mkdirs()) {
                LOG.log(Level.FINE, new StringBuilder("Created directory ").append(l_allUsersSoftSensorPath.getAbsolutePath()).toString());
            } else {
                LOG.log(Level.SEVERE, new StringBuilder("Error creating directory ").append(l_allUsersSoftSensorPath.getAbsolutePath()).toString());
            }
        }

        // The system folder is the program folder joined with the relative path from the
        // "Path/DeviceObjects" system setting; unlike the other folders it is never created here.
        File l_systemSddPath = new File(ETFolders.getProgramFolder(), ETPrefs.getSystemSetting("Path/DeviceObjects"));
        File l_databasePath = new File(l_dataFolder, DEVICE_DATABASE_FOLDER);

        // Unlike the folders above, this uses mkdir, which only works if the user application data
        // folder already exists.
        if (!l_databasePath.exists()) {
            if (l_databasePath.mkdir()) {
                LOG.log(Level.FINE, new StringBuilder("Created directory ").append(l_databasePath.getAbsolutePath()).toString());
            } else {
                LOG.log(Level.SEVERE, new StringBuilder("Error creating directory ").append(l_databasePath.getAbsolutePath()).toString());
            }
        }

        Properties l_versionProperties = VersionInfo.getBuildInfo();

        // For example, BuildVersion "4.2" and BuildNumber "17" give "4.2.17"; a missing property
        // is appended as the text "null", while missing build info as a whole gives an empty
        // string.
        if (l_versionProperties != null) {
            String l_strVersion = new StringBuilder(String.valueOf(l_versionProperties.getProperty("BuildVersion"))).append(".").append(l_versionProperties.getProperty("BuildNumber"))
                .toString();
            m_version = l_strVersion;
        } else {
            m_version = "";
        }

        // The list order is fixed: the all-users install folder, then the system folder, then the
        // extension folder, which is added only when the system property is set.
        List<File> l_searchPaths = new ArrayList<>();
        l_searchPaths.add(l_allUsersSddPath);
        l_searchPaths.add(l_systemSddPath);

        String l_extPath = System.getProperty("de.galrivio.sopas.moduledatabase.DeviceDatabase.extPath");
        if (l_extPath != null) {
            l_searchPaths.add(new File(l_extPath));
        }

        m_searchPaths = l_searchPaths;
        m_allUsersSddPath = l_allUsersSddPath;
        m_allUsersSoftSensorPath = l_allUsersSoftSensorPath;
        m_databasePath = l_databasePath;
    }

    @Override
    public List<File> getSearchDirs() {
        // Every call returns the same list instance that the constructor built.
        return m_searchPaths;
    }

    @Override
    public File getInstallDir() {
        return m_allUsersSddPath;
    }

    @Override
    public File getSoftSensorDir() {
        return m_allUsersSoftSensorPath;
    }

    @Override
    public void progress(DeviceDatabaseEvents.IDatabaseEvent event) {
        // The event is posted to the EventBus, so its subscribers receive database progress.
        EventBus.post(event);
    }

    @Override
    public File getDatabasePath() {
        return m_databasePath;
    }

    @Override
    public String getVersion() {
        return m_version;
    }

    @Override
    public String getETVersion() {
        // Read from VersionInfo on each call, while getVersion returns the value cached at
        // construction.
        return VersionInfo.getVersionIncludingUpdate();
    }

    @Override
    public Predicate<String> getDevicePropertyFilter() {
        // The match is exact and case-sensitive: "DisableDescriptionCache" passes, but
        // "disabledescriptioncache" and null do not.
        return property -> property != null && DEVICE_PROPERTIES_WHITELIST.contains(property);
    }

    @Override
    public Set<String> getDevicePropertyWhiteList() {
        // Return an immutable view so callers cannot change the whitelist
        return Collections.unmodifiableSet(DEVICE_PROPERTIES_WHITELIST);
    }
}
