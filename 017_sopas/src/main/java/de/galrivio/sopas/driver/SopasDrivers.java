/*
 * Turns a driver package's Package.xml into driver objects. The public overloads narrow a
 * directory or archive file to a URL, and then the URL to an input stream. The stream is parsed
 * with external entities and external DTD loading disabled and unmarshalled into a
 * JarDescriptionType through one shared JAXB context. One DeviceDriver is built per device entry,
 * plus a SystemDriver when a system entry is present, and each of them receives the
 * under-development flag.
 */
package de.galrivio.sopas.driver;

import de.galrivio.sopas.framework.sdd.packagexml.Version;
import de.galrivio.sopas.udd.jaxb.sddpackage.JarDescriptionType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.sax.SAXSource;

import org.xml.sax.InputSource;

/**
 * Parses the drivers of a Sopas driver archive.
 */
public final class SopasDrivers {

    private static final Logger LOG = Logger.getLogger(SopasDrivers.class.getName());
    /**
     * Created on first use by getContext and shared by all later parses.
     */
    private static JAXBContext ms_context;

    /**
     * Private utils c-tor
     */
    private SopasDrivers() {
        // do nothing
    }

    public static List<IDriver> parseDrivers(final File driverFile) throws Exception {
        // The class loader over the file URL makes findResource look for Package.xml at the root
        // of either a directory or a jar; try-with-resources closes it once parsing has finished.
        try (URLClassLoader classLoader = new URLClassLoader(new URL[] {driverFile.toURI().toURL()})){
            final URL pkginfoUrl = classLoader.findResource("Package.xml");
            // A missing Package.xml is logged and then reported as an IOException.
            if (pkginfoUrl == null) {
                LOG.log(Level.SEVERE, "No {0} found in {1}.", new Object[] {"Package.xml", driverFile.toURI().toURL().toString()}); //$NON-NLS-1$ //$NON-NLS-2$
                throw new IOException(String.format("No %s found in %s.", "Package.xml", driverFile.toURI().toURL().toString()));
            }
            // A directory, rather than an archive file, marks its drivers as under development.
            return parseDrivers(pkginfoUrl, driverFile.isDirectory());
        }
    }

    public static List<IDriver> parseDrivers(final URL pkginfoUrl, final boolean isUnderDevelopment) throws Exception {
        URLConnection connection = pkginfoUrl.openConnection();
        // Disabling caches makes the connection read the current content instead of reusing a
        // cached one.
        connection.setUseCaches(false);
        try (InputStream in = connection.getInputStream()) {
            return parseDrivers(in, isUnderDevelopment);
        }
    }

    /**
     * Read a {@code Package.xml} from the given input stream and
     * parse the drivers of the archive.
     *
     * @param pkginfoInputStream The input stream to read the {@code Package.xml} from.
     * @return A list with the drivers of the package.
     * @throws Exception when accessing the Unified Device Description fails.
     */
    public static List<IDriver> parseDrivers(final InputStream pkginfoInputStream) throws Exception {
        // Callers that pass only a stream get drivers that are not under development.
        return parseDrivers(pkginfoInputStream, false);
    }

    @SuppressWarnings("unchecked")
    public static List<IDriver> parseDrivers(final InputStream pkginfoInputStream, final boolean isUnderDevelopment) throws Exception {

        // Parse without resolving external entities
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        SAXSource source = new SAXSource(parserFactory.newSAXParser().getXMLReader(), new InputSource(pkginfoInputStream));

        // The unchecked cast assumes the document's root maps to JarDescriptionType.
        JAXBElement<JarDescriptionType> plugin = (JAXBElement<de.galrivio.sopas.udd.jaxb.sddpackage.JarDescriptionType>) getContext().createUnmarshaller().unmarshal(source);

        final JarDescriptionType jarDescription = plugin.getValue();
        final List<IDriver> drivers = new ArrayList<>();


        if (!jarDescription.getDevice().isEmpty()) {
            jarDescription.getDevice().forEach(d -> {
                // Every device gets the same IDeFiX flag, derived from the package version rather
                // than from the device version.
                drivers.add( new DeviceDriver(d, isIDeFiXDevice(jarDescription.getVersion()), isUnderDevelopment));
            });
        }

        if (jarDescription.getSystem() != null) {
            // The system section adds at most one driver, appended after all device drivers.
            drivers.add(new SystemDriver(jarDescription.getSystem(), isUnderDevelopment));
        }

        return drivers;
    }

    private static boolean isIDeFiXDevice(final String packageXmlVersion) {
        Version version = Version.createVersion(packageXmlVersion);
        Version idefixVersion = Version.createVersion("3.1.0");

        // A package version equal to 3.1.0 compares as 0 and already counts.
        if (version.compareTo(idefixVersion) >= 0) {   // Is version at least the idefix version
            return true;
        }
        return false;
    }


    /**
     * Synchronized so that concurrent first calls create only one context.
     */
    private static synchronized JAXBContext getContext() throws JAXBException {
        if (ms_context==null) {
             ms_context = JAXBContext.newInstance(JarDescriptionType.class);
        }
        return ms_context ;
   }
}
