package de.galrivio.sopas.resources;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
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

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Used to read and organize resources. Usage works as follows:
 * <pre>
 * final ResourceDriver driver = ResourceDriver.getResourceDriver(this.getClass());
 * ...
 * String message1 = driver.getString(&quot;example.of.string&quot;);
 * ...
 * String message2 = driver.getMessage(&quot;example.of.message&quot;, arg0,
 * 		arg1, arg2, ...);
 * ...
 * char c = driver.getChar(&quot;example.of.char&quot;);
 * ...
 * Image image = driver.getImage(&quot;example.of.image&quot;);
 * </pre>
 * 
 */
public class ResourceDriver {
	private static final Logger LOG = Logger.getLogger(ResourceDriver.class
			.getName());

	/**
	 * Caches one driver per package and loader. Only the synchronized static methods touch it, so
	 * access is serialized on the class lock.
	 */
	private static final Map<String, ResourceDriver> DRIVERS = new HashMap<>();

	/**
	 * MediaTracker needs a Component. This one is never displayed and only owns the tracker.
	 */
	private static final Component COMPONENT = new Component() {
	};
	private static final MediaTracker TRACKER = new MediaTracker(COMPONENT);
	private static int ms_iTrackerId = 0;

	private final String m_strPath;
	private final ClassLoader m_loader;
	private final ResourceBundle m_textResources;
	private final ResourceBundle m_imageResources;
	private final ResourceBundle m_fileResources;

	private ResourceDriver(final String strResourcePackage,
			final ClassLoader loader) {
		// For package "a.b" the bundle base names become "a.b.textResources" and so on, and the
		// file prefix is "a/b/". The default package uses top-level names and an empty prefix.
		final String strPath = strResourcePackage.length() == 0 ? ""
				: strResourcePackage + '.';
		m_strPath = strPath.replace('.', '/');
		m_loader = loader;
		m_textResources = this.getResourceBundle(strPath + "textResources");
		m_imageResources = this.getResourceBundle(strPath + "imageResources");
		m_fileResources = this.getResourceBundle(strPath + "fileResources");
	}

	private ResourceBundle getResourceBundle(final String name) {
		try {
			// A missing bundle is stored as null, so the driver is still created. The matching
			// getter throws MissingResourceException only when it is called.
			return ResourceBundle.getBundle(name, Locale.getDefault(), m_loader);
		} catch (final MissingResourceException e) {
			return null;
		}
	}

	/**
	 * Returns a resource driver for a certain package and a certain classloader
	 * on the application path.
	 * 
	 * @param strPackageName
	 *            the package name the resource driver is used for
	 * @param loader
	 *            the classloader containing the package and its resources
	 * @return the driver
	 */
	public static synchronized ResourceDriver getResourceDriver(
			final String strPackageName, final ClassLoader loader) {
		if (strPackageName == null) {
			throw new NullPointerException("Package name is null.");
		}
		if (loader == null) {
			throw new NullPointerException("Classloader is null.");
		}

		final StringBuilder sb = new StringBuilder();
		sb.append(strPackageName);
		sb.append('.');
		// The key joins the package name and the loader's hash code, e.g. "a.b." followed by that
		// number.
		sb.append(loader.hashCode());

		final String strPath = sb.toString();
		ResourceDriver driver = DRIVERS.get(strPath);

		if (driver == null) {
			driver = new ResourceDriver(strPackageName, loader);
			DRIVERS.put(strPath, driver);
		}

		return driver;
	}

	/**
	 * Returns a resource driver for a class contained in a package.
	 * <p/>
	 * Resource files have to be named as follows:
	 * <ul>
	 * <li>{@code textResources.properties} including text resources</li>
	 * <li>{@code imageResources.properties} including image resources</li>
	 * <li>{@code fileResources.properties} including file resources</li>
	 * </ul>
	 * You may leave out some kind of resources, but a {@code MissingResourceException}
	 * will be thrown in case of erroneous methods being called.
	 * 
	 * @param c the class
	 * @return the driver
	 */
	public static ResourceDriver getResourceDriver(final Class<? extends Object> c) {
		if (c == null) {
			throw new NullPointerException("The class object is null.");
		}

		// For a nested class such as "a.b.Outer$Inner" this yields "a.b". A class without a dot
		// maps to the default package "".
		final String strClassName = c.getName();
		final int iIndexOfPoint = strClassName.lastIndexOf('.');

		final String strPackageName = iIndexOfPoint == -1 ? "" : strClassName
				.substring(0, iIndexOfPoint);

		// Classes whose getClassLoader() returns null end in the NullPointerException of the other
		// overload.
		return getResourceDriver(strPackageName, c.getClassLoader());
	}

	/**
	 * Returns the loaded text resource bundle.
	 * 
	 * @return the bundle
	 * @throws RuntimeException if no text resources were found
	 */
	public ResourceBundle getTextResourceBundle() {
		if (m_textResources == null) {
			throw new RuntimeException("No text resources found in path " + m_strPath);
		}
		return m_textResources;
	}

	/**
	 * Returns a text resource.
	 * 
	 * @param strName the text resource's name
	 * @return the resource
	 * @throws java.util.MissingResourceException if resource does not exist
	 */
	public String getString(final String strName) {
		if (m_textResources == null) {
			throw new MissingResourceException("No text resources found.",
					m_strPath, strName);
		}
		// ResourceBundle throws MissingResourceException for an unknown key.
		return m_textResources.getString(strName);
	}

	/**
	 * Returns a text resource describing a message with variable parts.
	 * <p/>
	 * Example:
	 * <pre>
	 * final ResourceDriver driver;
	 * ...
	 * final String message = driver.getMessage("example.message", "cheesecake", 23, 4.12);
	 * </pre>
	 * The {@code textResources.properties} file will include the following
	 * line: <pre>example.message=Should not display {0} for more than {1} seconds. Cost: {2}.</pre>
	 * So the above constructed example returns the following message:
	 * <pre>Should not display cheesecake for more than 23 seconds. Cost: 4.12.</pre>
	 * 
	 * @param strName the resources name
	 * @param astrArguments the arguments
	 * @return the message
	 * @throws java.util.MissingResourceException if resource is missing
	 * @throws IllegalArgumentException if message string is wrong
	 * @see java.text.MessageFormat
	 */
	public String getMessage(final String strName, final Object... astrArguments) {
		final String str = getString(strName);
		if (str == null) {
			throw new MissingResourceException(
					"Missing message string resource.", m_strPath, strName);
		}
		return MessageFormat.format(str, astrArguments);
	}

	/**
	 * Returns a text resource describing a message with variable parts.
	 * <p/>
	 * Example:
	 * <pre>
	 * final ResourceDriver driver;
	 * ...
	 * final String message = driver.getMessage("example.message", "cheesecake", 23, 4.12);
	 * </pre>
	 * The {@code textResources.properties} file will include the following
	 * line: <pre>example.message=Should not display {0} for more than {1} seconds. Cost: {2}.</pre>
	 * So the above constructed example returns the following message:
	 * <pre>Should not display cheesecake for more than 23 seconds. Cost: 4.12.</pre>
	 * 
	 * @param strName the resources name
	 * @param argument the single argument, or an array of arguments
	 * @return the message
	 * @throws java.util.MissingResourceException if resource is missing
	 * @throws IllegalArgumentException if message string is wrong
	 * @see java.text.MessageFormat
	 */
	public String getMessage(final String strName, final Object argument) {
		final Object[] ax;
		// Any Object[] passed as the single argument, including a String[], becomes the argument
		// list itself. For example new Object[] {1, 2} fills {0} and {1}, while any other value
		// fills only {0}.
		if (argument instanceof Object[]) {
			ax = (Object[]) argument;
		} else {
			ax = new Object[] { argument };
		}
		final String str = getString(strName);
		if (str == null) {
			throw new MissingResourceException(
					"Missing message string resource.", m_strPath, strName);
		}
		return MessageFormat.format(str, ax);
	}

	/**
	 * Returns a character resource.
	 * 
	 * @param strName the resource's name
	 * @return the character
	 * @throws java.util.MissingResourceException if resource is missing or empty
	 */
	public char getChar(final String strName) {
		final String str = getString(strName);

		if ((str == null) || (str.length() == 0)) {
			throw new MissingResourceException(
					"Empty or missing character resource.", m_strPath, strName);
		}

		// Only the first character is used, so "abc" yields 'a'.
		return str.charAt(0);
	}

	/**
	 * Returns an image resource.
	 * <p/>
	 * This method is reliable in conjunction with Swing elements. Thus waits
	 * until the image is completely loaded.
	 * 
	 * @param strName the resource's name
	 * @return the image
	 * @throws java.util.MissingResourceException if resource is missing or has wrong format
	 */
	public Image getImage(final String strName) {
		if (m_imageResources == null) {
			throw new MissingResourceException("No image resources found.",
					m_strPath, strName);
		}

		final String strFile = m_imageResources.getString(strName);
		// Entries in imageResources are file names relative to the package directory, e.g. "a/b/"
		// plus "icon.png".
		final URL url = m_loader.getResource(m_strPath + strFile);

		if (url == null) {
			throw new MissingResourceException("Image file <" + m_strPath
					+ strFile + "> not found.", m_strPath, strName);
		}

		final Image img = Toolkit.getDefaultToolkit().createImage(url);
		final int iStatus = loadImage(img);
		// An aborted load is only logged and the partly loaded image is still returned, while an
		// error load throws.
		switch (iStatus) {
		case MediaTracker.ABORTED:
			LOG.warning("Image loading aborted for resource <" + url + ">.");
			break;
		case MediaTracker.ERRORED:
			throw new MissingResourceException("Image file corrupt.",
					m_strPath, strName);
		default:
			// fine
		}

		return img;
	}

	/**
	 * Tracks image loading and ensures complete loading of images for using in
	 * Swing elements.
	 * 
	 * @param img the image to load
	 * @return the status id
	 * @see java.awt.MediaTracker#COMPLETE
	 */
	private int loadImage(final Image img) {
		synchronized (TRACKER) {
			// Each image gets a fresh id, incremented under the TRACKER lock, so the wait and
			// status below refer to this image alone.
			TRACKER.addImage(img, ++ms_iTrackerId);
			try {
				// A timeout of 0 waits with no time limit. If interrupted, the warning is logged
				// and the status read below may not yet be COMPLETE.
				TRACKER.waitForID(ms_iTrackerId, 0);
			} catch (final InterruptedException e) {
				LOG.log(Level.WARNING, "Interrupted while loading image.", e);
			}
			// Passing false reads the current status without starting a new load.
			final int i = TRACKER.statusID(ms_iTrackerId, false);
			// Removing the image keeps the shared tracker from holding every image ever loaded.
			TRACKER.removeImage(img, ms_iTrackerId);
			return i;
		}
	}

	/**
	 * Returns a file resource.
	 * 
	 * @param strName the resource's name
	 * @return the URL of the file
	 * @throws java.util.MissingResourceException if resource is missing
	 */
	public URL getURL(final String strName) {
		if (m_fileResources == null) {
			throw new MissingResourceException("No file resources found.",
					m_strPath, strName);
		}

		final String strFile = m_fileResources.getString(strName);
		final URL ret = m_loader.getResource(m_strPath + strFile);

		if (ret == null) {
			throw new MissingResourceException("File <" + m_strPath + strFile
					+ "> not found.", m_strPath, strName);
		}

		return ret;
	}

	/**
	 * Returns an XML file resource.
	 * 
	 * @param strName the resource's name
	 * @return an XML document
	 * @throws java.util.MissingResourceException if resource is missing
	 */
	public Document getDocument(final String strName) {
		final URL url = getURL(strName);
		// m_fileResources is not null here, because getURL has already thrown in that case.
		final String strFile = m_fileResources.getString(strName);

		InputStream stream = null;
		try {
			final URLConnection conn = url.openConnection();
			conn.connect();
			stream = conn.getInputStream();
		} catch (final IOException e) {
			// fall through
		}

		// An IOException from opening the connection is reported as MissingResourceException
		// instead.
		if (stream == null) {
			throw new MissingResourceException(
					"Could not create InputStream for file <" + m_strPath
							+ strFile + ">.", m_strPath, strName);
		}

		Document doc = null;
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory
					.newInstance();
			// external entities are not resolved
			factory.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			factory.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			doc = factory.newDocumentBuilder().parse(stream);
		} catch (final IOException e) {
			throw new MissingResourceException("Could not read XML file <"
					+ m_strPath + strFile + ">.", m_strPath, strName);
		} catch (final ParserConfigurationException e) {
			throw new MissingResourceException("Error creating XML parser for "
					+ "document <" + m_strPath + strFile + ">.", m_strPath,
					strName);
		} catch (final SAXException e) {
			throw new MissingResourceException("Error while parsing XML "
					+ "document <" + m_strPath + strFile + ">.", m_strPath,
					strName);
		} finally {
			try {
				// stream is never null here, since the null case threw before the try.
				stream.close();
			} catch (final IOException e) {
				LOG.log(Level.WARNING, "Could not close input stream");
			}
		}

		// This is only reached if parse returned null without throwing.
		if (doc == null) {
			throw new MissingResourceException("XML document could not be "
					+ "created from <" + m_strPath + strFile + ">.", m_strPath,
					strName);
		}

		return doc;
	}

	/**
	 * Drivers already handed out stay usable. Later lookups create and cache new instances.
	 */
	static synchronized void dispose() {
		DRIVERS.clear();
	}
}
