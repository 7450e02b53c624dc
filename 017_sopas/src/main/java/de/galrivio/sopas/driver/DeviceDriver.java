/*
 * Wraps one parsed device descriptor and answers driver queries by reading it on demand: ident,
 * properties, firmware download ident, compatibility rules, soft sensor settings and library bean
 * classes. The constructor fixes only the ident and the semantic-versioning flag. Every other
 * getter walks the descriptor each time it is called, except getLibraryObject, which builds its
 * lookup map on the first call and reuses it afterwards. Property and library entries are picked
 * out of the mixed getPropertiesOrResourcesOrLibrary list by their runtime type.
 */
package de.galrivio.sopas.driver;

import de.galrivio.sopas.communication.cola.CoLaProtocol;
import de.galrivio.sopas.framework.sdd.database.BuildInfo;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.matching.CompatibilityFilter;
import de.galrivio.sopas.framework.sdd.matching.CompatibilityFilter.CompatibilityRule;
import de.galrivio.sopas.framework.sdd.packagexml.SoftSensorDescriptionVersion;
import de.galrivio.sopas.framework.sdd.packagexml.SoftSensorInfo;
import de.galrivio.sopas.scl.ByteOrder;
import de.galrivio.sopas.scl.ColaAddressingMode;
import de.galrivio.sopas.scl.ColaDialect;
import de.galrivio.sopas.scl.DuplexMode;
import de.galrivio.sopas.udd.jaxb.sddpackage.BuildInfoType;
import de.galrivio.sopas.udd.jaxb.sddpackage.DeviceType;
import de.galrivio.sopas.udd.jaxb.sddpackage.FirmwareDownloadIdentType;
import de.galrivio.sopas.udd.jaxb.sddpackage.LibraryType;
import de.galrivio.sopas.udd.jaxb.sddpackage.LibraryTypeDefType;
import de.galrivio.sopas.udd.jaxb.sddpackage.PropType;
import de.galrivio.sopas.udd.jaxb.sddpackage.PropertiesType;
import de.galrivio.sopas.udd.jaxb.sddpackage.SoftSensorCommunicationSettingsType;
import de.galrivio.sopas.udd.jaxb.sddpackage.TCompatibilityExpressionType;
import de.galrivio.sopas.utils.SemanticVersion;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.xml.bind.JAXBElement;

@SuppressWarnings("javadoc")
public class DeviceDriver implements IDeviceDriver {

    /**
     * Source for every query except getIdent and useSemanticVersioning, which read values fixed in
     * the constructor.
     */
    private final DeviceType m_deviceDescriptor;
    /**
     * Set once in the constructor from the isIdefixDriver argument, the version and the
     * perfect-match rules.
     */
    private final boolean    m_useSemanticVersioning;

    private Ident m_ident;

    /**
     * Null until the first getLibraryObject call, after which it maps each bean ident to its full
     * class resource name.
     */
    private Map<String, String> m_libraryEntries = null;

    /**
     * Prefix put in front of the executable name for soft sensor descriptions other than version
     * 1.0.
     */
    private static final String SOFTSENSOR_STANDARD_DIRECTORY = "softsensor/";

    public DeviceDriver(final DeviceType deviceDescriptor, final boolean isIdefixDriver,
                        final boolean isUnderDevelopment) {

        final String version = deviceDescriptor.getIdent().getDeviceInfo().getVersion();
        m_deviceDescriptor = deviceDescriptor;

        // Forcing a perfect match switches semantic versioning off; it can come from the first
        // properties block or from a pre-release qualifier of the version.
        boolean forcePerfectMatch = false;
        // Only the first PropertiesType entry is searched here, unlike getProperty, which searches
        // all of them.
        Optional<Object> uddOpt = deviceDescriptor.getPropertiesOrResourcesOrLibrary()
                                                  .stream()
                                                  .filter(o -> o instanceof PropertiesType)
                                                  .findFirst();

        if (uddOpt.isPresent()) {
            PropertiesType propertiesUdd = (PropertiesType) uddOpt.get();
            Optional<PropType> forcePerfectMatchPropOpt = propertiesUdd.getProp()
                                                                       .stream()
                                                                       .filter(p -> p.getIdent()
                                                                                     .equals("forceperfectmatch"))
                                                                       .findFirst();

            if (forcePerfectMatchPropOpt.isPresent()) {
                // Boolean.parseBoolean gives true only for "true" in any letter case; any other
                // value, including null, leaves the flag false.
                forcePerfectMatch = Boolean.parseBoolean(forcePerfectMatchPropOpt.get().getValue());
            }
        }

        // An unparseable version is not checked for qualifiers, and it also makes
        // m_useSemanticVersioning false below.
        if (SemanticVersion.validateVersionString(version)) {
            // Alpha, beta and release-candidate versions all force a perfect match; the three
            // checks are ORed, so any one of them is enough.
            forcePerfectMatch |= (SemanticVersion.parseString(version).getQualifier()
                          == SemanticVersion.Qualifier.ALPHA);
            forcePerfectMatch |= (SemanticVersion.parseString(version).getQualifier()
                          == SemanticVersion.Qualifier.BETA);
            forcePerfectMatch |= (SemanticVersion.parseString(version).getQualifier()
                          == SemanticVersion.Qualifier.RELEASE_CANDIDATE);
        }

        // Example: isIdefixDriver true with a valid version whose qualifier is BETA gives
        // forcePerfectMatch true and so false here; the same version with none of those three
        // qualifiers and no forceperfectmatch property of "true" gives true.
        m_useSemanticVersioning = isIdefixDriver && SemanticVersion.validateVersionString(version)
                                          && !forcePerfectMatch;

        final BuildInfoType internalBuildInfo = deviceDescriptor.getIdent().getBuildInfo();

        // All six build info fields are copied here, whereas getFirmwareDownloadIdent passes only
        // four.
        final BuildInfo buildInfo = new BuildInfo(internalBuildInfo.getBuildTime(),
                                                  internalBuildInfo.getBuildNumber(),
                                                  internalBuildInfo.getBuildVersion(),
                                                  internalBuildInfo.getGenVersion(),
                                                  internalBuildInfo.getAddInformation(),
                                                  internalBuildInfo.getCompiledAgainstSopasET());

        // The isUnderDevelopment flag is stored inside the ident, which is where
        // isUnderDevelopment() later reads it.
        m_ident = new Ident(deviceDescriptor.getIdent().getDeviceInfo().getName(),
                            version,
                            buildInfo,
                            false,
                            isUnderDevelopment,
                            false);

    }

    /**
     * Passes the flag on as isIdefixDriver and always treats the driver as not under development.
     */
    public DeviceDriver(final DeviceType deviceDescriptor, final boolean useSemanticVersioning) {
        this(deviceDescriptor, useSemanticVersioning, false);
    }

    @Override
    public Ident getIdent() {
        return m_ident;
    }

    @Override
    public String getProperty(final String key) {
        // Returns the value of the first prop with a matching ident, scanning every PropertiesType
        // entry in list order; null when no prop matches or there are no properties.
        for (final Object object : m_deviceDescriptor.getPropertiesOrResourcesOrLibrary()) {
            if (object instanceof PropertiesType) {
                for (final PropType p : ((PropertiesType) object).getProp()) {
                    if (p.getIdent().equals(key)) {
                        return p.getValue();
                    }
                }
            }
        }
        return null;
    }

    @Override
    public Map<String, String> getProperties() {
        // Unlike getProperty, only the first PropertiesType entry contributes. Collectors.toMap
        // throws IllegalStateException when that block repeats an ident. With no properties block
        // the result is an empty map.
        Map<String, String> map = m_deviceDescriptor.getPropertiesOrResourcesOrLibrary()
                                                    .stream()
                                                    .filter(o -> o instanceof PropertiesType)
                                                    .limit(1) // Only first occurrence !
                                                    .map(o -> (PropertiesType) o)
                                                    .flatMap(p -> p.getProp().stream())
                                                    .collect(Collectors.toMap(p -> p.getIdent(),
                                                                              p -> p.getValue()));

        return map;
    }

    @Override
    public Ident getFirmwareDownloadIdent() {
        // Returns null unless the descriptor has both a firmware download section and an ident
        // inside it.
        if (m_deviceDescriptor.getFirmwareDownload() != null) {
            FirmwareDownloadIdentType firmwareDownloadIdent = m_deviceDescriptor.getFirmwareDownload().getIdent();

            if (firmwareDownloadIdent != null) {

                BuildInfoType uddBuildInfo = firmwareDownloadIdent.getBuildInfo();
                // Only four build info fields are carried over here; add information and the
                // compiled-against field are not passed.
                BuildInfo buildInfo = new BuildInfo(uddBuildInfo.getBuildTime(),
                                                 uddBuildInfo.getBuildNumber(),
                                                 uddBuildInfo.getBuildVersion(),
                                                 uddBuildInfo.getGenVersion());

                // Name and version come from the algorithm info, not from the device info used for
                // getIdent.
                return new Ident(firmwareDownloadIdent.getAlgorithmInfo().getName(),
                                firmwareDownloadIdent.getAlgorithmInfo().getVersion(),
                                 buildInfo);

            }
        }
        return null;
    }

    @Override
    public CompatibilityFilter getCompatibilityFilter() {
        // No compatibility section means no filter at all (null), not an empty filter.
        if ( m_deviceDescriptor.getCompatibility() == null ) {
            return null;
        }

        // Maps a target key such as "DeviceIdent.Version" to its rules in document order; several
        // XML elements with the same target share one list, created on first use.
        final Map<String, List<CompatibilityRule>> rulesMap = new HashMap<>();

        final List<JAXBElement<TCompatibilityExpressionType>> ruleDescriptions = m_deviceDescriptor.getCompatibility().getDeviceIdentNameOrDeviceIdentVersionOrFirmwareVersion();
        ruleDescriptions.forEach(rule -> {
            String target = rule.getName().getLocalPart();
            String compatibilityTarget = null;
            // Translates the XML element's local name to the target key; a name outside these four
            // leaves the target null, so its rules are grouped under a null key.
            switch (target) {
                case "DeviceIdentName":
                    compatibilityTarget = "DeviceIdent.Name";
                    break;
                case "DeviceIdentVersion":
                    compatibilityTarget = "DeviceIdent.Version";
                    break;
                case "SerialNumber":
                    compatibilityTarget = "SerialNumber";
                    break;
                    case "FirmwareVersion":
                    compatibilityTarget = "FirmwareVersion";
                    break;
                default:
                    break;
            }

            List<CompatibilityRule> ruleList = rulesMap.get(compatibilityTarget);
            if (ruleList == null) {
                ruleList = new ArrayList<CompatibilityFilter.CompatibilityRule>();
                rulesMap.put(compatibilityTarget, ruleList);
            }

            // This effectively final copy is needed because the inner lambda cannot capture
            // ruleList, which is reassigned above.
            final List<CompatibilityRule> rules = ruleList;

            // Each expression becomes a rule whose first argument encodes its kind: 0 for Match, 1
            // for WildcardMatch, 2 for RegularExpression and 3 for a range with min and max.
            // Entries of any other type add no rule.
            rule.getValue().getMatchOrWildcardMatchOrRegularExpression().forEach(r -> {
                if (r instanceof TCompatibilityExpressionType.Match) {
                    String expression = ((TCompatibilityExpressionType.Match) r).getValue();
                    rules.add(new CompatibilityFilter.CompatibilityRule(0, expression));
                } else if (r instanceof de.galrivio.sopas.udd.jaxb.sddpackage.RangeType) {
                    String min = ((de.galrivio.sopas.udd.jaxb.sddpackage.RangeType) r).getMin();
                    String max = ((de.galrivio.sopas.udd.jaxb.sddpackage.RangeType) r).getMax();
                    rules.add(new CompatibilityFilter.CompatibilityRule(3, min, max));
                } else if (r instanceof TCompatibilityExpressionType.RegularExpression) {
                    String expression = ((TCompatibilityExpressionType.RegularExpression) r).getValue();
                    rules.add(new CompatibilityFilter.CompatibilityRule(2, expression));
                } else if (r instanceof TCompatibilityExpressionType.WildcardMatch) {
                    String expression = ((TCompatibilityExpressionType.WildcardMatch) r).getValue();
                    rules.add(new CompatibilityFilter.CompatibilityRule(1, expression));
                }
            });
        });
        return new CompatibilityFilter(rulesMap);
    }

    @Override
    public SoftSensorInfo getSoftSensorInfo() {
        // Null when the descriptor has no soft sensor, and also when the soft sensor has no
        // executable.
        if (m_deviceDescriptor.getSoftSensor() == null ) {
            return null;
        }
        final String descriptionVersion = m_deviceDescriptor.getSoftSensor().getDescriptionVersion();

        if (m_deviceDescriptor.getSoftSensor().getExecutable() == null ) {
            return null;
        }

        String exe = m_deviceDescriptor.getSoftSensor().getExecutable().getFileName();
        final String commandLineArgs = m_deviceDescriptor.getSoftSensor().getExecutable().getCommandLineArgs();

        // A missing description version is treated as version 1.0, and the result is then labelled
        // with the 1.0 name rather than null.
        if ((descriptionVersion == null) || SoftSensorDescriptionVersion.VERSION_100.getName().equals(descriptionVersion)) {
            final List<String> files = new ArrayList<String>();
            // In the 1.0 layout the additional file names are collected in document order, and
            // communication settings are not read.
            m_deviceDescriptor.getSoftSensor().getFile().forEach(f -> files.add(f.getFileName()));

            // Command line arguments are optional, so the shorter constructor is used when they
            // are absent.
            if( commandLineArgs == null ) {
                return new SoftSensorInfo(exe, SoftSensorDescriptionVersion.VERSION_100.getName(), files);
            }

            return new SoftSensorInfo(exe, SoftSensorDescriptionVersion.VERSION_100.getName(), files, commandLineArgs);
        } else {
            // Newer descriptions place the executable under softsensor/, e.g. "sensor.exe" becomes
            // "softsensor/sensor.exe"; file entries are not collected here.
            exe = SOFTSENSOR_STANDARD_DIRECTORY + exe;
            // These descriptions need communication settings; without them the whole result is
            // null even though the executable is known.
            if( m_deviceDescriptor.getSoftSensor().getSettings() == null ) {
                return null;
            }

            SoftSensorCommunicationSettingsType settings = m_deviceDescriptor.getSoftSensor().getSettings();

            // Each optional setting stays null when absent. Otherwise its XML value is looked up
            // by name, and Enum.valueOf throws IllegalArgumentException for a value with no
            // matching constant.
            ColaAddressingMode addressingMode = settings.getAddressingMode() != null ? ColaAddressingMode.valueOf(settings.getAddressingMode().value()) : null;
            CoLaProtocol protocol = settings.getProtocol() != null ? CoLaProtocol.findInstance(settings.getProtocol().value()) : null;
            ByteOrder byteOrder = settings.getByteOrder() != null ? ByteOrder.valueOf(settings.getByteOrder().value()) : null;
            ColaDialect dialect = settings.getDialect() != null ? ColaDialect.valueOf(settings.getDialect().value()) : null;
            DuplexMode duplexMode = settings.getDuplexMode() != null ? DuplexMode.valueOf(settings.getDuplexMode().value()) : null;
            Integer sessionTimeout = settings.getSessionTimeout() != null ? settings.getSessionTimeout().intValue() : null;
            Integer connectTimeout = settings.getConnectTimeout() != null ? settings.getConnectTimeout().intValue() : null;

            // The constructor takes connectTimeout before sessionTimeout, the reverse of the order
            // of the local declarations.
            return new SoftSensorInfo(exe, descriptionVersion, commandLineArgs, addressingMode, protocol, byteOrder, dialect, duplexMode, connectTimeout, sessionTimeout);
        }

    }

    @Override
    public String getLibraryObject(final String key) {
        // Beans are merged across all library entries; a repeated ident keeps the class of the
        // last one read.
        if (m_libraryEntries == null) { // Create map at first call
            m_libraryEntries = new HashMap<>();
            for (final Object object : m_deviceDescriptor.getPropertiesOrResourcesOrLibrary()) {
                if (object instanceof LibraryType) {
                    final LibraryType library = (LibraryType) object;
                    final String packageName = library.getPackageName();
                    for (final LibraryTypeDefType bean : library.getBean()) {
                        final String ident = bean.getIdent();
                        // Prefixes the class with its library's package name, e.g. package "/a/b"
                        // and class "C" give "/a/b/C".
                        final String clazz = buildFullResourceName(packageName, bean.getClazz());
                        m_libraryEntries.put(ident, clazz);
                    }
                }
            }
        }
        // Null for an ident that no bean declares.
        return m_libraryEntries.get(key);
    }

    /* Upcast and downcast */

    @Override
    public boolean isSystemDriver() {
        return false;
    }

    @Override
    public ISystemDriver toSystemDriver() {
        // This class is never a system driver, so the downcast always throws; callers check
        // isSystemDriver first.
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean isDeviceDriver() {
        return true;
    }

    @Override
    public boolean isUnderDevelopment() {
        // Reads the flag that the constructor stored in the ident.
        return m_ident.isUnderDevelopment();
    }

    @Override
    public IDeviceDriver toDeviceDriver() {
        return this;
    }

    @Override
    public boolean useSemanticVersioning() {
        return m_useSemanticVersioning;
    }

    /**
     * Build the full resource path by prefixing the resource name with the package name. A '/' is
     * inserted between both parts if the package name does not already end with one.
     * 
     * @param packageName - Package name of the resource, e.g. "/my/package"
     * @param resourceName - The name of the resource, e.g. "Resource"
     * @return The full resource path, e.g. "/my/package/Resource", or the resource name unchanged
     *         if it or the package name is null or the package name is empty
     */
    private static String buildFullResourceName(final String packageName, final String resourceName) {
        String result = resourceName;

        if ((result != null) && (packageName != null) && (packageName.length() > 0)) {
            if (!packageName.endsWith("/")) {
                result = "/" + result;
            }
            result = packageName + result;
        }

        return result;
    }
}
