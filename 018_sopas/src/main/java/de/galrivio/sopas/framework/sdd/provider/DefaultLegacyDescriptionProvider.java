/*
 * Resolves a device description for one ident by reading Package.xml through a device class
 * loader, picking the Device entry whose name and version match, and loading the classes it lists.
 * The Core library's main class is instantiated and its first device definition is wrapped as a
 * LegacyDeviceDescription, while DevicePages and Frontend libraries register bean classes by ident
 * in one shared map. setIdent and setClassLoader must be called before getDescription, which
 * parses once and caches the result. The bean map then feeds getLibraryClass, getLibraryObject and
 * getResourceCollections.
 */
package de.galrivio.sopas.framework.sdd.provider;

import de.galrivio.sopas.framework.core.device.DeviceObject;
import de.galrivio.sopas.framework.core.device.devicedefinition.DeviceDefinition;
import de.galrivio.sopas.framework.device.model.LegacyDescriptionProvider;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceInfo;
import de.galrivio.sopas.scl.ISDDReader;
import de.galrivio.sopas.utils.Safely;
import de.galrivio.sopas.zero.api.ZAException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class DefaultLegacyDescriptionProvider extends LegacyDescriptionProvider {
    private static final Logger LOGGER = Logger.getLogger(DefaultLegacyDescriptionProvider.class.getName());

    private URLClassLoader m_classLoader;
    private Ident m_ident;
    private IDeviceDescription m_deviceDescription;
    /**
     * Maps bean idents to loaded classes. Device page beans go in first and Frontend resource
     * beans after, so a later put under the same ident replaces the earlier class.
     */
    private final Map<String, Class<?>> m_libraryObjects = new HashMap<String, Class<?>>();
    private Class<?> m_beanArgumentsClass;
    private Class<?> m_beanResourcesClass;
    /**
     * Built on the first getResourceCollections call and reused afterwards.
     */
    private ILegacyResourceCollection m_resourceCollection;
    private boolean m_isLegacyDevice = false;

    @Override
    public void setIdent(Ident ident) {
        m_ident = ident;
    }

    @Override
    public void setClassLoader(URLClassLoader classLoader) {
        m_classLoader = classLoader;
    }

    /**
     * Instantiates the class registered under beanID through its no-argument constructor; beanID
     * must be one registered while parsing.
     */
    public Object getLibraryObject(String beanID) throws InstantiationException, IllegalAccessException {
        return getLibraryClass(beanID).newInstance();
    }

    /**
     * Null for ids not registered; entries exist only after getDescription has parsed Package.xml.
     */
    public Class<?> getLibraryClass(String beanID) {
        return m_libraryObjects.get(beanID);
    }

    @Override
    public IDeviceDescription getDescription(IDeviceInfo deviceInfo, ISDDReader sddReader) throws IOException {
        try {
            if (m_deviceDescription == null) {
                parsePackageXml();
            }
            return m_deviceDescription;
        } catch (SAXException | ParserConfigurationException | ZAException | XPathExpressionException | ClassNotFoundException | InstantiationException
                | IllegalAccessException e) {
            throw new IOException(e);
        }
    }

    private void parsePackageXml() throws SAXException, IOException, ParserConfigurationException, ZAException, XPathExpressionException,
            ClassNotFoundException, InstantiationException, IllegalAccessException {
        Document l_packageXml = readPackageXml();
        String l_name = m_ident.getName();
        String l_version = m_ident.getVersion();
        // Keeps Device elements whose Ident/DeviceInfo Name and Version both equal the ident's;
        // for name A and version 2.0, a Device with Name A and Version 1.0 is not matched.
        NodeList l_devices = (NodeList) evaluate("/JarDescription/Device[Ident/DeviceInfo/@Name='" + l_name + "' and Ident/DeviceInfo/@Version='" + l_version + "']",
                l_packageXml, XPathConstants.NODESET);
        // Only exactly one match is read; zero or several matches are just logged, leaving the
        // description null.
        if (l_devices.getLength() == 1) {
            readDeviceDescription(l_devices.item(0));
        } else if (l_devices.getLength() > 1) {
            LOGGER.log(Level.SEVERE, new StringBuilder().append("Too much device descriptions found for ").append(m_ident).toString());
        } else {
            LOGGER.log(Level.SEVERE, new StringBuilder().append("No device description found for ").append(m_ident).toString());
        }
    }

    private void readDeviceDescription(Node device) throws XPathExpressionException, ClassNotFoundException, InstantiationException, IllegalAccessException {
        // Each Core library's MainClass bean is loaded and instantiated as a DeviceObject; with
        // several Core libraries the last one's description is kept.
        NodeList l_coreLibraries = (NodeList) evaluate("Library[@Name='Core']", device, XPathConstants.NODESET);
        for (int l_currentIndex = 0; l_currentIndex < l_coreLibraries.getLength(); l_currentIndex++) {
            Node l_currentLibrary = l_coreLibraries.item(l_currentIndex);
            String l_packageName = (String) evaluate("@PackageName", l_currentLibrary, XPathConstants.STRING);
            String l_className = (String) evaluate("Bean[@Ident='MainClass']/@Class", l_currentLibrary, XPathConstants.STRING);
            Class<?> l_loadedMainClass = m_classLoader.loadClass(createClassName(l_packageName, l_className));
            DeviceObject l_newInstance = (DeviceObject) l_loadedMainClass.newInstance();
            // Only the first device definition is wrapped.
            DeviceDefinition l_deviceDefinition = (DeviceDefinition) l_newInstance.getDeviceDefinitions().get(0);
            m_deviceDescription = wrap(l_deviceDefinition);
        }

        NodeList l_devicePagesLibrary = (NodeList) evaluate("Library[@Name='DevicePages']", device, XPathConstants.NODESET);
        for (int l_currentIndex = 0; l_currentIndex < l_devicePagesLibrary.getLength(); l_currentIndex++) {
            Node l_forCurrentLibrary = l_devicePagesLibrary.item(l_currentIndex);
            loadDevicePages(l_forCurrentLibrary);
        }
        readResourceCollections(device);
    }

    /**
     * Creates a fresh XPath per query and casts the result unchecked, so the QName must match the
     * caller's cast: NODESET for NodeList, STRING for String.
     */
    private <T> T evaluate(String xPath, Node onDevice, QName type) throws XPathExpressionException {
        return (T) XPathFactory.newInstance().newXPath().evaluate(xPath, onDevice, type);
    }

    private void readResourceCollections(Node device) throws XPathExpressionException, ClassNotFoundException {
        // Matches every library whose Name contains Frontend, not only an exact name.
        NodeList l_resourcesLibrary = (NodeList) evaluate("Library[contains(@Name,'Frontend')]", device, XPathConstants.NODESET);
        for (int l_currentIndex = 0; l_currentIndex < l_resourcesLibrary.getLength(); l_currentIndex++) {
            Node l_currentLibrary = l_resourcesLibrary.item(l_currentIndex);
            String l_packageName = (String) evaluate("@PackageName", l_currentLibrary, XPathConstants.STRING);
            // A STRING evaluation of a node-set yields the first matching node's value, so with
            // several Resources beans only the first is registered per library.
            String l_className = (String) evaluate("Bean[contains(@Ident,'Resources')]/@Class", l_currentLibrary, XPathConstants.STRING);
            // Takes the Ident of the same Resources bean matched above. A missing attribute gives
            // an empty string.
            String l_ident = (String) evaluate("Bean[contains(@Ident,'Resources')]/@Ident", l_currentLibrary, XPathConstants.STRING);
            Class<?> l_loadedResourceClass = m_classLoader.loadClass(createClassName(l_packageName, l_className));
            m_libraryObjects.put(l_ident, l_loadedResourceClass);
        }
    }

    private void loadDevicePages(Node currentLibrary) throws XPathExpressionException, ClassNotFoundException {
        String l_packageName = (String) evaluate("@PackageName", currentLibrary, XPathConstants.STRING);
        // Argument and resource classes come from fixed subpackages: package com/acme/pages/ gives
        // com.acme.pages.arguments.BeanArguments and com.acme.pages.resources.BeanResources.
        // Several DevicePages libraries overwrite these fields in turn.
        m_beanArgumentsClass = m_classLoader.loadClass(createClassName(new StringBuilder().append(l_packageName).append("arguments.").toString(), "BeanArguments"));
        m_beanResourcesClass = m_classLoader.loadClass(createClassName(new StringBuilder().append(l_packageName).append("resources.").toString(), "BeanResources"));
        // Every Bean of the library is loaded from the library package and registered under its
        // Ident, whatever that ident is.
        NodeList l_beans = (NodeList) evaluate("Bean", currentLibrary, XPathConstants.NODESET);
        for (int l_currentIndex = 0; l_currentIndex < l_beans.getLength(); l_currentIndex++) {
            Node l_currentBean = l_beans.item(l_currentIndex);
            String l_className = (String) evaluate("@Class", l_currentBean, XPathConstants.STRING);
            String l_identName = (String) evaluate("@Ident", l_currentBean, XPathConstants.STRING);
            Class<?> l_loadedMainClass = m_classLoader.loadClass(createClassName(l_packageName, l_className));
            m_libraryObjects.put(l_identName, l_loadedMainClass);
        }
    }

    public boolean isLegacyDevice() {
        return m_isLegacyDevice;
    }

    public void setIsLegacyDevice(boolean isLegacyDevice) {
        m_isLegacyDevice = isLegacyDevice;
    }

    private String createClassName(String packageName, String className) {
        // com/acme/dev plus Main gets a dot appended, giving com/acme/dev.Main and then
        // com.acme.dev.Main; com/acme/dev/ already ends in a separator and gives com.acme.dev.Main
        // too.
        String l_qualifiedClassName = new StringBuilder().append(fix(packageName)).append(className).toString();
        return l_qualifiedClassName.replace('/', '.');
    }

    private String fix(String packageName) {
        return (packageName.endsWith("/") || packageName.endsWith(".")) ? packageName : new StringBuilder().append(packageName).append(".").toString();
    }

    private Document readPackageXml() throws SAXException, IOException, ParserConfigurationException, ZAException {
        InputStream l_is = openFile("Package.xml");
        try {
            // external entities and DTDs are not resolved
            DocumentBuilderFactory l_factory = DocumentBuilderFactory.newInstance();
            l_factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            l_factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            l_factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            l_factory.setExpandEntityReferences(false);
            return l_factory.newDocumentBuilder().parse(l_is);
        } finally {
            Safely.close(l_is);
        }
    }

    private InputStream openFile(String path) throws ZAException {
        // URLClassLoader.findResource searches only this loader's own URLs, not its parents, so
        // Package.xml must be reachable there.
        URL l_resource = m_classLoader.findResource(path);
        // A missing resource and one that cannot be opened end in the same ZAException.
        if (l_resource != null) {
            try {
                return l_resource.openStream();
            } catch (IOException e) {
                throw new ZAException(new StringBuilder().append("Error opening file ").append(path).toString());
            }
        } else {
            throw new ZAException(new StringBuilder().append("Error opening file ").append(path).toString());
        }
    }

    private IDeviceDescription wrap(DeviceDefinition deviceDefinition) {
        return new LegacyDeviceDescription(deviceDefinition, m_ident);
    }

    /**
     * The factory is used only on the first call; later calls return the cached collection
     * whatever factory is passed. Call it after getDescription, since the collection is made from
     * the classes registered while parsing.
     */
    public ILegacyResourceCollection getResourceCollections(ILegacyResourceCollectionFactory factory) {
        if (m_resourceCollection == null) {
            m_resourceCollection = factory.createResourceCollection(m_libraryObjects.values());
        }
        return m_resourceCollection;
    }

    public Class<?> getBeanArgumentsClass() {
        return m_beanArgumentsClass;
    }

    public Class<?> getBeanResourcesClass() {
        return m_beanResourcesClass;
    }

}
