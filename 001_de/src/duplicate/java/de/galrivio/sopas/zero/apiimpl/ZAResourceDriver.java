/*
 * Resolves localized texts, bean class names and aliases, image locations, class-path files and
 * parsed XML documents through one class loader. The package-private add methods load a
 * ResourceBundle for the default locale and append it to one of several chained bundles. A lookup
 * in a chain returns the value from the first appended bundle that holds the key. Image bundles
 * are wrapped so that their String values become class-path paths under the bundle's package. Bean
 * creation is delegated to a BeanManager that initBeanManager must install first; until then the
 * bean getters return null.
 */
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
 * Implements the IZAResourceDriver interface. Allows access to different
 * text-based resources and creates instances of IZABean objects by look-up
 * in the external resource files.
 *
 */
public class ZAResourceDriver implements IZAResourceDriver {

    /* ************** *
     * Data members   *
     * ************** */
    private static final Logger LOG = Logger.getLogger(ZAResourceDriver.class.getName());

    /**
     * Used both to load the bundles and to resolve image, URL and document resources, so all of
     * them must be visible to this loader.
     */
    private final ClassLoader m_loader;
    private final FallbackResourceBundle m_textResources;
    private final FallbackResourceBundle m_beanResources;
    private final FallbackResourceBundle m_aliasResources;
    private final FallbackResourceBundle m_imageResources;
    private final FallbackResourceBundle m_fileResources;
    /** The bean manager used to construct the SOPAS beans. */
    private BeanManager m_bm;

    /* ************ * 
     * Constructors *
     * ************ */
    public ZAResourceDriver(final ClassLoader loader) {
        m_loader = loader;
        // Every chain starts empty, so a lookup made before the matching add method has appended a
        // bundle throws MissingResourceException.
        m_textResources = new FallbackResourceBundle();
        m_imageResources = new FallbackResourceBundle();
        m_beanResources = new FallbackResourceBundle();
        m_aliasResources = new FallbackResourceBundle();
        m_fileResources = new FallbackResourceBundle();
    } 

    /* ****************** * 
     * Non-public methods *
     * ****************** */
    void addTextBundle(final String strPackage, final String strBundle) {
        String l_strPackage;
        // Without this check an empty package would become "." and then "/", giving "/texts"
        // instead of the bare bundle name "texts".
        if (strPackage.length() == 0) {
            l_strPackage = "";
        }
        else {
            l_strPackage = strPackage + ".";
        }
        // Package dots become path separators and a trailing '/' is kept, e.g. "de.galrivio.res" plus
        // "texts" gives "de/galrivio/res/texts". An empty package gives just "texts".
        final String l_strPath = l_strPackage.replace('.', '/');
        final String l_strBundlePath = l_strPath + strBundle;
        try {
            // The bundle is fixed to the default locale at the time of this call; a later change
            // of the default locale does not reload it. If two appended bundles share a key, the
            // earlier one wins.
            m_textResources.append(ResourceBundle.getBundle(l_strBundlePath, Locale.getDefault(), m_loader));
            LOG.log(Level.FINEST, "Added a text resource bundle for the bundle path: " + l_strBundlePath + " and locale " + Locale.getDefault());
        }
        catch (MissingResourceException l_ex) {
            // A missing bundle is only logged at FINEST and the chain stays unchanged, so callers
            // may name bundles that do not exist.
            LOG.log(Level.FINEST, "Failed to add a text resource bundle for the bundle path: " + l_strBundlePath + " and locale " + Locale.getDefault());
        }
    }

    void addBeanResourcesBundle(final String strPackage, final String strBundle) {
        String l_strPackage;
        if (strPackage.length() == 0) {
            l_strPackage = "";
        }
        else {
            l_strPackage = strPackage + ".";
        }
        final String l_strPath = l_strPackage.replace('.', '/');
        final String l_strBundlePath = l_strPath + strBundle;
        try {
            // Same path rules as the text bundles; the values are read back as class names by
            // getBeanClassName.
            m_beanResources.append(ResourceBundle.getBundle(l_strBundlePath, Locale.getDefault(), m_loader));
            LOG.log(Level.FINEST, "Added a bean resource bundle for the bundle path: " + l_strBundlePath + " and locale " + Locale.getDefault());
        }
        catch (MissingResourceException l_ex) {
            LOG.log(Level.FINEST, "Failed to add a bean resource bundle for the bundle path: " + l_strBundlePath + " and locale " + Locale.getDefault());
        }
    } 

    void addBeanAliasBundle(final String strPackage, final String strBundle) {
        String l_strPackage;
        if (strPackage.length() == 0) {
            l_strPackage = "";
        }
        else {
            l_strPackage = strPackage + ".";
        }
        final String l_strPath = l_strPackage.replace('.', '/');
        final String l_strBundlePath = l_strPath + strBundle;
        try {
            // Values in this chain are read back by getBeanAlias.
            m_aliasResources.append(ResourceBundle.getBundle(l_strBundlePath, Locale.getDefault(), m_loader));
            LOG.log(Level.FINEST, "Added a bean alias resource bundle for the bundle path: " + l_strBundlePath + " and locale " + Locale.getDefault());
        }
        catch (MissingResourceException l_ex) {
            LOG.log(Level.FINEST, "Failed to add a bean alias resource bundle for the bundle path: " + l_strBundlePath + " and locale " + Locale.getDefault());
        }
    } 

    /**
     * strImgPath is joined to the package path with no separator of its own, e.g. an empty package
     * and "img" give the prefix "img".
     */
    void addImageBundle(final String strPackage, final String strBundle, final String strImgPath) {
        String l_strPackage;
        if (strPackage.length() == 0) {
            l_strPackage = "";
        }
        else {
            l_strPackage = strPackage + ".";
        }
        final String l_strPath = l_strPackage.replace('.', '/');
        final String l_strBundlePath = l_strPath + strBundle;
        try {
            final ResourceBundle l_org = ResourceBundle.getBundle(l_strBundlePath, Locale.getDefault(), m_loader);
            // Image values are prefixed with the package path and strImgPath, e.g. "de/galrivio/res/"
            // + "img" and a value "logo.png" resolve to "de/galrivio/res/img/logo.png".
            m_imageResources.append(new FileAccessResourceBundle(l_org, l_strPath + strImgPath));
            LOG.log(Level.FINEST, "Added an image resource bundle for the bundle path: " + l_strBundlePath + " and locale " + Locale.getDefault());
        }
        catch (MissingResourceException l_ex) {
            LOG.log(Level.FINEST, "Failed to add an image resource bundle for the bundle path: " + l_strBundlePath + " and locale " + Locale.getDefault());
        }
    }

    void initBeanManager(final BeanManager bm, final InputStream xmlBeanArgs) throws ZAException, JAXBException {
        // Until this runs, getBean and getBeanConfiguration return null instead of delegating.
        this.m_bm = bm;
        this.m_bm.initializeArgumentList(xmlBeanArgs);
    }

    /**
     * Retrieves the bean class name associated with the key.
     * 
     * @param beanKey the resource key to look for.
     * @return the name of the bean class.
     */
    String getBeanClassName(final String beanKey) {
        if (m_beanResources == null) {
            LOG.log(Level.FINE, "No bean resources found for key " + beanKey);
            throw new MissingResourceException("No bean resources found.", "", beanKey);
        }
        // The chain's getString throws MissingResourceException when no appended bundle has the
        // key, and ResourceBundle's String cast fails for a non-String value.
        return m_beanResources.getString(beanKey);
    }

    /**
     * Retrieves the bean alias associated with the key.
     * 
     * @param aliasKey the resource key to look for.
     * @return a bean alias corresponding to the given key.
     */
    String getBeanAlias(final String aliasKey) {
        if (m_aliasResources == null) {
            LOG.log(Level.FINE, "No bean alias resources found for key " + aliasKey);
            throw new MissingResourceException("No bean alias resources found.", "", aliasKey);
        }
        return m_aliasResources.getString(aliasKey);
    }

    /* ************** * 
     * Public methods *
     * ************** */
    /* (non-Javadoc)
     * @see de.galrivio.sopas.zero.api.IZAResourceDriver#getString(java.lang.String)
     */
    @Override
    public String getString(final String strKey) {
        if (m_textResources == null) {
            LOG.log(Level.FINE, "No text resources found for key " + strKey);
            throw new MissingResourceException("No text resources found.", "", strKey);
        }
        // A missing key surfaces here as MissingResourceException from the chained bundle, never
        // as null.
        return m_textResources.getString(strKey);
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.zero.api.IZAResourceDriver#getBean(java.lang.String)
     */
    @Override
    public IZABean getBean(final String beanName) {
        if (m_bm == null) {
            return null;
        }
        // The manager decides how the name maps to a bean; this driver only forwards the call.
        return m_bm.createBean(beanName);
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.zero.api.IZAResourceDriver#getBeanConfiguration(java.lang.String)
     */
    @Override
    public IZABeanConfiguration getBeanConfiguration(final String beanName) {
        if (m_bm == null) {
            return null;
        }
        return m_bm.createBeanConfiguration(beanName);
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.zero.api.IZAResourceDriver#getMessage(java.lang.String, java.lang.Object[])
     */
    @Override
    public String getMessage(final String strKey, final Object... params) {
        // getString already throws for a missing key. As an example, the format "Device {0} not
        // found" with params {"X"} yields "Device X not found".
        final String l_strFormat = getString(strKey);
        if (l_strFormat == null) {
            LOG.log(Level.FINE, "No text resources found for key " + strKey);
            throw new MissingResourceException("Missing message string resource.", "", strKey);
        }
        return MessageFormat.format(l_strFormat, params);
    }

    @Override
    public String getMessage(final String strKey, final Object params) {
        // An Object[] passed as the single argument is used as the whole argument list, otherwise
        // the value is wrapped. For example, "X" becomes {"X"}, while {"a","b"} fills {0} and {1}.
        final Object[] l_params = (params instanceof Object[]) ? (Object[])params : new Object[]{params};
        final String l_strFormat = getString(strKey);
        if (l_strFormat == null) {
            LOG.log(Level.FINE, "No text resources found for key " + strKey);
            throw new MissingResourceException("Missing message string resource.", "", strKey);
        }
        return MessageFormat.format(l_strFormat, l_params);
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.zero.api.IZAResourceDriver#getChar(java.lang.String)
     */
    @Override
    public char getChar(final String strKey) {
        final String l_strChar = getString(strKey);
        if (l_strChar == null || l_strChar.length() == 0) {
            LOG.log(Level.FINE, "No text resources found for key " + strKey);
            throw new MissingResourceException("Empty or missing character resource.", "", strKey);
        }
        // Only the first character is used, e.g. the value "Ok" gives 'O'. An empty value throws
        // instead.
        return l_strChar.charAt(0);
    } 

    /* (non-Javadoc)
     * @see de.galrivio.sopas.zero.api.IZAResourceDriver#getImage(java.lang.String)
     */
    @Override
    public URL getImage(final String strKey) {
        if (m_imageResources == null) {
            throw new MissingResourceException("No image resources found.", "", strKey);
        }

        // Try to access the key directly
        URL l_resource = m_imageResources.getURL(m_loader, strKey);
        if (l_resource == null) {
            // Ok that didn't work. Retry with fileName as key
            String l_strResource = m_imageResources.getString(strKey);
            // The prefixed path is cut back to its file name, which is then looked up as a key.
            // For example, "de/galrivio/res/img/logo.png" becomes "logo.png", and that key's
            // prefixed value is tried next. Either getString call throws MissingResourceException
            // if its key is absent.
            l_strResource = m_imageResources.getString(l_strResource.substring(l_strResource.lastIndexOf("/") + 1));

            // This second attempt asks the loader only for the path from the retried key.
            l_resource = m_loader.getResource(l_strResource);
        }

        if (l_resource == null) {
            LOG.log(Level.FINE, "No image file found for key " + strKey);
            throw new MissingResourceException("Image not found.", "", strKey);
        }
        return l_resource;
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.zero.api.IZAResourceDriver#getURL(java.lang.String)
     */
    @Override
    public URL getURL(final String strKey) {
        // The key here is a class-path resource name, not a bundle key.
        final URL l_resource = m_loader.getResource(strKey);
        if (l_resource == null) {
            LOG.log(Level.FINE, "No url found for key " + strKey);
            throw new MissingResourceException("File <" + strKey + "> not found.", "", strKey);
        }
        return l_resource;
    }

    /* (non-Javadoc)
     * @see de.galrivio.sopas.zero.api.IZAResourceDriver#getDocument(java.lang.String)
     */
    @Override
    public Document getDocument(final String strKey) {
        // getURL throws MissingResourceException for an unknown resource, so l_resource is
        // non-null below.
        final URL l_resource = getURL(strKey);
        final String l_strResource = strKey;

        InputStream l_inputStream = null;
        try {
            final URLConnection l_urlConn = l_resource.openConnection();
            // The connection is opened explicitly before the stream is requested. An IOException
            // from either step is reported as MissingResourceException.
            l_urlConn.connect();
            l_inputStream = l_urlConn.getInputStream();
        }
        catch (IOException l_ex) {
            LOG.log(Level.FINE, "Could not create InputStream for file <" + l_strResource + ">");
            throw new MissingResourceException("Could not create InputStream for file <" + l_strResource + ">.", "", strKey);
        }
        if (l_inputStream == null) {
            LOG.log(Level.FINE, "Could not create InputStream for file <" + l_strResource + ">");
            throw new MissingResourceException("Could not create InputStream for file <" + l_strResource + ">.", "", strKey);
        }

        // Parse XML document
        Document l_document = null;
        try {
            // A fresh factory is created for each document, so these feature settings apply only
            // to this parse.
            final DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or external DTDs
            l_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            l_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            l_factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            final DocumentBuilder l_builder = l_factory.newDocumentBuilder();
            l_document = l_builder.parse(l_inputStream);
        }
        catch (IOException l_ex) {
            throw new MissingResourceException("Could not read XML file <" + l_strResource + ">.", "", strKey);
        }
        catch (ParserConfigurationException l_ex) {
            throw new MissingResourceException("Error creating XML parser for document <" + l_strResource + ">.", "", strKey);
        }
        catch (SAXException l_ex) {
            throw new MissingResourceException("Error while parsing XML document <" + l_strResource + ">.", "", strKey);
        }
        finally {
            try {
                // Runs on success and on every parse failure. The stream is known to be non-null
                // because of the check above.
                l_inputStream.close();
            }
            catch (IOException l_ex) {
                LOG.log(Level.WARNING, "Could not close input stream");
            }
        }

        // Every parse failure is mapped to MissingResourceException, so callers of getDocument
        // handle a single exception type.
        if (l_document == null) {
            throw new MissingResourceException("XML document could not be created from <" + l_strResource + ">.", "", strKey);
        }
        return l_document;
    }

    /* ***************************** * 
     * Private/Internal class inner  *
     * ***************************** */
    static final class FallbackResourceBundle extends ResourceBundle {

        /**
         * Only the enclosing driver creates chains, one per resource kind.
         */
        private FallbackResourceBundle() {
            super();
        }

        /**
         * List order is lookup precedence: bundles appended earlier shadow later ones for the same
         * key.
         */
        private final List<ResourceBundle> m_bundles = new ArrayList<ResourceBundle>();
        public void append(final ResourceBundle bundle) {
            m_bundles.add(bundle);
        }

        /**
         * Returns the first bundle value that the loader resolves, and null if none does. The
         * catch skips bundles that lack the key (MissingResourceException) or hold a non-String
         * value (ClassCastException), so the search moves on to the next bundle.
         */
        URL getURL(final ClassLoader loader, final String key) {
            for (final ResourceBundle rb : m_bundles) {
                try {
                    URL l_resource = loader.getResource((String) rb.getObject(key));
                    if (l_resource != null) {
                        return l_resource;
                    }
                }
                catch (Exception l_ex) {
                    // Ignore
                }
            }
            return null;
        }

        @Override
        protected Object handleGetObject(final String key) {
            for (final ResourceBundle rb : m_bundles) {
                // Returning null makes ResourceBundle.getObject throw MissingResourceException,
                // since this chain has no parent bundle.
                if (rb.containsKey(key)) {
                    return rb.getObject(key);
                }
            }
            return null;
        }

        @Override
        public Enumeration<String> getKeys() {
            // The key enumerations are taken when getKeys is called, so bundles appended
            // afterwards are not included. A key present in several bundles is listed once per
            // bundle.
            final ArrayList<Enumeration<String>> l_enumerations = new ArrayList<Enumeration<String>>();
            for (final ResourceBundle rb : m_bundles) {
                l_enumerations.add(rb.getKeys());
            }

            return new Enumeration<String>() {
                int m_idx;

                @Override
                public boolean hasMoreElements() {
                    // m_idx only moves forward past exhausted enumerations and never returns to an
                    // earlier one.
                    for (; m_idx < l_enumerations.size(); ++m_idx) {
                        if (l_enumerations.get(m_idx).hasMoreElements()) {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public String nextElement() {
                    for (; m_idx < l_enumerations.size(); ++m_idx) {
                        if (l_enumerations.get(m_idx).hasMoreElements()) {
                            return l_enumerations.get(m_idx).nextElement();
                        }
                    }
                    // Once every enumeration is exhausted this returns null rather than throwing.
                    return null;
                }
            };
        }
    } // Class: FallbackResourceBundle

    private final static class FileAccessResourceBundle extends ResourceBundle {

        private final ResourceBundle m_bundle;
        private final String m_strPath;

        FileAccessResourceBundle(final ResourceBundle bundle, final String strPath) {
            super();
            m_strPath = strPath;
            m_bundle = bundle;
        }

        @Override
        protected Object handleGetObject(final String key) {
            // An unknown key throws MissingResourceException from the wrapped bundle. The chain's
            // handleGetObject avoids this by checking containsKey first.
            final Object l_result = m_bundle.getObject(key);
            // Only String values get the prefix, e.g. the prefix "de/galrivio/res/img" and the
            // value "logo.png" give "de/galrivio/res/img/logo.png". Other values pass through
            // unchanged.
            return (l_result instanceof String) ? (m_strPath + "/" + l_result) : l_result;
        }

        @Override
        public Enumeration<String> getKeys() {
            // The keys are exactly those of the wrapped bundle; only the values are rewritten.
            return m_bundle.getKeys();
        }
    } // Class: FileAccessResourceBundle
}
