/*
 * Reads an SSD plugin archive through a URL class loader. The constructor parses Package.xml right
 * away and keeps the JarDescription Version attribute and the System element; later calls run
 * relative XPath queries against that element. Every resource lookup goes through getURL, which
 * searches only this loader's own URLs, and openFile opens a stream on the URL it returns.
 * Properties and device idents are parsed on first request and cached in fields that are never
 * cleared. openUdd takes its file path from the ContractCID property, and openEncryptedUdd wraps
 * that stream in a decrypting one.
 */
package de.galrivio.sopas.framework.system.apiimpl;

import de.galrivio.sopas.framework.sdd.database.BuildInfo;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.zero.api.IZAResourceDriver;
import de.galrivio.sopas.zero.api.IZASddAccess;
import de.galrivio.sopas.zero.api.ZAException;
import de.galrivio.sopas.zero.apiimpl.Crypt;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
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
 * Access to the SSD sections of the plugin file.
 */
public final class SSDAccess implements IZASddAccess {

    /**
     * The only place getURL and openFile search, since findResource does not ask the parent
     * loader; getClassLoader returns this same loader.
     */
    private final URLClassLoader m_loader;
    private final Document m_packageXml;
    private final String m_packageXmlVersion;
    /**
     * Starting node for the relative paths Properties/Prop, Ident/DeviceInfo and Ident/BuildInfo.
     */
    private final Node m_system;
	private Map<String, String> m_properties;
	private List<IDeviceIdent> m_idents;

    public SSDAccess(final URL ssd) throws ZAException {
        this(new URLClassLoader(new URL[] { ssd }));
    }

    /**
     * Every failure is wrapped in one ZAException: a missing Package.xml, a parse error, or a
     * missing Version attribute, where getNamedItem returns null and getNodeValue then throws.
     */
    public SSDAccess(final URLClassLoader classLoader) throws ZAException {
        m_loader = classLoader;
        try {
            // m_loader must be assigned first, because reading the descriptor goes through
            // openFile and getURL.
            m_packageXml = readPackageXml();
            final XPath l_xpath = XPathFactory.newInstance().newXPath();
            m_packageXmlVersion = ((NodeList) l_xpath.evaluate("/JarDescription",
                    m_packageXml, XPathConstants.NODESET)).item(0).getAttributes().getNamedItem("Version")
                    .getNodeValue();
            m_system = ((NodeList) l_xpath.evaluate("/JarDescription/System", m_packageXml, XPathConstants.NODESET))
                    .item(0);
        } catch (final Exception e) {
            throw new ZAException("Error reading SSD.", e);
        }
    }

	/**
	 * Builds the map once, and every later call returns the same instance. When two Prop elements
	 * share an Ident, the later one wins: Ident "A" with Value "1", then "A" with "2", leaves A
	 * mapped to "2".
	 */
	private Map<String, String> internalGetProperties() throws XPathExpressionException {
		if ( m_properties == null) {
	        m_properties =  new HashMap<String, String>();
	        XPath l_xpath = XPathFactory.newInstance().newXPath();
			NodeList l_props = ( NodeList ) l_xpath.evaluate("Properties/Prop", m_system, XPathConstants.NODESET);
			for( int i = 0; i < l_props.getLength(); i++) {
				NamedNodeMap l_atts = l_props.item(i).getAttributes();
				m_properties.put( l_atts.getNamedItem("Ident").getNodeValue(), l_atts.getNamedItem("Value").getNodeValue() );
			}
		}
		
		return m_properties;
	}
    
    private Document readPackageXml() throws SAXException, IOException, ParserConfigurationException, ZAException {
        final InputStream l_is = openFile("Package.xml");
        try {
            final DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
            // do not resolve external entities from the package descriptor
            l_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            l_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            l_factory.setXIncludeAware(false);
            final DocumentBuilder l_builder = l_factory.newDocumentBuilder();
            return l_builder.parse(l_is);
        } finally {
            // Runs whether or not parsing succeeded, so the descriptor stream is always released.
            Safely.close(l_is);
        }
    }

    @Override
    public InputStream openFile(final String path) throws ZAException {
        final URL l_resource = getURL(path);
        try {
            return l_resource.openStream();
        } catch (final IOException e) {
            throw new ZAException("Error opening file " + path);
        }
    }

    @Override
    public URL getURL(final String path) throws ZAException {
        // findResource returns null rather than throwing, so the null check turns an absent
        // resource into a ZAException that names the path.
        final URL l_resource = m_loader.findResource(path);
        if (l_resource == null) {
            throw new ZAException("The requested resources doesn't exist " + path);
        }
        return l_resource;
    }

    @Override
    public String getPackageVersion() {
        return m_packageXmlVersion;
    }
    
	@Override
	public Map<String, String> getProperties() throws ZAException {
		try {
			return internalGetProperties();
		} catch (XPathExpressionException e) {
            throw new ZAException("Error reading properties." , e);
		}
	}
	
	public ClassLoader getClassLoader() {
		return m_loader;
	}

	public InputStream openUdd() throws ZAException {
		try {
			// The UDD location inside the archive is the Value of the Prop whose Ident is
			// ContractCID; any failure on the way is wrapped in one ZAException.
			String l_path = internalGetProperties().get("ContractCID"); 
			return openFile(l_path);
		} catch (Exception e) {
            throw new ZAException("Error opening UDD." , e);
		}
	}

    @Override
    public InputStream openEncryptedUdd() throws ZAException {
        // Kept outside the try so that openUdd's own ZAException propagates unchanged.
        final InputStream l_is = openUdd();
        try {
            return Crypt.createDecryptingInputStream(l_is);
        } catch (final Exception e) {
            // The caller never receives the raw stream if wrapping fails, so it is closed here.
            Safely.close(l_is);
            throw new ZAException("Error opening UDD." , e);
        }
    }

    public IZAResourceDriver getResources() throws ZAException {
        throw new ZAException();
    }

	/**
	 * On first call, builds a list holding a single Ident from the DeviceInfo Name and Version
	 * attributes and a BuildInfo; later calls return that cached list.
	 */
	public List<IDeviceIdent> getDeviceIdents() throws ZAException {
		if ( m_idents == null) {
	        m_idents =  new ArrayList<IDeviceIdent>();
	        XPath l_xpath = XPathFactory.newInstance().newXPath();
	        Element l_deviceInfo = null;
	        try {
	        	l_deviceInfo = ( Element ) l_xpath.evaluate("Ident/DeviceInfo", m_system, XPathConstants.NODE);
	        } catch (XPathExpressionException e) {
	            throw new ZAException("Error reading system Ident/DeviceInfo." , e);
			}
	        Element l_buildInfo = null;
	        try {
	        	l_buildInfo = ( Element ) l_xpath.evaluate("Ident/BuildInfo", m_system, XPathConstants.NODE);
	        } catch (XPathExpressionException e) {
	            throw new ZAException("Error reading system Ident/BuildInfo." , e);
			}

	        // Element.getAttribute returns an empty string for an absent attribute, so missing
	        // build fields become empty values rather than errors.
	        final BuildInfo l_info = new BuildInfo( l_buildInfo.getAttribute("BuildTime"), l_buildInfo.getAttribute("BuildNumber"), l_buildInfo.getAttribute("BuildVersion"), l_buildInfo.getAttribute("GenVersion") );
	        Ident l_ident = new Ident( l_deviceInfo.getAttributes().getNamedItem("Name").getNodeValue(), l_deviceInfo.getAttributes().getNamedItem("Version").getNodeValue(), l_info  );
			m_idents.add(l_ident);
		}
		return m_idents;
	}

	public IDeviceIdent getVariant() throws ZAException {
		// Returns the first entry of that list, which is the one Ident it holds.
		return getDeviceIdents().get(0);
	}

}
