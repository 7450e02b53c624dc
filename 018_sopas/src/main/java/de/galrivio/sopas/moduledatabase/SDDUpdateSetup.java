/*
 * Tells the SDD update which services and places to use. Most of them are looked up on demand: the
 * device database, image repository and help database come from AppContext beans, and the help
 * folder comes from ETFolders. The repository URL is read from the preferences, where the user
 * setting overrides the system one. A malformed URL is raised as RepositoryNotFoundException,
 * which CachedSDDUpdate logs before returning an empty device list.
 */
package de.galrivio.sopas.moduledatabase;

import de.galrivio.sopas.context.AppContext;
import de.galrivio.sopas.framework.VersionInfo;
import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.help.IHelpDatabase;
import de.galrivio.sopas.framework.sdd.update.ISDDUpdateSetup;
import de.galrivio.sopas.framework.sdd.update.RepositoryNotFoundException;
import de.galrivio.sopas.framework.sdd.update.repository.DeviceImageRepository;
import de.galrivio.sopas.preferences.ETPrefs;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

public class SDDUpdateSetup implements ISDDUpdateSetup {

    @Override
    public IDeviceDatabase getDeviceDatabase() {
        // The bean is looked up in AppContext on every call, not cached.
        return (IDeviceDatabase) AppContext.getBean("DeviceDatabase");
    }

    @Override
    public URL getRepositoryURL() throws RepositoryNotFoundException {
        // Repository URL can be a user setting; otherwise the system setting is used
        String l_strRepositoryURL = ETPrefs.getUserSetting("UpdateSDD/RepositoryURL");

        // An empty user setting counts the same as a missing one, so the system setting is used.
        if (l_strRepositoryURL == null || l_strRepositoryURL.isEmpty()) {
            l_strRepositoryURL = ETPrefs.getSystemSetting("UpdateSDD/RepositoryURL");
        }

        URL l_repositoryURL = null;
        try {
            l_repositoryURL = new URL(l_strRepositoryURL);
        } catch (MalformedURLException e) {
            // Wrapping the error lets callers treat a badly formed setting the same way as a
            // repository that cannot be found.
            throw new RepositoryNotFoundException(e);
        }

        return l_repositoryURL;
    }

    @Override
    public String getBuildInfoVersion() {
        // Returns only BuildVersion, without the build number that DeviceDatabaseSetup.getVersion
        // adds.
        return (String) VersionInfo.getBuildInfo().get("BuildVersion");
    }

    @Override
    public File getHelpFolder() {
        return ETFolders.getAllUsersHelpFolder();
    }

    @Override
    public DeviceImageRepository<?> getDeviceImageRepository() {
        return (DeviceImageRepository<?>) AppContext.getBean("DeviceImageRepository");
    }

    @Override
    public IHelpDatabase getHelpDatabase() {
        return AppContext.getBean("HelpDatabase", IHelpDatabase.class);
    }
}
