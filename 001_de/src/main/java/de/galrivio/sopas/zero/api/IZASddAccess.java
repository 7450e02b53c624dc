package de.galrivio.sopas.zero.api;

import de.galrivio.sopas.scl.IDeviceIdent;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

/**
 * Interface providing access to resources stored in a Sensor Description Data (.sdd) file.
 * It will provide a {@link ClassLoader} that can used for all future loading needs. From there
 * some additional resources will be provided.
 * 
 */
public interface IZASddAccess {
	
	/**
	 * Provides an input stream with important resources to bootstrap ZERO.
	 * @return A stream to a <code>UDD</code> to be processed by Zero. Never empty but possibly corrupt.
	 * @throws ZAException When no <code>UDD</code> could be found in the SDD.
	 */
	public InputStream openUdd() throws ZAException;
	
	/**
	 * Provides an input stream with important resources to bootstrap ZERO.	 
	 * @return A stream to an <code>xml</code> description to be processed by a sensor's Rnet. Never empty but
	 * 			possibly corrupt.
	 * @throws ZAException When no encrypted <code>xml</code> could be found in the SDD.
	 */
	public InputStream openEncryptedUdd() throws ZAException;
	
	/**
	 * The resources as a combination of properties and buffered images.
	 * @return A {@link IZAResourceDriver} instance to access the properties of the loaded SDD.
	 * @throws ZAException When no resources could be extracted from the SDD/UDD.
	 */
	public IZAResourceDriver getResources() throws ZAException;
	
	/**
	 * Convenience method providing any kind of content of the SDD. 
	 * @param fileName A name of a file in the SDD, e.g. "UISDD/images/helpicon.png"
	 * @return A stream to the content of the given file. Might be <code>null</code> when no such file
	 * 			could be found.
	 * @throws ZAException When the file could not be read.
	 */
	public InputStream openFile(String fileName) throws ZAException;
	
	/**
	 * Provides all names of device idents currently supported by the SDD.
	 * @return A list of names that can be used to specified different variants. Note
	 * 			that device ident names can be not unique.
	 * @throws ZAException When there is a problem accessing the resource from the SDD.
	 */
	public List<IDeviceIdent> getDeviceIdents() throws ZAException;
	
	/**
	 * Provides all properties described in the current SDD.
	 * @return A map with all available properties described in the current SDD.
	 * @throws ZAException When there is a problem accessing the resources from the SDD.
	 */
	public Map<String,String> getProperties() throws ZAException;
	
	/**
	 * Create a class loader with access to all jars on the classpath as well as the 
	 * JAR's described in the <code>SDD/classpath.txt</code>.
	 * @return The class loader to access artifacts in the SDD.
	 */
	public ClassLoader getClassLoader();
	
	/**
	 * Get the URL of a file in the SDD
	 * @param resourceName A name of a file in the SDD, e.g. "UISDD/images/helpicon.png"
	 * @return URL to resource or null if resource hasn't been found
	 */
	public URL getURL(String resourceName) throws ZAException;
	
	/**
	 * Provides a currently used device ident.
	 * @return A device ident to be guaranteed not null.
	 * @throws ZAException When there is a problem accessing the resource form the SDD.
	 */
	public IDeviceIdent getVariant() throws ZAException;
	
	/**
	 * Provides the version of the package.
	 * @return The version of the package, obtained from the metadata of the UDD.
	 */
	public String getPackageVersion();
	
	
}
