/*
 * Supplies the help database's locations: the user application data folder as the working
 * directory, the all-users help folder for help files, and the default mapping XML found next to
 * this class as a resource.
 */
package de.galrivio.sopas.moduledatabase;

import de.galrivio.sopas.framework.common.util.ETFolders;
import de.galrivio.sopas.framework.sdd.help.IHelpDatabaseSetup;

import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

public class HelpDatabaseSetup implements IHelpDatabaseSetup {

    @Override
    public Path getWorkingDirectory() {
        return ETFolders.getUserAppDataFolder().toPath();
    }

    @Override
    public Path getHelpFilesLocation() {
        return Paths.get(ETFolders.getAllUsersHelpFolder().toString());
    }

    @Override
    public URL getDefaultDeviceHelpMapping() {
        return HelpDatabaseSetup.class.getResource("DefaultDeviceHelpMapping.xml");
    }

}
