package de.galrivio.sopas.one.toolkit.fx.resources;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Caches one driver per package and class loader. Each driver reads up to three bundles from that
 * package: textResources, imageResources and fileResources. Any of them may be absent, and a
 * getter then throws MissingResourceException.
 */
public class ResourceDriver {

	private static final Logger LOG = Logger.getLogger(ResourceDriver.class.getName());

	// ===================================================================================
	// Static section
	// ===================================================================================

	private final static Map<String, SoftReference<ResourceDriver>> DRIVERS = new HashMap<>();

	/**
	 * MediaTracker needs a Component to be constructed. This empty anonymous component is never
	 * shown and only serves as that owner.
	 */
	private static final Component COMPONENT = new Component() {
		private static final long serialVersionUID = -3435467929958797404L;
	};

	/**
	 * The tracker and its id counter are shared by all drivers and are used only inside
	 * synchronized (TRACKER).
	 */
	private static final MediaTracker TRACKER = new MediaTracker(COMPONENT);
	private static int ms_iTrackerId = 0;

	// ===================================================================================
	// Members
	// ===================================================================================
	private final String					m_strPath;
	private final ClassLoader				m_loader;

	private final ResourceBundle			m_textResources;
	private final ResourceBundle			m_imageResources;
	private final ResourceBundle			m_fileResources;


	// ===================================================================================
	// Constructors
	// ===================================================================================

	/**
	 * Constructor.
	 *
	 * @param strPackage The package for the resources
	 * @param loader The class loader to be used
	 */
	private ResourceDriver(String strPackage, ClassLoader loader) {
		// The default package gives an empty prefix, so bundle names stay unqualified. For
		// example, "a.b" yields the bundle "a.b.textResources" and the path prefix "a/b/".
		final String l_strBundlePath = strPackage.length() == 0 ? "" : strPackage + ".";
		m_strPath = l_strBundlePath.replace('.', '/');
		m_loader = loader;

		// A null bundle is accepted here and only reported by the matching getter, so a package
		// with images but no texts still works.
		m_textResources = getResourceBundle(l_strBundlePath + "textResources");
		m_imageResources = getResourceBundle(l_strBundlePath + "imageResources");
		m_fileResources = getResourceBundle(l_strBundlePath + "fileResources");
	}

	/**
	 * Creates a resource bundle for the given string.
	 *
	 * @param strName The fully qualified resource bundle name
	 * @return The resource bundle or null if not found
	 */
	private ResourceBundle getResourceBundle(String strName) {
		try {
			// The default locale is read once at construction, so a cached driver keeps the locale
			// it was built with.
			return ResourceBundle.getBundle(strName, Locale.getDefault(), m_loader);
		} catch (MissingResourceException e) {
			return null;
		}
	}


	// ===================================================================================
	// Public API
	// ===================================================================================

	// -----------------------------------------------------------------------------------
	// Creator functions
	// -----------------------------------------------------------------------------------

	/**
	 * Creates or returns a resource driver for the specified class loader and the specified
	 * package name.
	 *
	 * @param strPackage The package for the resources to be retrieved from
	 * @param loader The class loader to be used
	 * @return  The appropriate <code>ResourceDriver</code> instance
	 * @throws NullPointerException When either <code>strPackage</code> or <code>loader</code>
	 * 	is <code>null</code>
	 */
	public static synchronized ResourceDriver getResourceDriver(String strPackage, ClassLoader loader) {
		if (strPackage == null) {
			throw new NullPointerException("Package name is null.");
		}
		if (loader == null) {
			throw new NullPointerException("Classloader is null.");
		}

		// The package name is combined with the loader's hash code, so the same package under
		// different loaders gets separate drivers.
		final String l_strKey = strPackage + "." + loader.hashCode();

		// Soft references let unused drivers be reclaimed under memory pressure. A cleared entry
		// is rebuilt and overwrites the stale reference.
		final SoftReference<ResourceDriver> l_ref = DRIVERS.get(l_strKey);
		ResourceDriver l_driver = null;
		if (l_ref != null) {
			l_driver = l_ref.get();
		}
		if (l_driver == null) {
			l_driver = new ResourceDriver(strPackage, loader);
			DRIVERS.put(l_strKey, new SoftReference<>(l_driver));
		}

		return l_driver;
	}

	/**
	 * Creates or returns a resource driver for the specified class. It uses the class
	 * loader and package of the class to get resources.
	 *
	 * @param clazz The class the resource driver is be used for
	 * @return  The appropriate <code>ResourceDriver</code> instance
	 * @throws NullPointerException When <code>clazz</code> is <code>null</code>
	 */
	public static ResourceDriver getResourceDriver(Class<? extends Object> clazz) {
		if (clazz == null) {
			throw new NullPointerException("The class object is null.");
		}

		final String l_strClassName = clazz.getName();
		final int l_iIdx = l_strClassName.lastIndexOf('.');

		// No dot means the default package (""). A nested class such as "a.b.Outer$Inner" maps to
		// "a.b".
		final String l_strPackage = l_iIdx == -1 ? "" : l_strClassName.substring(0, l_iIdx);

		// getClassLoader() may return null for bootstrap classes, in which case the overload
		// throws NullPointerException.
		return getResourceDriver(l_strPackage, clazz.getClassLoader());
	}


	// -----------------------------------------------------------------------------------
	// Retrieving text resources
	// -----------------------------------------------------------------------------------

	/**
	 * Retrieves a text resource by its key.
	 *
	 * @param strKey The key of the text
	 * @return The resource as a <code>String</code>
	 * @throws MissingResourceException When the resource is not found.
	 */
	public String getString(String strKey) {
		if (m_textResources == null) {
			throw new MissingResourceException("No text resources found.", m_strPath, strKey);
		}
		// ResourceBundle.getString throws MissingResourceException for an unknown key.
		return m_textResources.getString(strKey);
	}

	/**
	 * Gets the text resource bundle.
	 *
	 * @return	The text resource bundle
	 * @throws RuntimeException If no bundle exists
	 */
	public ResourceBundle getTextResourceBundle() {
		if (m_textResources == null) {
			throw new RuntimeException("No text resources found in path " + m_strPath);
		}

		return m_textResources;
	}


	// -----------------------------------------------------------------------------------
	// Operations on messages
	// -----------------------------------------------------------------------------------

	/**
	 * Creates a message string by using a text resource fetched by the specified key
	 * and inserting the rest of the parameters into the message.
	 *
	 * @param strKey The key of the message text
	 * @param params Objects to be inserted into the message
	 * @return The formatted message
	 * @throws MissingResourceException When the resource is not found.
	 */
	public String getMessage(String strKey, Object ... params) {
		final String l_strFormat = getString(strKey);
		if (l_strFormat == null) {
			throw new MissingResourceException("Missing message string resource.", m_strPath, strKey);
		}
		// MessageFormat treats single quotes as escapes, so a literal apostrophe in the resource
		// must be written as ''.
		return MessageFormat.format(l_strFormat, params);
	}

	/**
	 * Creates a message string by using a text resource fetched by the specified key
	 * and inserting the rest of the parameters into the message.
	 *
	 * @param strKey The key of the message text
	 * @param params Objects to be inserted into the message
	 * @return The formatted message
	 * @throws MissingResourceException When the resource is not found.
	 */
	public String getMessage(String strKey, Object params) {
		// An Object[] passed as the single argument is used as the whole argument list. Anything
		// else, including null, becomes a one-element array.
		final Object[] l_params = params instanceof Object [] ? (Object[])params : new Object[]{params};
		final String l_strFormat = getString(strKey);
		if (l_strFormat == null) {
			throw new MissingResourceException("Missing message string resource.", m_strPath, strKey);
		}
		return MessageFormat.format(l_strFormat, l_params);
	}


	// -----------------------------------------------------------------------------------
	// Special text resources
	// -----------------------------------------------------------------------------------

	/**
	 * Returns the character indexed by the specified key.
	 *
	 * @param strKey The key of the resource
	 * @return	The character
	 * @throws MissingResourceException When the resource is not found or is empty
	 */
	public char getChar(String strKey) {
		final String l_strChar = getString(strKey);
		if (l_strChar == null || l_strChar.length() == 0) {
			throw new MissingResourceException("Empty or missing character resource.", m_strPath, strKey);
		}
		// Only the first character is used, so "xy" yields 'x'.
		return l_strChar.charAt(0);
	}


	// -----------------------------------------------------------------------------------
	// Retrieving image resources
	// -----------------------------------------------------------------------------------

	/**
	 * Retrieves an image resource specified by the passed key.
	 *
	 * @param strKey The key of the resource entry
	 * @return The image instance
	 * @throws MissingResourceException When the resource is not found.
	 */
	public Image getImage(String strKey) {
		if (m_imageResources == null) {
			throw new MissingResourceException("No image resources found.", m_strPath, strKey);
		}

		final String l_strResource = m_imageResources.getString(strKey);
		// The bundle value is a path relative to the package directory, resolved through this
		// driver's loader, e.g. "a/b/" + "icons/x.png".
		final URL l_resource = m_loader.getResource(m_strPath + l_strResource);
		if (l_resource == null) {
			throw new MissingResourceException("Image file <" + m_strPath + l_strResource + "> not found.", m_strPath, strKey);
		}
		// createImage loads asynchronously. loadImage blocks until loading ends so that errors
		// surface here.
		final Image l_image = Toolkit.getDefaultToolkit().createImage(l_resource);

		// ABORTED is only logged and the image is still returned. ERRORED throws. COMPLETE falls
		// through.
		switch (loadImage(l_image)) {
			case MediaTracker.ABORTED:
				LOG.warning("Image loading aborted for resource <" + l_resource + ">.");
				break;
			case MediaTracker.ERRORED:
				throw new MissingResourceException("Image file corrupt.", m_strPath, strKey);
		}

		return l_image;
	}

	/**
	 * Loads the image and returns the image status.
	 *
	 * @param image The image
	 * @return	The status of the image
	 */
	private int loadImage(Image image) {
		int l_iStatus;

		// Serializes tracker use so that the id increment, wait, status read and removal all refer
		// to the same image.
		synchronized (TRACKER) {
			// A fresh id per image makes statusID report only this image.
			TRACKER.addImage(image, ++ms_iTrackerId);
			try {
				// A timeout of 0 waits without limit.
				TRACKER.waitForID(ms_iTrackerId, 0);
			}
			catch (InterruptedException e) {
				// After an interrupt the status is still read and may show the image as not fully
				// loaded.
				LOG.log(Level.WARNING, "Interrupted while loading image.", e);
			}

			l_iStatus = TRACKER.statusID(ms_iTrackerId, false);
			// Removing the image keeps the shared tracker from holding every image ever loaded.
			TRACKER.removeImage(image, ms_iTrackerId);
		}

		return l_iStatus;
	}


	// -----------------------------------------------------------------------------------
	// Retrieving generic file resources
	// -----------------------------------------------------------------------------------

	/**
	 * Retrieves a URL to a generic file resource.
	 *
	 * @param strKey The key of the file resource
	 * @return	The <code>URL</code> to that resource
	 * @throws MissingResourceException When the resource is not found
	 */
	public URL getURL(String strKey) {
		if (m_fileResources == null) {
			throw new MissingResourceException("No file resources found.", m_strPath, strKey);
		}

		final String l_strResource = m_fileResources.getString(strKey);
		final URL l_resource = m_loader.getResource(m_strPath + l_strResource);
		if (l_resource == null) {
			throw new MissingResourceException("File <" + m_strPath + l_strResource + "> not found.", m_strPath, strKey);
		}

		return l_resource;
	}


	// -----------------------------------------------------------------------------------
	// Retrieving XML file resources
	// -----------------------------------------------------------------------------------

	/**
	 * Retrieves a <code>Document</code> to an XML resource as specified by the passed key.
	 *
	 * @param strKey The key of the resource entry
	 * @return The document instance
	 * @throws MissingResourceException When the resource is not found.
	 */
	public Document getDocument(String strKey) {
		// getURL has already thrown if the file bundle, the entry or the file is missing, so
		// m_fileResources is non-null below.
		final URL l_resource = getURL(strKey);
		final String l_strResource = m_fileResources.getString(strKey);

		InputStream l_inputStream = null;
		try {
			final URLConnection l_urlConn = l_resource.openConnection();
			l_urlConn.connect ();
			l_inputStream = l_urlConn.getInputStream();
		} catch (IOException e) {
			throw new MissingResourceException("Could not create InputStream for file <" + m_strPath + l_strResource + ">.", m_strPath, strKey);
		}

		if (l_inputStream == null) {
			throw new MissingResourceException("Could not create InputStream for file <" + m_strPath + l_strResource + ">.", m_strPath, strKey);
		}

		Document l_document = null;
		try {
			final DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities
			l_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			l_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			final DocumentBuilder l_builder = l_factory.newDocumentBuilder();

			l_document = l_builder.parse(l_inputStream);
		}
		catch (IOException e) {
			throw new MissingResourceException("Could not read XML file <" + m_strPath + l_strResource + ">.", m_strPath, strKey);
		}
		catch (ParserConfigurationException e) {
			throw new MissingResourceException("Error creating XML parser for document <" + m_strPath + l_strResource + ">.", m_strPath, strKey);
		}
		catch (SAXException e) {
			throw new MissingResourceException("Error while parsing XML document <" + m_strPath + l_strResource + ">.", m_strPath, strKey);
		}
		finally {
			try {
				// l_inputStream is non-null here, because both earlier failure paths threw before
				// this try.
				l_inputStream.close();
			}
			catch (IOException e) {
				LOG.log(Level.WARNING, "Could not close input stream");
			}
		}

		if (l_document == null) {
			throw new MissingResourceException("XML document could not be created from <" + m_strPath + l_strResource + ">.", m_strPath, strKey);
		}

		return l_document;
	}


	// -----------------------------------------------------------------------------------
	// Internal use only
	// -----------------------------------------------------------------------------------

	/**
	 * Clears the cache of resource drivers.
	 */
	static synchronized void dispose() {
		// Drivers already handed out stay usable; only later requests create new instances.
		DRIVERS.clear();
	}
}
