package de.galrivio.sopas.framework.system.api;

import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.zero.api.ZAException;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;

/**
 * User access to files stored within an SSD package.
 */
public interface ISSDAccess {

    /**
     * Version of the plug-in contents.
     */
    String getPackageVersion();

    /**
     * Get the product identifiers.
     * @see Ident
     */
    Ident getIdent() throws ZAException;
    
    /**
     * Get a stream for reading the requested file from the plug-in.
     * @param path - relative path to the file in the plug-in.
     */
    InputStream openFile(String path) throws ZAException;
    
    /**
     * Gets an URL pointing to a resource within the SSD.
     * @param path - relative path to the file in the plug-in.
     */
    URL getURL(String path) throws ZAException;
    
    /**
     * Gets a map containing the device properties.
     */
    Map<String, String> getProperties() throws ZAException;
    
    /**
     * Gets the classloader of the SSD.
     * @return the classloader.
     */
    ClassLoader getClassLoader();
}
