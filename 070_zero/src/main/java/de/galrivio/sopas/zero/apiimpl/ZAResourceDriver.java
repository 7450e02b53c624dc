package de.galrivio.sopas.zero.apiimpl;

import de.galrivio.sopas.zero.api.IZABean;
import de.galrivio.sopas.zero.api.IZABeanConfiguration;
import de.galrivio.sopas.zero.api.IZAResourceDriver;
import de.galrivio.sopas.zero.api.ZAException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * This class stands for the driver which handles resources.
 *
 */
public class ZAResourceDriver implements IZAResourceDriver
{
  /**
   * Text, image, bean and alias lookups all go through FallbackResourceBundle, so a missing bundle
   * only narrows the lookups and never stops the driver from being built.
   */
  private static final Logger LOG = Logger.getLogger(ZAResourceDriver.class.getName());

  private final ClassLoader m_loader;
  private final FallbackResourceBundle m_textResources;
  private final FallbackResourceBundle m_beanResources;
  private final FallbackResourceBundle m_aliasResources;
  private final FallbackResourceBundle m_imageResources;
  private final FallbackResourceBundle m_fileResources;
  private BeanManager m_bm;


  /**
   * Constructor.
   *
   * @param[in] loader The class loader.
   */
  public ZAResourceDriver(final ClassLoader loader)
  {
    m_loader = loader;
    m_textResources = new FallbackResourceBundle();
    m_imageResources = new FallbackResourceBundle();
    m_beanResources = new FallbackResourceBundle();
    m_aliasResources = new FallbackResourceBundle();
    m_fileResources = new FallbackResourceBundle();
  }

  /**
   * This method adds a string resource bundle.<p>
   * The bundle strBundle is located in the package
   * strPackage and will be read from the classpath.
   *
   * @param[in] strPackage The package the resource bundle is located in.
   * @param[in] strBundle The name of the resource bundle.
   */
  void addTextBundle(final String strPackage, final String strBundle)
  {
    // Builds a classpath bundle path from a dotted package: package "a.b" and bundle "Texts" give
    // "a/b/Texts". An empty package gives just "Texts". Only the package part has its dots
    // replaced, so dots in the bundle name stay.
    String l_strPackage = strPackage.length() == 0 ? "" : strPackage + ".";
    final String l_strPath = l_strPackage.replace('.', '/');
    final String l_strBundlePath = l_strPath + strBundle;
    try
    {
      // Bundles appended earlier take precedence, so the order of these calls decides which bundle
      // wins for a shared key.
      m_textResources.append(ResourceBundle.getBundle(l_strBundlePath, Locale.getDefault(), m_loader));

      LOG.log(Level.FINEST, "Added a text resource bundle for the bundle path: " + l_strBundlePath + " and locale " + Locale.getDefault());
    }
    catch (MissingResourceException l_mre)
    {
      LOG.log(Level.FINEST, "Failed to add a text resource bundle for the bundle path: " + l_strBundlePath + " and locale " + Locale.getDefault());
    }
  }

  /**
   * This method adds a bean resources bundle.<p>
   * The bundle strBundle is located in the package
   * strPackage and will be read from the classpath.
   *
   * @param[in] strPackage The package the resource bundle is located in.
   * @param[in] strBundle The name of the resource bundle.
   */
  void addBeanResourcesBundle(final String strPackage, final String strBundle)
  {
    String l_strPackage = strPackage.length() == 0 ? "" : strPackage + ".";
    final String l_strPath = l_strPackage.replace('.', '/');
    final String l_strBundlePath = l_strPath + strBundle;
    try
    {
      m_beanResources.append(ResourceBundle.getBundle(l_strBundlePath, Locale.getDefault(), m_loader));

      LOG.log(Level.FINEST, "Added a bean resource bundle for the bundle path: " + l_strBundlePath + " and locale " + Locale.getDefault());
    }
    catch (MissingResourceException l_mre)
    {
      LOG.log(Level.FINEST, "Failed to add a bean resource bundle for the bundle path: " + l_strBundlePath + " and locale " + Locale.getDefault());
    }
  }

  /**
   * This method adds a bean alias resource bundle.<p>
   * The bundle strBundle is located in the package
   * strPackage and will be read from the classpath.<p>
   *
   * @param[in] strPackage The package the resource bundle is located in.
   * @param[in] strBundle The name of the resource bundle.
   */
  void addBeanAliasBundle(final String strPackage, final String strBundle)
  {
    String l_strPackage = strPackage.length() == 0 ? "" : strPackage + ".";
    final String l_strPath = l_strPackage.replace('.', '/');
    final String l_strBundlePath = l_strPath + strBundle;
    try
    {
      m_aliasResources.append(ResourceBundle.getBundle(l_strBundlePath, Locale.getDefault(), m_loader));

      LOG.log(Level.FINEST, "Added a bean alias resource bundle for the bundle path: " + l_strBundlePath + " and locale " + Locale.getDefault());
    }
    catch (MissingResourceException l_mre)
    {
      LOG.log(Level.FINEST, "Failed to add a bean alias resource bundle for the bundle path: " + l_strBundlePath + " and locale " + Locale.getDefault());
    }
  }

  /**
   * This method adds an image resource bundle.<p>
   * The bundle strBundle is located in the package
   * strPackage and will be read from the classpath.
   *
   * @param[in] strPackage The package the resource bundle is located in.
   * @param[in] strBundle The name of the resource bundle.
   * @param[in] strImgPath The path to the images
   */
  void addImageBundle(final String strPackage, final String strBundle, final String strImgPath)
  {
    String l_strPackage = strPackage.length() == 0 ? "" : strPackage + ".";
    final String l_strPath = l_strPackage.replace('.', '/');
    final String l_strBundlePath = l_strPath + strBundle;
    try
    {
      ResourceBundle l_org = ResourceBundle.getBundle(l_strBundlePath, Locale.getDefault(), m_loader);
      // String values are prefixed with the package path plus strImgPath. Package "a.b", image
      // path "img" and value "x.png" resolve to "a/b/img/x.png".
      m_imageResources.append(new FileAccessResourceBundle(l_org, l_strPath + strImgPath));

      LOG.log(Level.FINEST, "Added an image resource bundle for the bundle path: " + l_strBundlePath + " and locale " + Locale.getDefault());
    }
    catch (MissingResourceException l_mre)
    {
      LOG.log(Level.FINEST, "Failed to add an image resource bundle for the bundle path: " + l_strBundlePath + " and locale " + Locale.getDefault());
    }
  }


  /**
   * This method initialize the internal BeanManager.
   *
   * @param[in] bm            BeanManager.
   * @param[in] xmlBeanArgs   Stream for bean arguments list  (XML).
   *
   * @throws ZAException
   * @throws JAXBException
   */
  void initBeanManager(final BeanManager bm, final InputStream xmlBeanArgs) throws ZAException, JAXBException
  {
    // The manager is stored before initializeArgumentList runs, so it stays set even if that call
    // throws.
    m_bm = bm;
    m_bm.initializeArgumentList(xmlBeanArgs);
  }

  /**
   * This method returns the name of the bean class.
   *
   * @param[in] beanKey The bean key.
   * @return The name of the bean class.
   */
  String getBeanClassName(final String beanKey)
  {
    if (m_beanResources == null)
    {
      LOG.log(Level.FINE, "No bean resources found for key " + beanKey);
      throw new MissingResourceException("No bean resources found.", "", beanKey);
    }

    return m_beanResources.getString(beanKey);
  }


  /**
   * This method returns the alias for the bean.
   *
   * @param[in] aliasKey The bean key.
   * @return The alias for the bean.
   */
  String getBeanAlias(final String aliasKey)
  {
    if (m_aliasResources == null)
    {
      LOG.log(Level.FINE, "No bean alias resources found for key " + aliasKey);
      throw new MissingResourceException("No bean alias resources found.", "", aliasKey);
    }

    return m_aliasResources.getString(aliasKey);
  }


  /*
   * (non-Javadoc)
   * @see de.galrivio.sopas.zero.api.IZAResourceDriver#getString(java.lang.String)
   */
  @Override
  public String getString(final String strKey)
  {
    if (m_textResources == null)
    {
      LOG.log(Level.FINE, "No text resources found for key " + strKey);
      throw new MissingResourceException("No text resources found.", "", strKey);
    }

    return m_textResources.getString(strKey);
  }


  /*
   * (non-Javadoc)
   * @see de.galrivio.sopas.zero.api.IZAResourceDriver#getBean(java.lang.String)
   */
  @Override
  public IZABean getBean(final String beanName)
  {
    // Returns null until initBeanManager has been called.
    if (m_bm == null) return null;
    return m_bm.createBean(beanName);
  }


  /*
   * (non-Javadoc)
   * @see de.galrivio.sopas.zero.api.IZAResourceDriver#getBeanConfiguration(java.lang.String)
   */
  @Override
  public IZABeanConfiguration getBeanConfiguration(final String beanName)
  {
    if (m_bm == null) return null;
    return m_bm.createBeanConfiguration(beanName);
  }

  /*
   * (non-Javadoc)
   * @see de.galrivio.sopas.zero.api.IZAResourceDriver#getMessage(java.lang.String, java.lang.Object[])
   */
  @Override
  public String getMessage(final String strKey, final Object... params)
  {
    final String l_strFormat = getString(strKey);
    if (l_strFormat == null)
    {
      LOG.log(Level.FINE, "No text resources found for key " + strKey);
      throw new MissingResourceException("Missing message string resource.", "", strKey);
    }

    return MessageFormat.format(l_strFormat, params);
  }


  /*
   * (non-Javadoc)
   * @see de.galrivio.sopas.zero.api.IZAResourceDriver#getMessage(java.lang.String, java.lang.Object)
   */
  @Override
  public String getMessage(final String strKey, final Object params)
  {
    // An Object[] passed as the single argument is spread over the placeholders: new Object[] {1,
    // 2} fills {0} and {1}. Any other value, including null, becomes the only argument {0}.
    final Object[] l_params = (params instanceof Object[]) ?
      (Object[]) params // use as are
      : (new Object[] { params }); // make an array of one

      final String l_strFormat = getString(strKey);
      if (l_strFormat == null)
      {
        LOG.log(Level.FINE, "No text resources found for key " + strKey);
        throw new MissingResourceException("Missing message string resource.", "", strKey);
      }

      return MessageFormat.format(l_strFormat, l_params);
  }


  /*
   * (non-Javadoc)
   * @see de.galrivio.sopas.zero.api.IZAResourceDriver#getChar(java.lang.String)
   */
  @Override
  public char getChar(final String strKey)
  {
    final String l_strChar = getString(strKey);
    if (l_strChar == null || l_strChar.length() == 0)
    {
      LOG.log(Level.FINE, "No text resources found for key " + strKey);
      throw new MissingResourceException("Empty or missing character resource.", "", strKey);
    }

    // Only the first character is used, so "ab" yields 'a'. An empty value throws instead.
    return l_strChar.charAt(0);
  }


  /*
   * (non-Javadoc)
   * @see de.galrivio.sopas.zero.api.IZAResourceDriver#getImage(java.lang.String)
   */
  @Override
  public URL getImage(final String strKey)
  {
    if (m_imageResources == null)
    {
      throw new MissingResourceException("No image resources found.", "", strKey);
    }

    // First tries, per image bundle in append order, the prefixed path through the class loader.
    URL l_resource = m_imageResources.getURL(m_loader, strKey);
    if (l_resource == null)
    {
      // If no prefixed path exists, the last path segment of the prefixed value is used as a key
      // again. For example, "a/b/img/logo.png" leads to key "logo.png", and that value is loaded.
      // Either getString call throws MissingResourceException if its key is absent.
      String l_strResource = m_imageResources.getString(strKey);
      l_strResource = m_imageResources.getString(l_strResource.substring(l_strResource.lastIndexOf("/") + 1));

      l_resource = m_loader.getResource(l_strResource);
    }

    if (l_resource == null)
    {
      LOG.log(Level.FINE, "No image file found for key " + strKey);
      throw new MissingResourceException("Image not found.", "", strKey);
    }

    return l_resource;
  }


  /*
   * (non-Javadoc)
   * @see de.galrivio.sopas.zero.api.IZAResourceDriver#getURL(java.lang.String)
   */
  @Override
  public URL getURL(final String strKey)
  {
    // Resolves strKey directly through the class loader, with no bundle lookup. An absent resource
    // throws rather than returning null.
    final URL l_resource = m_loader.getResource(strKey);

    if (l_resource == null)
    {
      LOG.log(Level.FINE, "No url found for key " + strKey);
      throw new MissingResourceException("File <" + strKey + "> not found.", "", strKey);
    }

    return l_resource;
  }


  /*
   * (non-Javadoc)
   * @see de.galrivio.sopas.zero.api.IZAResourceDriver#getDocument(java.lang.String)
   */
  @Override
  public Document getDocument(final String strKey)
  {
    // getURL runs first, so a missing file throws before m_fileResources is consulted. That bundle
    // only changes the name shown in the error messages.
    final URL l_resource = getURL(strKey);
    final String l_strResource = m_fileResources.containsKey(strKey) ? m_fileResources.getString(strKey) : strKey;

    InputStream l_inputStream = null;
    try
    {
      final URLConnection l_urlConn = l_resource.openConnection();
      l_urlConn.connect();
      l_inputStream = l_urlConn.getInputStream();
    }
    catch (IOException e)
    {
      LOG.log(Level.FINE, "Could not create InputStream for file <" + l_strResource + ">");
      throw new MissingResourceException("Could not create InputStream for file <" + l_strResource + ">.", "", strKey);
    }

    if (l_inputStream == null)
    {
      LOG.log(Level.FINE, "Could not create InputStream for file <" + l_strResource + ">");
      throw new MissingResourceException("Could not create InputStream for file <" + l_strResource + ">.", "", strKey);
    }


    Document l_document = null;
    try
    {
      final DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
      // no resolution of external entities
      l_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      l_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      l_factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      final DocumentBuilder l_builder = l_factory.newDocumentBuilder();
      l_document = l_builder.parse(l_inputStream);
    }
    catch (IOException e)
    {
      throw new MissingResourceException("Could not read XML file <" + l_strResource + ">.", "", strKey);
    }
    catch (ParserConfigurationException e)
    {
      throw new MissingResourceException("Error creating XML parser for document <" + l_strResource + ">.", "", strKey);
    }
    catch (SAXException e)
    {
      throw new MissingResourceException("Error while parsing XML document <" + l_strResource + ">.", "", strKey);
    }
    finally
    {
      // Closes the stream on every path, including parse failures. A close failure is only logged
      // and does not replace an earlier exception.
      try
      {
        l_inputStream.close();
      }
      catch (IOException e) { LOG.log(Level.WARNING, "Could not close input stream"); }
    }

    if (l_document == null)
    {
      throw new MissingResourceException("XML document could not be created from <" + l_strResource + ">.", "", strKey);
    }

    return l_document;
  }


  /**
   * This class stands for a fallback bundle which
   * will wrap multiple resource bundles. It works
   * like an overloading feature.</p>
   * If a resource gets requested it will only be returned
   * if an equal with the same key is not already provided.
   *
   */
  private final static class FallbackResourceBundle extends ResourceBundle
  {
    /**
     * Kept in append order. The first bundle containing a key wins, and later bundles only fill in
     * keys the earlier ones lack.
     */
    private final List<ResourceBundle> m_bundles = new ArrayList<ResourceBundle>();


    /**
     * This method appends the given resource bundle to the end
     * of the "fallback list".
     *
     * @param[in] bundle
     */
    public void append(final ResourceBundle bundle)
    {
      m_bundles.add(bundle);
    }


    /**
     * This method returns the URL to a given resource.
     *
     * @param[in] loader
     * @param[in] key
     * @return A valid URL to the resource, null otherwise.
     */
    URL getURL(final ClassLoader loader, final String key)
    {
      for (final ResourceBundle rb : m_bundles)
      {
        try
        {
          // Any failure for one bundle is swallowed, such as an absent key or a value that is not
          // a String, and the next bundle is tried. Returns null only when no bundle yields an
          // existing resource.
          URL l_resource = loader.getResource((String)rb.getObject(key));
          if (l_resource == null) continue;

          return l_resource;
        }
        catch (Exception e) {};
      }

      return null;
    }


    /* (non-Javadoc)
     * @see java.util.ResourceBundle#handleGetObject(java.lang.String)
     */
    @Override
    protected Object handleGetObject(final String key)
    {
      for (final ResourceBundle rb : m_bundles)
      {
        // Returning null for an unknown key lets ResourceBundle.getString throw
        // MissingResourceException.
        if (rb.containsKey(key)) return rb.getObject(key);
      }

      return null;
    }


    /* (non-Javadoc)
     * @see java.util.ResourceBundle#getKeys()
     */
    @Override
    public Enumeration<String> getKeys()
    {
      // The enumerations are taken when getKeys is called. A key present in several bundles is
      // returned once per bundle.
      final ArrayList<Enumeration<String>> l_enumerations = new ArrayList<Enumeration<String>>();

      // collect keys from all composed bundles
      for (final ResourceBundle rb : m_bundles)
      {
        l_enumerations.add(rb.getKeys());
      }

      return new Enumeration<String>()
      {
        int m_idx;

        @Override
        public boolean hasMoreElements()
        {
          while(m_idx < l_enumerations.size())
          {
            if (l_enumerations.get(m_idx).hasMoreElements()) return true;
            m_idx++;
          }
          return false;
        }

        @Override
        public String nextElement()
        {
          while(m_idx < l_enumerations.size())
          {
            if (l_enumerations.get(m_idx).hasMoreElements())
            {
              return l_enumerations.get(m_idx).nextElement();
            }
            m_idx++;
          }

          // Returns null, rather than throwing, once all enumerations are exhausted.
          return null;
        }
      };
    }
  }


  /**
   * This class adds a convenient way to access files in the
   * package folder (u.a. for images).
   *
   */
  private final static class FileAccessResourceBundle extends ResourceBundle
  {
    private final ResourceBundle m_bundle;
    private final String m_strPath;


    /**
     * Constructor used to wrap a resource bundle for
     * file access.
     *
     * @param[in] bundle Your old resource bundle.
     * @param[in] strPath The path to your files.
     */
    FileAccessResourceBundle(final ResourceBundle bundle, final String strPath)
    {
      m_strPath = strPath;
      m_bundle = bundle;
    }



    /*
     * (non-Javadoc)
     * @see java.util.ResourceBundle#handleGetObject(java.lang.String)
     */
    @Override
    protected Object handleGetObject(final String key)
    {
      final Object l_result = m_bundle.getObject(key);

      // Non-String values pass through unprefixed.
      return (l_result instanceof String) ? m_strPath + "/" + l_result : l_result;
    }

    /*
     * (non-Javadoc)
     * @see java.util.ResourceBundle#getKeys()
     */
    @Override
    public Enumeration<String> getKeys()
    {
      return m_bundle.getKeys();
    }
  }
}
