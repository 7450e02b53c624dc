/*
 * Base for providers that build device descriptions through a DescriptionParser and then resolve
 * extra files for a device. Each create method first checks that a parser is set and then records
 * the class loader that later file lookups use. Finally it hands the parsing to the parser. The
 * plain SDD, filtered SDD and two-argument CID variants build a fresh URLClassLoader over the
 * given URL, while the variants that take a class loader store the caller's one. File lookups go
 * through getClassLoader. Unless a subclass assigns m_sddClassLoader or overrides getClassLoader,
 * a create method must run before any lookup, since the loader is null until then.
 */
package de.galrivio.sopas.scl;

import de.galrivio.sopas.udd.jaxb.adapter.et.JaxbDescriptionParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.List;

import org.w3c.dom.DOMException;

/**
 * Base class of provider classes that keep the device description of 
 * the underlying protocol and have code to access it.
 */

public abstract class DescriptionProvider
{
  /**
   * File name that getMiscFileByPackageXmlProperty searches for through the device's class loader.
   */
  private static final String PACKAGE_XML = "Package.xml";
  
  
  /**
   * Null only if a subclass passes null to the one-argument constructor; validateParser then makes
   * every create method throw IllegalStateException.
   */
  private final DescriptionParser m_descriptionParser;
  /**
   * Overwritten by each create call, so the most recent call decides which loader file lookups
   * use.
   */
  protected ClassLoader m_sddClassLoader;
  
  
  // *********************************************
  public DescriptionProvider()
  {
    // Without an explicit parser, the JAXB-based parser is used.
    this(new JaxbDescriptionParser());
  }
  
  
  // *********************************************
  public DescriptionProvider(DescriptionParser parser)
  {
    m_descriptionParser = parser;
  }
  

  // *********************************************
  /** Returns the description of the given device as read by the given reader.
   * @return the description.
   * @throws IOException
   * */
  public abstract IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader resource) throws IOException;


  // *********************************************
  protected final List<IDeviceDescription> createFromSDD(URL sdd) throws IOException
  {
    validateParser();
    m_sddClassLoader = new URLClassLoader(new URL[] { sdd });
    return m_descriptionParser.parseFromSDD(sdd);
  }
  
  
  // *********************************************
  protected final List<IDeviceDescription> createFromSDD(URL sdd, DeviceDescriptionFilter descriptionFilter) throws IOException
  {
    validateParser();
    m_sddClassLoader = new URLClassLoader(new URL[] { sdd });
    return m_descriptionParser.parseFromSDD(sdd, descriptionFilter);
  }
  
  
  // *********************************************
  protected final List<IDeviceDescription> createFromCID(URL cid, boolean isEncrypted) throws IOException
  {
    validateParser();
    m_sddClassLoader = new URLClassLoader(new URL[] { cid });
    return m_descriptionParser.parseFromCID(cid, isEncrypted);
  }
  
  
  // *********************************************
  protected final List<IDeviceDescription> createFromCID(URL cid, boolean isEncrypted, URL conditionXml, 
                                                         ClassLoader conditionClassLoader, DeviceDescriptionFilter descriptionFilter) throws IOException
  {
    validateParser();
    // The caller's loader is stored rather than a new one over the CID URL, so later file lookups
    // see only what that loader can reach.
    m_sddClassLoader = conditionClassLoader;
    return m_descriptionParser.parseFromCID(cid, isEncrypted, conditionXml, conditionClassLoader, descriptionFilter);
  }
  
  
  // *********************************************
  protected final List<IDeviceDescription> createFromSDD(URL sdd, ClassLoader conditionClassLoader, DeviceDescriptionFilter descriptionFilter) throws IOException
  {
    validateParser();
    m_sddClassLoader = conditionClassLoader;
    return m_descriptionParser.parseFromSDD(sdd, conditionClassLoader, descriptionFilter);
  }
  
  
  // *********************************************
  private void validateParser()
  {
    if ( null == m_descriptionParser )
    {
      throw new IllegalStateException("Creator methods are not available. " +
      		"Reason: No DescriptionParser has been set to DescriptionProvider.");
    }
  }
  

  // *****************************************************************************
  final void verifyDescriptionResourceNotNull(Object descriptionResource)
  {
    // Turns a null description resource into an IllegalArgumentException whose message points to
    // an inaccessible URL or File.
    if (descriptionResource == null)
    {
      throw new IllegalArgumentException(
          "Can't create DescriptionProvider due to a null argument. "
              + "Possible reason: Device description resource (URL or File) not accessible.");
    }
  }

  
  // *****************************************************************************
  protected InputStream getMiscFile(List<Integer> hubAddress, String relativePath)
  {
    // The relative path is resolved by the hub's class loader; if it is not found, the parser's
    // getFileFromSDD receives a null URL.
    URL l_resource = getClassLoader(hubAddress).getResource(relativePath);
    
    return m_descriptionParser.getFileFromSDD(l_resource);
  }
  
  
  // *****************************************************************************
  protected InputStream getMiscFileByPackageXmlProperty(List<Integer> hubAddress, String propertyName) throws MalformedURLException, DOMException, IOException
  {
    ClassLoader l_classLoader = getClassLoader(hubAddress);
    
    URL l_resource = null;
    // For a URLClassLoader, findResource searches only its own URLs and not its parent, so
    // Package.xml from the description itself wins; other loaders, or a miss, fall back to
    // getResource.
    if (l_classLoader instanceof URLClassLoader)
    {
      l_resource = ((URLClassLoader)l_classLoader).findResource(PACKAGE_XML);
    }
    
    if (l_resource == null)
    {
      l_resource = l_classLoader.getResource(PACKAGE_XML);
    }
    // The parser maps the property name to a path inside the package; a null path makes the method
    // return null rather than throw.
    String l_path = m_descriptionParser.getFilePathFromSDD(l_resource, propertyName);
    return l_path == null ? null : getClassLoader(hubAddress).getResourceAsStream(l_path);
  }


  /** Returns the classloader for the device at the given hub address.
   * @return the classloader.
   */  
  public ClassLoader getClassLoader(List<Integer> hubAddress)
  {
    // By default the hub address is ignored, so every device shares one loader; this is null until
    // a create method runs or a subclass sets the field.
    return m_sddClassLoader;
  }
}
