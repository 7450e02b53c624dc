package de.galrivio.sopas.scl;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.w3c.dom.DOMException;

/**
 * Parses device descriptions from SDD or CID resources. The filtering and class-loader overloads
 * that are not abstract fall back to the simpler abstract forms.
 */
public abstract class DescriptionParser
{

  public abstract List<IDeviceDescription> parseFromSDD(URL sdd)	throws IOException;

  public abstract List<IDeviceDescription> parseFromCID(URL cid, boolean isEncrypted) throws IOException;
  
  
  
  /** Parses the SDD using a filter. By default the filter is ignored.
   * 
   * @param sdd
   * @param descriptionFilter
   * @return
   * @throws IOException
   */
  public List<IDeviceDescription> parseFromSDD(URL sdd, DeviceDescriptionFilter descriptionFilter) throws IOException
  {
    // The filter is dropped here, so every description in the SDD is returned unless a subclass
    // overrides this.
    return parseFromSDD(sdd);
  }
  
  
  /** Parses the SDD using a filter.
   * 
   * @param sdd is the sdd to parse
   * @param sddClassLoader the {@link ClassLoader} to use
   * @param dbDeviceDescriptions
   * @return
   * @throws IOException
   */
  public abstract List<IDeviceDescription> parseFromSDD(URL sdd, ClassLoader sddClassLoader, DeviceDescriptionFilter dbDeviceDescriptions) throws IOException;
  
  
  /**
   * Create the descriptions from SDD
   * @param sdd is the sdd to parse
   * @param descriptionClassLoader the {@link ClassLoader} to use
   * @return the created descriptions
   * @throws IOException
   */
  public abstract List<IDeviceDescription> parseFromSDD(URL sdd, ClassLoader descriptionClassLoader) throws IOException;
  
  
  /** Parses the CID. By default only the CID and the encryption flag are used.
   * @param cid The CID file.
   * @param isEncrypted Indicates whether or not the file is encrypted.
   * @param conditionXml An URL that is pointing the condition xml used by the CID
   * @param conditionClassLoader
   * @param descriptionFilter
   * @return
   * @throws IOException
   */
  public List<IDeviceDescription> parseFromCID(URL cid, boolean isEncrypted, URL conditionXml, ClassLoader conditionClassLoader, DeviceDescriptionFilter descriptionFilter) throws IOException
  {
    // The condition XML, class loader and filter are all ignored here. Only cid and isEncrypted
    // reach the two-argument form.
    return parseFromCID(cid, isEncrypted);
  }
  
  
  /**
   * Get a file of the sdd.
   * @param resourceUrl The resource to get
   * @return The content of the file.
   */
  public abstract InputStream getFileFromSDD(URL resourceUrl);
  
  
  /**
   * Get property from given SDD
   * @param nodeName The property to retrieve
   * @return The property if it was found, null otherwise
   * @throws MalformedURLException
   * @throws DOMException
   * @throws IOException
   */
  public abstract String getFilePathFromSDD(URL packageXmlUrl, String nodeName) throws MalformedURLException, DOMException, IOException;
}
