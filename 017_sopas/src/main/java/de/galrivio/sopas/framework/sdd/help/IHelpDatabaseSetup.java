package de.galrivio.sopas.framework.sdd.help;

import java.net.URL;
import java.nio.file.Path;

/**
 * Instances of this interface are providing the location of different std folders.
 */
public interface IHelpDatabaseSetup {

    /**
     * @return folder where the app or tool stores it work relevant files.
     */
    Path getWorkingDirectory();

    /**
     * @return folder where the help folder is located on the local machine
     */
    Path getHelpFilesLocation();

    /**
     * Returns the default mapping file for the device - help mapping as initial content.
     * 
     * @return url of the default device - help mapping xml.
     */
    URL getDefaultDeviceHelpMapping();
}
