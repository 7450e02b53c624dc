/*
 * Reads Package.xml from the root of a URLClassLoader, parses it with external entities switched
 * off, and keeps the Version attribute of JarDescription and the list of Device elements. A device
 * is chosen by matching the Name attribute of its Ident/DeviceInfo element against an ident's
 * name; without an explicit variant, the first device in the document is used. Properties, the
 * resource driver and the device ident list are built on first request and then cached in fields,
 * so later calls reuse them. The UDD and other files are located with findResource, which searches
 * only the loader's own URLs, not its parents.
 */
package de.galrivio.sopas.zero.apiimpl;

import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.zero.api.IZAResourceDriver;
import de.galrivio.sopas.zero.api.IZASddAccess;
import de.galrivio.sopas.zero.api.ZAException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class stands for the access to the content of the SDD file.
 * 
 */
public final class ZASddAccess implements IZASddAccess
{
  private static final Logger LOG = Logger.getLogger(ZASddAccess.class.getName());


  private final URLClassLoader m_loader;
  private final Document m_packageXml;
  private final String m_packageXmlVersion;
  private final NodeList m_devices;
  private final IDeviceIdent m_variant;
  /**
   * Built lazily from the device of the first request and reused afterwards; the same holds for
   * the two fields below.
   */
  private Map<String, String> m_properties;
  private ZAResourceDriver m_resources;
  private List<IDeviceIdent> m_deviceIdents;


  /**
   * This constructor creates a new instance.
   *
   * @param[in] sdd URL to an SDD file.
   * @throws ZAException
   */
  public ZASddAccess(final URL sdd) throws ZAException
  {
    // The SDD URL becomes the only search path of a new loader, so Package.xml and every other
    // file is resolved relative to it.
    this(new URLClassLoader(new URL[] { sdd }));
  }


  /**
   * This constructor creates a new instance.
   *
   * @param[in] classLoader URLClassLoader with open SDD path.
   * @throws ZAException
   */
  public ZASddAccess(final URLClassLoader classLoader) throws ZAException
  {
    m_loader = classLoader;
    m_variant = null;

    try
    {
      m_packageXml = readPackageXml();
      final XPath l_xpath = XPathFactory.newInstance().newXPath();
      // Takes the first JarDescription node; a missing root or Version attribute raises an
      // exception that the catch below turns into a ZAException.
      m_packageXmlVersion = ((NodeList)l_xpath.evaluate("/JarDescription", m_packageXml, XPathConstants.NODESET)).item(0).getAttributes().getNamedItem("Version").getNodeValue();
      m_devices = (NodeList)l_xpath.evaluate("/JarDescription/Device", m_packageXml, XPathConstants.NODESET);
    }
    catch (Exception e)
    {
      throw new ZAException("Error reading SDD.", e);
    }
  }


  /**
   * This constructor creates a new instance.
   *
   * @param[in] classLoader URLClassLoader with open SDD path.
   * @param[in] variant IDeviceIdent contains the name of the device
   * @throws ZAException
   */
  public ZASddAccess(final URLClassLoader classLoader, final IDeviceIdent variant) throws ZAException
  {
    m_loader = classLoader;
    m_variant = variant;
    Node l_device = null;

    try
    {
      m_packageXml = readPackageXml();
      final XPath l_xpath = XPathFactory.newInstance().newXPath();
      m_packageXmlVersion = ((NodeList)l_xpath.evaluate("/JarDescription", m_packageXml, XPathConstants.NODESET)).item(0).getAttributes().getNamedItem("Version").getNodeValue();
      m_devices = (NodeList)l_xpath.evaluate("/JarDescription/Device", m_packageXml, XPathConstants.NODESET);
      // The variant must name a Device in Package.xml; a null result is rejected after the try
      // block so that it gets its own message.
      l_device = internalGetDevice(m_variant);
    }
    catch (Exception e)
    {
      throw new ZAException("Error reading SDD.", e);
    }

    if (l_device == null) throw new ZAException("Variant is not avaliable.");
  }


  // INTERNAL METHODS

  private Map<String, String> internalGetProperties(final IDeviceIdent ident) throws XPathExpressionException
  {
    // The device is looked up on every call, but once the map exists its content is not rebuilt.
    final Node l_device = internalGetDevice(ident);

    if (m_properties == null)
    {
      m_properties = new HashMap<String, String>();

      final XPath l_xpath = XPathFactory.newInstance().newXPath();

      final NodeList l_props = (NodeList)l_xpath.evaluate("Properties/Prop", l_device, XPathConstants.NODESET);
      for (int i = 0; i < l_props.getLength(); i++)
      {
        final NamedNodeMap l_atts = l_props.item(i).getAttributes();
        // Each Properties/Prop element maps its Ident attribute to its Value attribute; with two
        // Props of Ident "a", the later Value replaces the earlier one.
        m_properties.put(l_atts.getNamedItem("Ident").getNodeValue(), l_atts.getNamedItem("Value").getNodeValue());
      }
    }

    return m_properties;
  }

  private Document readPackageXml() throws SAXException, IOException, ParserConfigurationException, ZAException
  {
    // Package.xml must sit at the root of the loader's URLs; the finally block closes the stream
    // even when parsing fails.
    final InputStream l_is = openFile("Package.xml");
    try
    {
      final DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
      // no resolution of external entities
      l_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      l_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      return l_factory.newDocumentBuilder().parse(l_is);
    }
    finally
    {
      Safely.close(l_is);
    }
  }


  // IZASddAccess interface

  @Override
  public String getPackageVersion()
  {
    return m_packageXmlVersion;
  }

  @Override
  public IDeviceIdent getVariant() throws ZAException
  {
    // Without a variant the first device ident is returned; an SDD with no Device elements makes
    // get(0) throw IndexOutOfBoundsException.
    return (m_variant != null) ? m_variant : getDeviceIdents().get(0);
  }

  @Override
  public InputStream openEncryptedUdd() throws ZAException
  {
    return openEncryptedUdd(getVariant());
  }

  private InputStream openEncryptedUdd(final IDeviceIdent ident) throws ZAException
  {
    final InputStream l_is = openUdd(ident);
    try
    {
      // On success the caller owns the returned stream and must close it.
      return Crypt.createDecryptingInputStream(l_is);
    }
    catch (Exception e)
    {
      // The raw stream is closed here because no caller receives it when the decrypting wrapper
      // cannot be built.
      Safely.close(l_is);
      throw new ZAException("Error opening UDD.", e);
    }
  }

  @Override
  public InputStream openUdd() throws ZAException
  {
    return openUdd(getVariant());
  }

  private InputStream openUdd(final IDeviceIdent ident) throws ZAException
  {
    try
    {
      // The device property "sUDD.xml" holds the path of the UDD file; any failure in the lookup
      // or in opening is wrapped as a ZAException.
      return openFile(internalGetProperties(ident).get("sUDD.xml"));
    }
    catch (Exception e)
    {
      throw new ZAException("Error opening UDD.", e);
    }
  }

  @Override
  public InputStream openFile(final String path) throws ZAException
  {
    final URL l_resource = getURL(path);

    try
    {
      final URLConnection l_connection = l_resource.openConnection();
      // Caching is switched off, so each call opens a fresh connection instead of reusing a shared
      // cached one, which matters for jar: URLs.
      l_connection.setUseCaches(false);

      return l_connection.getInputStream();
    }
    catch (final IOException e)
    {
      throw new ZAException("Error opening file " + path);
    }
  }

  @Override
  public URL getURL(final String path) throws ZAException
  {
    // findResource does not delegate to a parent loader, so only files inside the SDD path are
    // found.
    final URL l_resource = m_loader.findResource(path);
    if (l_resource == null)
    {
      throw new ZAException("The requested resources doesn't exist " + path);
    }
    return l_resource;
  }

  private Node internalGetDevice(final IDeviceIdent ident) throws XPathExpressionException
  {
    final XPath l_xpath = XPathFactory.newInstance().newXPath();

    for (int i = 0; i < m_devices.getLength(); i++)
    {
      Element l_deviceInfo;
      try
      {
        l_deviceInfo = (Element)l_xpath.evaluate("Ident/DeviceInfo", m_devices.item(i), XPathConstants.NODE);
      }
      catch (XPathExpressionException e)
      {
        throw e;
      }

      // Only the Name attribute is compared; the Version is ignored and the first matching Device
      // is returned.
      if (l_deviceInfo.getAttribute("Name").equals(ident.getName())) return m_devices.item(i);
    }

    return null;
  }

  private IZAResourceDriver internalGetResources(final IDeviceIdent ident) throws XPathExpressionException
  {
    // The driver is filled once; every Resources element under the device contributes bundles in
    // document order, and earlier bundles win on duplicate keys inside the driver.
    if (m_resources == null)
    {
      final Node l_device = internalGetDevice(ident);
      m_resources = new ZAResourceDriver(m_loader);

      final NodeList l_resourcesList = ((Element)l_device).getElementsByTagName("Resources");
      for (int i = 0; i < l_resourcesList.getLength(); i++)
      {
        final Element l_resources = (Element)l_resourcesList.item(i);
        // PackageName is turned into a path by the driver; e.g. "a.b" with BundleName "Texts"
        // yields the bundle path "a/b/Texts".
        final String l_package = l_resources.getAttributes().getNamedItem("PackageName").getNodeValue();

        for (Node r = l_resources.getFirstChild(); r != null; r = r.getNextSibling())
        {
          // Text and comment children have null attributes, but their node names match none of the
          // branches below, so the map is never read for them.
          final NamedNodeMap l_atts = r.getAttributes();

          if ("TextResource".equals(r.getNodeName()))
          {
            final String l_bundle = l_atts.getNamedItem("BundleName").getNodeValue();
            m_resources.addTextBundle(l_package, l_bundle);
          }
          else if ("PropertyBeanResource".equals(r.getNodeName()))
          {
            final String l_bundle = l_atts.getNamedItem("BundleName").getNodeValue();
            m_resources.addBeanResourcesBundle(l_package, l_bundle);

            final Node l_aliasItem = l_atts.getNamedItem("AliasBundle");
            // AliasBundle is optional; the alias bundle is added only when the attribute is
            // present.
            final String l_aliasBundle = l_aliasItem != null ? l_aliasItem.getNodeValue() : null;
            if (null != l_aliasBundle)
            {
              m_resources.addBeanAliasBundle(l_package, l_aliasBundle);
            }
          }
          else if ("ImageResource".equals(r.getNodeName()))
          {
            final String l_bundle = l_atts.getNamedItem("BundleName").getNodeValue();
            final String l_relPath = l_atts.getNamedItem("ImagePath").getNodeValue();
            m_resources.addImageBundle(l_package, l_bundle, l_relPath);
          }
          else if ("XmlArgumentsResource".equals(r.getNodeName()))
          {
            try
            {
              // The package name is joined with '/' unchanged, so "a/b" and XML "args.xml" give
              // the file path "a/b/args.xml".
              final String l_xmlArgumentsFile = l_package + '/' + l_atts.getNamedItem("XML").getNodeValue();
              final InputStream l_stream = openFile(l_xmlArgumentsFile);

              // The class name is built with '/' here and converted to dots when loaded, e.g.
              // "a/b" and "ArgMap" load class "a.b.ArgMap".
              final String l_className = l_package + '/' + l_atts.getNamedItem("Class").getNodeValue();
              final Map<String, Object> l_genRefArguments = createGeneratedArgumentsMap(l_className);

              // The bean manager receives the driver itself, and initBeanManager stores it and
              // reads the argument list from the stream.
              final BeanManager l_bm = new BeanManager(m_resources, m_loader, l_genRefArguments);
              m_resources.initBeanManager(l_bm, l_stream);
              l_stream.close();
            }
            catch (Exception e)
            {
              // A failure is only logged, so the text, bean and image bundles already added stay
              // usable.
              LOG.log(Level.SEVERE, "Failed to create bean resources", e);
            }
          }
        }
      }
    }

    return m_resources;
  }


  @Override
  public IZAResourceDriver getResources() throws ZAException
  {
    return getResources(getVariant());
  }

  private IZAResourceDriver getResources(final IDeviceIdent ident) throws ZAException
  {
    try
    {
      return internalGetResources(ident);
    }
    catch (Exception e)
    {
      throw new ZAException("Error reading resources.", e);
    }
  }

  @Override
  public List<IDeviceIdent> getDeviceIdents() throws ZAException
  {
    // Built once with one ident per Device element in document order; missing Name or Version
    // attributes become empty strings, as DOM getAttribute returns "" for absent attributes.
    if (m_deviceIdents == null)
    {
      m_deviceIdents = new ArrayList<IDeviceIdent>();

      final XPath l_xpath = XPathFactory.newInstance().newXPath();
      for (int i = 0; i < m_devices.getLength(); i++)
      {
        Element l_deviceInfo;
        try
        {
          l_deviceInfo = (Element)l_xpath.evaluate("Ident/DeviceInfo", m_devices.item(i), XPathConstants.NODE);
        }
        catch (XPathExpressionException e)
        {
          throw new ZAException("Error reading device ident(s).", e);
        }

        final DeviceIdent l_ident = new DeviceIdent(l_deviceInfo.getAttribute("Name"), l_deviceInfo.getAttribute("Version"));
        m_deviceIdents.add(l_ident);
      }
    }

    return m_deviceIdents;
  }

  @Override
  public Map<String, String> getProperties() throws ZAException
  {
    return getProperties(getVariant());
  }

  private Map<String, String> getProperties(final IDeviceIdent ident) throws ZAException
  {
    try
    {
      return internalGetProperties(ident);
    }
    catch (final XPathExpressionException e)
    {
      throw new ZAException("Error reading properties.", e);
    }
  }


  @Override
  public ClassLoader getClassLoader()
  {
    // The same loader that resolves all SDD files, so classes and resources from the SDD can be
    // loaded with it.
    return m_loader;
  }


  // INTERNAL METHODS FOR ARGUMENTS MAP

  /**
   * This method loads and instantiates the generated arguments map class.
   *
   * @param genRefMapClassName Name of the class which includes the argument map to load
   * @return An instance of the arguments map class, or null if 'genRefMapClassName' is null or if the class can't be found
   */
  private Map<String, Object> createGeneratedArgumentsMap(final String genRefMapClassName)
  {
    Map<String, Object> l_argMap = null;

    if (genRefMapClassName == null)
    {
      LOG.log(Level.SEVERE, "No class to load.");
    }
    else
    {
      try
      {
        // The name arrives with '/' separators and must use dots for loadClass.
        final Class<?> l_class = m_loader.loadClass(genRefMapClassName.replace('/', '.'));
        // The class needs an accessible no-argument constructor; the unchecked cast does not
        // verify the map's key and value types.
        l_argMap = (Map<String, Object>) l_class.newInstance();
      }
      catch(final ClassNotFoundException e)
      {
        // A missing class is treated as optional and yields a null map, while any other failure
        // aborts with a MissingResourceException.
        LOG.log(Level.INFO, "No ArgumentsMap class found.");
      }
      catch(final Exception e)
      {
        LOG.log(Level.SEVERE, "Error loading class:", e);
        throw new MissingResourceException(e.getMessage(), genRefMapClassName, null);
      }
    }

    return l_argMap;
  }
}
