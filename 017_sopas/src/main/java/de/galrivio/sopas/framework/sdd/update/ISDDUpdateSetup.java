/*
 * Supplies what an SDD update needs: the device and help databases, the image repository, the help
 * folder, a build-info version string, and the repository URL, whose lookup may fail.
 */
package de.galrivio.sopas.framework.sdd.update;

import de.galrivio.sopas.framework.sdd.database.IDeviceDatabase;
import de.galrivio.sopas.framework.sdd.help.IHelpDatabase;
import de.galrivio.sopas.framework.sdd.update.repository.DeviceImageRepository;

import java.io.File;
import java.net.URL;

public interface ISDDUpdateSetup
{
    IDeviceDatabase getDeviceDatabase();
    URL getRepositoryURL() throws RepositoryNotFoundException;
    String getBuildInfoVersion();
    File getHelpFolder();
    DeviceImageRepository<?> getDeviceImageRepository();
    IHelpDatabase getHelpDatabase();
}
