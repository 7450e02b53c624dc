/*
 * Reads device descriptions either from a single CID XML file or from an SDD archive read as a
 * JAR, and turns them into IDeviceDescription objects, one per accepted device ident. For an SDD,
 * package.xml is parsed first; its JarDescription Version decides whether a ContractCID location
 * is looked up and whether ConditionsSpec.xml must be present. The archive is then reopened to
 * read the device and the conditions. createDeviceDescriptions joins a device, an optional
 * conditions model, a class loader and a filter, for both the CID and the SDD paths. Overloads
 * given no filter pass an AcceptAllFilter.
 */
package de.galrivio.sopas.udd.jaxb.adapter.et;

import de.galrivio.sopas.scl.DescriptionParser;
import de.galrivio.sopas.scl.DescriptionProvider;
import de.galrivio.sopas.scl.DeviceDescriptionFilter;
import de.galrivio.sopas.scl.IDeviceDescription;
import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.scl.internal.DeviceIdent;
import de.galrivio.sopas.udd.jaxb.cid.Device;
import de.galrivio.sopas.udd.jaxb.conditions.Conditions;
import de.galrivio.sopas.utils.Safely;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 *
 * Class to read and parse different sources to create IDeviceDescription's
 *
 */
public final class JaxbDescriptionParser extends DescriptionParser {

    private static final Logger LOG = Logger.getLogger(JaxbDescriptionParser.class.getName());

    /** The minimal major version of JarDescription attribute for the right XML format to parse there */
    private static final int MIN_MAJOR_VERSION = 3;
    /** The minimal minor version of JarDescription attribute for the right XML format to parse there */
    private static final int MIN_MINOR_VERSION = 1;

    /** The Jar description element in the package.xml */
    private static final String JAR_DESCRIPTION_ELEMENT = "JarDescription";
    /** The Prop element in the package.xml */
    private static final String PROP_ELEMENT = "Prop";
    /** The version attribute in the package.xml */
    private static final String VERSION_ATTRIBUTE = "Version";
    /** The value attribute in the package.xml */
    private static final String VALUE_ATTRIBUTE = "Value";
    /** The ident attribute in the package.xml */
    private static final String IDENT_ATTRIBUTE = "Ident";

    /** Name of the Contract CID element in the package.xml */
    private static final String CONTRACT_CID = "ContractCID";
    /**  Regexpression to split the JarDescription Version attribute */
    private static final String DOT_REGEX = "\\.";

    /** Name of the package.xml file */
    private static final String PACKAGE_XML_NAME = "package.xml";

    /** Suffix of the sUdd XML file */
    private static final String SUDD_SUFFIX = "sUdd.xml";

    /** Name of the conditions spec file */
    private static final String CONDITIONS_SPEC = "ConditionsSpec.xml";


    /**
     * No condition XML or class loader is passed, so createFromCID leaves the conditions model
     * null.
     */
    @Override
    public final List<IDeviceDescription> parseFromCID(final URL cid, final boolean isEncrypted) throws IOException {
        return createFromCID(cid, isEncrypted, null, null, new AcceptAllFilter());
    }

    /**
     * The conditions are loaded only when both conditionXml and conditionClassLoader are non-null;
     * the loader is handed on even when no conditions are read.
     */
    @Override
    public List<IDeviceDescription> parseFromCID(final URL cid, final boolean isEncrypted, final URL conditionXml,
            final ClassLoader conditionClassLoader, final DeviceDescriptionFilter descriptionFilter) throws IOException {
        return createFromCID(cid, isEncrypted, conditionXml, conditionClassLoader, descriptionFilter);
    }

    @Override
    public final List<IDeviceDescription> parseFromSDD(final URL sdd) throws IOException {
        return parseFromSDD(sdd, new AcceptAllFilter());
    }

    @Override
    public List<IDeviceDescription> parseFromSDD(final URL sdd, final DeviceDescriptionFilter descriptionFilter) throws IOException {
        // The new URLClassLoader uses the SDD URL as its only classpath entry and
        // DescriptionProvider's loader as parent, so classes packed in the archive can be resolved
        // through it.
        return parseFromSDD(sdd, new URLClassLoader(new URL[]{sdd}, DescriptionProvider.class.getClassLoader()), descriptionFilter);
    }

    @Override
    public List<IDeviceDescription> parseFromSDD(final URL sdd, final ClassLoader descriptionClassLoader) throws IOException {
        return parseFromSDD(sdd, descriptionClassLoader, new AcceptAllFilter());
    }

    /**
     * The archive is opened three times here (package.xml, device, conditions), because each
     * JarInputStream can only be walked forward once.
     */
    @Override
    public List<IDeviceDescription> parseFromSDD(final URL sdd, final ClassLoader descriptionClassLoader,
            final DeviceDescriptionFilter descriptionFilter) throws IOException {
        // May be null if package.xml is missing or unreadable; the steps below still run and then
        // behave as for a pre-3.1 archive.
        final Document l_packageXML = getPackageXML(sdd);

        final Device l_device = getDeviceFromSdd(sdd, l_packageXML);

        Conditions l_conditionModel = null;
        // A null or unparsable package.xml makes isIdefixOrNewer return false, so
        // ConditionsSpec.xml is then required and its absence throws.
        if (isIdefixOrNewer(l_packageXML)) { // if JarDescription >= 3.1
            l_conditionModel = getConditionsFromSdd(sdd, false);
        } else {
            l_conditionModel = getConditionsFromSdd(sdd, true);
        }

        return createDeviceDescriptions(l_device, l_conditionModel, descriptionClassLoader, descriptionFilter);
    }

    /**
     * Opens the given resource of an SDD.
     *
     * @return the stream, or null if the resource is null or cannot be opened
     */
    @Override
    public InputStream getFileFromSDD(final URL resourceUrl) {
        if (resourceUrl == null) {
            return null;
        }
        try {
            return resourceUrl.openStream();
        } catch (IOException e) {
            LOG.warning(e.getMessage());
            return null;
        }
    }

    /**
     * Returns the Value of the Prop element whose Ident is <code>nodeName</code> in the given
     * package.xml, or null if there is none.
     */
    @Override
    public String getFilePathFromSDD(final URL packageXmlUrl, final String nodeName) throws IOException {
        // The stream is opened outside the try, so an IOException from openStream reaches the
        // caller unwrapped, while parser and configuration errors are wrapped with the URL.
        final InputStream l_is = packageXmlUrl.openStream();
        final Document l_packageXML;
        try {
            l_packageXML = createDocumentBuilder().parse(l_is);
        } catch (Exception e) {
            throw new IOException("Cannot read " + packageXmlUrl, e);
        } finally {
            Safely.close(l_is);
        }
        final NodeList l_propElements = l_packageXML.getElementsByTagName(PROP_ELEMENT);
        for (int i = 0; i < l_propElements.getLength(); i++) {
            // Prop elements without an Ident are skipped; the first Prop whose Ident matches ends
            // the search, even if it has no Value, in which case null is returned.
            final Node l_ident = l_propElements.item(i).getAttributes().getNamedItem(IDENT_ATTRIBUTE);
            if (l_ident != null && l_ident.getNodeValue().equals(nodeName)) {
                final Node l_value = l_propElements.item(i).getAttributes().getNamedItem(VALUE_ATTRIBUTE);
                return l_value == null ? null : l_value.getNodeValue();
            }
        }
        return null;
    }

    private final List<IDeviceDescription> createFromCID(final URL cid, final boolean isEncrypted,
                                                         final URL conditionXml, final ClassLoader conditionClassLoader,
                                                         final DeviceDescriptionFilter descriptionFilter) throws IOException {
        final Device l_device = getDeviceFromXml(cid, isEncrypted);

        final Conditions l_conditionModel;
        if (conditionXml != null && conditionClassLoader != null) {
            l_conditionModel = getConditionsFromXML(conditionXml);
        } else {
            l_conditionModel = null;
        }

        return createDeviceDescriptions(l_device, l_conditionModel, conditionClassLoader, descriptionFilter);
    }

    /**
     * Builds one description per device ident that the filter accepts; the returned list is empty
     * when the filter rejects all of them.
     */
    private static List<IDeviceDescription> createDeviceDescriptions(final Device device, final Conditions conditionModel,
                                                                     final ClassLoader classLoader,
                                                                     final DeviceDescriptionFilter descriptionFilter) {

        // Index 0 always holds the main device, and variants follow in document order;
        // VariantFilter below relies on these indices.
        final ArrayList<DeviceIdent> l_deviceIdents = new ArrayList<DeviceIdent>();  // List for main and variants

        /* main device */
        l_deviceIdents.add(new DeviceIdent(device.getStandardsInfo().getDeviceInfo().getName(),
                device.getStandardsInfo().getDeviceInfo().getVersion()));

        /* variants devices */
        if (device.getStandardsInfo().getVariants() != null) {
            for (final Device.StandardsInfo.Variants.Variant l_variant : device.getStandardsInfo().getVariants().getVariant()) {
                l_deviceIdents.add(new DeviceIdent(l_variant.getDeviceIdent().getName(), l_variant.getDeviceIdent().getVersion()));
            }
        }

        final ArrayList<IDeviceDescription> l_ret = new ArrayList<IDeviceDescription>();
        // With variants present, each description gets a VariantFilter holding its list index; for
        // example a main device plus two variants gives indices 0, 1 and 2, and the main device
        // also gets a VariantFilter(0).
        if (l_deviceIdents.size() > 1) {
            //for each entry of the ArrayList<DeviceIdent> l_deviceIdents create one DeviceDescription
            for (int i = 0; i < l_deviceIdents.size(); i++) {
                if (descriptionFilter.accept(l_deviceIdents.get(i))) {
                    l_ret.add(new JaxbDeviceDescription(device, l_deviceIdents.get(i), conditionModel, classLoader,
                            new JaxbDeviceDescription.VariantFilter(i)));
                }
            }
        } else if (descriptionFilter.accept(l_deviceIdents.get(0))) {
            l_ret.add(new JaxbDeviceDescription(device, l_deviceIdents.get(0), conditionModel, classLoader));
        }

        return l_ret;
    }


    /**
     * Despite the parameter name, this reads a plain CID XML stream, not an archive.
     */
    private static Device getDeviceFromXml(final URL sddFile, final boolean isEncrypted) throws IOException {
        final InputStream l_is = sddFile.openStream();
        try {
            return Util.createDeviceFromStream(l_is, isEncrypted);
        } finally {
            Safely.close(l_is);
        }
    }

    /**
     * Returns the parsed package.xml, or null if the archive has no such entry or any error
     * occurs; errors are only logged.
     */
    private Document getPackageXML(final URL sddFile) {
        JarInputStream l_jarInputStream = null;

        try {
            l_jarInputStream = new JarInputStream(sddFile.openStream());

            JarEntry l_jarEntry = null;
            while ((l_jarEntry = l_jarInputStream.getNextJarEntry()) != null) { //searches for the package.xml Jar entry
                // The entry name is compared without regard to case and must equal package.xml
                // exactly, so a package.xml inside a subfolder is not matched.
                if (l_jarEntry.getName().equalsIgnoreCase(PACKAGE_XML_NAME)) {
                    final DocumentBuilder l_documentBuilder = createDocumentBuilder();
                    // The JarInputStream is positioned at the start of this entry's data, so the
                    // parser reads only package.xml.
                    return l_documentBuilder.parse(l_jarInputStream);
                }
            }
        } catch (Exception e) {
            LOG.warning(e.getMessage());
            return null;
        } finally {
            // Closing errors are dropped so that they cannot replace the value being returned.
            try {
                if (l_jarInputStream != null) {
                    l_jarInputStream.close();
                }
            } catch (IOException e) {
            }
        }
        return null;
    }

    /**
     * Throws ParserConfigurationException if the platform parser does not support one of the
     * features set below; getFilePathFromSDD wraps this into an IOException and getPackageXML logs
     * it and returns null.
     */
    private static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {
        final DocumentBuilderFactory l_documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // no external entities or DTDs from the archive content
        l_documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        l_documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // This feature name is specific to Apache Xerces-based parsers such as the JDK's built-in
        // one.
        l_documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        l_documentBuilderFactory.setExpandEntityReferences(false);
        return l_documentBuilderFactory.newDocumentBuilder();
    }

    /**
     * True when the single JarDescription Version is at least 3.1, for example "3.1.0" splits to 3
     * and 1, giving 3 == 3 and 1 >= 1, so true; "4.0" gives true and "2.9" or "3.0" give false.
     */
    private static boolean isIdefixOrNewer(final Document packageXML) {
        try {
            final NodeList l_jarDescriptionElement = packageXML.getElementsByTagName(JAR_DESCRIPTION_ELEMENT);
            // These checks only log and do not return; a missing element, attribute or minor
            // component then causes an exception, which the catch turns into false.
            if (l_jarDescriptionElement == null || l_jarDescriptionElement.getLength() != 1) {
                LOG.warning("No or multiple JarDescription element(s) found");
            }

            final Node l_versionAttribute = l_jarDescriptionElement.item(0).getAttributes().getNamedItem(VERSION_ATTRIBUTE);
            if (l_versionAttribute == null) {
                LOG.info("No version attribute found");
            }

            final String l_versionValue = l_versionAttribute.getNodeValue();
            // Only the first two components count, so "3.1.7" and "3.1" are treated alike.
            final String[] l_versionComponents = l_versionValue.split(DOT_REGEX);
            if (l_versionComponents.length < 2) {
                LOG.warning("No correct version found (e.g. 3.1.0)");
            }

            // A non-numeric component such as "3.x" makes parseInt throw NumberFormatException,
            // which also yields false.
            return (Integer.parseInt(l_versionComponents[0]) > MIN_MAJOR_VERSION
                    || (Integer.parseInt(l_versionComponents[0]) == MIN_MAJOR_VERSION
                        && Integer.parseInt(l_versionComponents[1]) >= MIN_MINOR_VERSION));
        } catch (Exception e) {
            LOG.warning(e.getMessage());
            return false;
        }
    }


     /**
      * Returns the Value of the first Prop whose Ident is ContractCID, or null for versions before
      * 3.1, when no such Prop exists, or when reading fails.
      */
     private static String getCIDProcessedLocation(final Document packageXML) {
         String l_cidProcessedLocation = null;
        try {
            if (isIdefixOrNewer(packageXML)) { //only if JarDescription >= 3.1. (CIDProcessedLocation in PackageXML supported)
                final NodeList l_propElements = packageXML.getElementsByTagName(PROP_ELEMENT);

                for (int i = 0; i < l_propElements.getLength(); i++) {
                    final Node l_propElement = l_propElements.item(i);

                    if (l_propElement.getAttributes() != null) {
                        // Ident is looked up twice; a Prop without an Ident is skipped, not
                        // treated as an error.
                        if (l_propElement.getAttributes().getNamedItem(IDENT_ATTRIBUTE) != null
                            && l_propElement.getAttributes().getNamedItem(IDENT_ATTRIBUTE).getNodeValue().equals(CONTRACT_CID)) {
                                // If the matching Prop has no Value attribute, the resulting
                                // exception is caught and null is returned, which sends the caller
                                // to the sUdd lookup.
                                l_cidProcessedLocation =
                                        l_propElement.getAttributes().getNamedItem(VALUE_ATTRIBUTE).getNodeValue();
                                break;
                        }
                    }
                }
            }

            return l_cidProcessedLocation;
        } catch (Exception e) {
            LOG.warning(e.getMessage());
            return l_cidProcessedLocation;
        }
    }

    /**
     * Uses the first entry whose name ends with sUdd.xml, wherever it sits in the archive, and
     * always reads it as encrypted.
     */
    private static Device createDeviceBasedOnSUDD(final JarInputStream jarInputStream) throws IOException {
        JarEntry l_entry;

        while ((l_entry = jarInputStream.getNextJarEntry()) != null) { //searches for the CID Jar entry
            if (l_entry.getName().endsWith(SUDD_SUFFIX)) {
                return Util.createDeviceFromStream(jarInputStream, true);
            }
        }
        throw new IOException("SDD File doesn't contain device description");
    }

    /**
     * Unlike the suffix match in createDeviceBasedOnSUDD, the full entry name must equal the
     * ContractCID value, ignoring case.
     */
    private static Device createDeviceBasedOnCIDProcessed(final JarInputStream jarInputStream,
                                                          final String cidProcessedLocation) throws IOException {
        JarEntry l_entry;

        while ((l_entry = jarInputStream.getNextJarEntry()) != null) { //searches for the CID Jar entry
            if (l_entry.getName().equalsIgnoreCase(cidProcessedLocation)) {
                 return Util.createDeviceFromStream(jarInputStream, true);
            }
        }
        throw new IOException("SDD File doesn't contain device description at the retrieved location: " +
                              cidProcessedLocation);
    }

    /**
     * The archive is opened anew because getPackageXML closed its own stream after reading
     * package.xml.
     */
    private static Device getDeviceFromSdd(final URL sddFile, final Document packageXML) throws IOException {
        JarInputStream l_jis = null;

        try {
            l_jis = new JarInputStream(sddFile.openStream());

            // A null location, for any reason getCIDProcessedLocation gives, falls back to the
            // sUdd entry.
            final String l_cidProcessedLocation = getCIDProcessedLocation(packageXML);
            if (l_cidProcessedLocation == null) {
                return createDeviceBasedOnSUDD(l_jis);
            } else {
                return createDeviceBasedOnCIDProcessed(l_jis, l_cidProcessedLocation);
            }
        } finally {
            try {
                if (l_jis != null) {
                    l_jis.close();
                }
            } catch (IOException e) {
                // A close failure is only printed, so a device that was already read is still
                // returned.
                e.printStackTrace();
            }
        }
    }


    /**
     * Reads the conditions from a separate XML URL, used only on the CID path.
     */
    private static Conditions getConditionsFromXML(final URL conditionSpec) throws IOException {
        final InputStream l_is = conditionSpec.openStream();
        try {
            return Util.createConditionsFromStream(l_is);
        } finally {
            Safely.close(l_is);
        }
    }

    /**
     * conditionsRequired decides whether a missing ConditionsSpec.xml entry throws an IOException
     * or returns null; parseFromSDD passes true only for archives older than 3.1.
     */
    private static Conditions getConditionsFromSdd(final URL sddFile, final boolean conditionsRequired) throws IOException {
        JarInputStream l_jis = null;

        try {
            l_jis = new JarInputStream(sddFile.openStream());
            JarEntry l_entry;

            while ((l_entry = l_jis.getNextJarEntry()) != null) { //searches for the conditions spec Jar entry
                // A suffix match, so an entry in any folder whose name ends with
                // ConditionsSpec.xml is taken, and the first such entry wins.
                if (l_entry.getName().endsWith(CONDITIONS_SPEC)) {
                    return Util.createConditionsFromStream(l_jis);
                }
            }

            if (conditionsRequired) {
                throw new IOException("SDD File doesn't contain device description");
            } else { /* Conditions for properties need not to be present*/
                return null;
            }

        } finally {
            try {
                if (l_jis != null) {
                    l_jis.close();
                }
            } catch (IOException e) {}
        }
    }

    /**
     * Accepts every ident, so every description that createDeviceDescriptions can build is
     * returned.
     */
    private static class AcceptAllFilter extends DeviceDescriptionFilter {
        @Override
        public boolean accept(final IDeviceIdent ident) {
            return true;
        }
    }
}
