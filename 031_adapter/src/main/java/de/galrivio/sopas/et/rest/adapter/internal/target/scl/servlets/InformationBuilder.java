package de.galrivio.sopas.et.rest.adapter.internal.target.scl.servlets;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Builds a JSONObject containing device information. If information are left open from the user default information will be
 * inserted.
 * 
 */
class InformationBuilder {

    /**
     * {@link Logger}
     */
    private static final Logger LOG = Logger.getLogger(InformationBuilder.class.getName());
    /**
     * The 4 parts of the version separated by dots. The last part may have a character as postfix: e.g.
     * <UL>
     * <LI>A=Alpha version
     * <LI>B=Beta version
     * <LI>C=Candidate version
     * <LI>R=Release MSDD
     * </UL>
     * <br>
     * E.g. 3.0.0.2A
     */
    private static final String VERSION_REGEX = "([0-9][0-9]*)\\.([0-9][0-9]*)\\.([0-9][0-9]*)\\.([0-9][0-9]*)([ABCRS]){0,1}";
    /**
     * Name of the device
     */
    private String m_name = "";
    /**
     * Version of the device major
     */
    private int m_major;
    /**
     * Version of the device minor
     */
    private int m_minor;
    /**
     * Version of the device patch
     */
    private int m_patch;
    /**
     * Version of the device build
     */
    private long m_build;
    /**
     * Version of the device qualifier
     */
    private String m_qualifier;
    /**
     * Location of the device
     */
    private String m_location = "";
    /**
     * Serialnumber of the device
     */
    private String m_serialNumber = "";
    /**
     * Firmware version of the device
     */
    private String m_firmwareVersion = "";
    /**
     * Ordernumber of the device
     */
    private String m_orderNumber = "";
    /**
     * Does this device support MSDD download?
     */
    private boolean m_msddDownload;
    /**
     * Does this device support MSDD upload?
     */
    private boolean m_msddUpload;
    /**
     * Does this device support backup restore?
     */
    private boolean m_backupRestore;
    /**
     * Does this device support Configuration persistence?
     */
    private boolean m_configurationPersistence;
    /**
     * Does this device support an application reset?
     */
    private boolean m_applicationReset;
    /**
     * Does this device support a factory reset?
     */
    private boolean m_factoryReset;

    /**
     * Creates an InformationBuilder with default values.
     */
    public InformationBuilder() {
        m_name = "";
        m_major = 1;
        m_minor = 0;
        m_patch = 0;
        m_build = 0l;
        m_qualifier = "R";
        m_location = "";
        m_serialNumber = "";
        m_firmwareVersion = "";
        m_orderNumber = "";
        m_msddDownload = false;
        m_msddUpload = false;
        m_backupRestore = false;
        m_configurationPersistence = false;
        m_applicationReset = false;
        m_factoryReset = false;
    }

    /**
     * The device name.
     * 
     * @param name
     *            name of the device.
     * @return chained version
     */
    public InformationBuilder name(final String name) {
        // Setters store values unchecked. With org.json, a null value makes build() leave that key
        // out, because put with null removes the key.
        m_name = name;
        return this;
    }

    /**
     * The version of the device. Default the version is 1.0.0.0R
     * 
     * @param major
     *            major version part
     * @param minor
     *            minor version part
     * @param patch
     *            patch version part
     * @param build
     *            build version part
     * @param qualifier
     *            qualify version part, may one of
     *            <UL>
     *            <LI>A=Alpha version
     *            <LI>B=Beta version
     *            <LI>C=Candidate version
     *            <LI>R=Release MSDD
     *            </UL>
     * @return chained version
     */
    public InformationBuilder version(final int major, final int minor, final int patch, final long build, final String qualifier) {
        // No range check is made. Negative numbers and any qualifier string are stored as given.
        m_major = major;
        m_minor = minor;
        m_patch = patch;
        m_build = build;
        m_qualifier = qualifier;
        return this;
    }

    /**
     * Sets the version from given string, which have to be a dot-separated version string with major, minor, patch and build numbers
     * and optional qualifier as postfix of build number. E.g. 3.0.0.2A
     * 
     * @param version
     *            dot-separated version string of major, minor, patch numbers, build number and optional qualifier
     * @return chained version
     */
    public InformationBuilder version(final String version) {
        try {
            // Create pattern
            final Pattern l_pattern = Pattern.compile(VERSION_REGEX);
            final Matcher l_matcher = l_pattern.matcher(version);

            if (l_matcher.matches()) {
                // Digit groups beyond int range, e.g. "3000000000.0.0.0", throw
                // NumberFormatException and fall back. Only build is parsed as long.
                final int l_majorVersion = Integer.parseInt(l_matcher.group(1));
                final int l_minorVersion = Integer.parseInt(l_matcher.group(2));
                final int l_patchVersion = Integer.parseInt(l_matcher.group(3));
                final long l_buildNumber = Long.parseLong(l_matcher.group(4));
                // An explicit 'R' and a missing qualifier both give "R", which is why 'R' is
                // absent from the check below.
                String l_qualifier = "R";
                if (l_matcher.group(5) != null) {
                    final char l_char = l_matcher.group(5).charAt(0);
                    if (l_char == 'A' || l_char == 'B' || l_char == 'C' || l_char == 'S') {
                        l_qualifier = Character.toString(l_char);
                    }
                }
    
                return version(l_majorVersion, l_minorVersion, l_patchVersion, l_buildNumber, l_qualifier);
            }

            // Thrown inside the try, so it is caught below. This method never throws to the
            // caller.
            throw new IllegalArgumentException("The given version string \"" + version + "\" doesn't match the semantic versioning pattern.");
        } catch (final Exception e) {
            LOG.log(Level.WARNING, "Failed to parse version from " + version + ". Falling back to 1.0.0.0R");
            LOG.log(Level.FINE, "Failed to parse version from " + version, e);
            // The fallback overwrites any version set earlier on this builder.
            return version(1, 0, 0, 0l, "R");
        }
    }

    /**
     * The location of the device, which may be used as additional tag to find device in a network.
     * 
     * @param location
     *            tag of the device
     * @return chained version
     */
    public InformationBuilder location(final String location) {
        m_location = location;
        return this;
    }

    /**
     * The serial number of the device, which may represent an id of the device.
     * 
     * @param serialNumber
     *            serial number of the device
     * @return chained version
     */
    public InformationBuilder serialNumber(final String serialNumber) {
        m_serialNumber = serialNumber;
        return this;
    }

    /**
     * The firmware version of the device. It's the version which can be seen in menu, i.e. 3.5.3.79R
     * 
     * @param firmwareVersion
     *            firmware version of the device
     * @return chained version
     */
    public InformationBuilder firmwareVersion(final String firmwareVersion) {
        m_firmwareVersion = firmwareVersion;
        return this;
    }

    /**
     * The order number of the device.
     * 
     * @param orderNumber
     *            number of the device
     * @return chained version
     */
    public InformationBuilder orderNumber(final String orderNumber) {
        m_orderNumber = orderNumber;
        return this;
    }

    /**
     * Whether the device supports msdd download.
     * 
     * @param value
     *            true if device supports msdd download otherwise false
     * @return chained version
     */
    public InformationBuilder msddDownload(final boolean value) {
        m_msddDownload = value;
        return this;
    }

    /**
     * Whether the device supports msdd upload.
     * 
     * @param value
     *            true if device supports msdd upload otherwise false
     * @return chained version
     */
    public InformationBuilder msddUpload(final boolean value) {
        m_msddUpload = value;
        return this;
    }

    /**
     * Whether the device supports backup and restore.
     * 
     * @param value
     *            true if device supports backup/restore otherwise false
     * @return chained version
     */
    public InformationBuilder backupRestore(final boolean value) {
        m_backupRestore = value;
        return this;
    }

    /**
     * Whether the device supports configuration persistence.
     * 
     * @param value
     *            true if device supports configuration persistence otherwise false
     * @return chained version
     */
    public InformationBuilder configurationPersistence(final boolean value) {
        m_configurationPersistence = value;
        return this;
    }

    /**
     * Whether the device supports an application reset.
     * 
     * @param value
     *            true if the application can be reseted otherwise false
     * @return chained version
     */
    public InformationBuilder applicationReset(final boolean value) {
        m_applicationReset = value;
        return this;
    }

    /**
     * Whether the device supports a factory reset.
     * 
     * @param value
     *            true if the factory reset can be performed otherwise false
     * @return chained version
     */
    public InformationBuilder factoryReset(final boolean value) {
        m_factoryReset = value;
        return this;
    }

    /**
     * Builds a DeviceInfo JSONObject from current set information.
     * 
     * @return information of the device
     */
    public JSONObject build() {
        // Output shape: {"information":{"device":{name, version{major, minor, patch, build,
        // qualifier}, location, serialNumber, firmwareVersion, orderNumber},
        // "capabilities":{...six flags}}}.
        JSONObject l_data = new JSONObject();

        JSONObject l_information = new JSONObject();

        JSONObject l_device = new JSONObject();
        l_device.put("name", m_name);

        JSONObject l_version = new JSONObject();
        l_version.put("major", m_major);
        l_version.put("minor", m_minor);
        l_version.put("patch", m_patch);
        // build is stored as a long, so values above int range survive.
        l_version.put("build", m_build);
        l_version.put("qualifier", m_qualifier);
        l_device.put("version", l_version);

        l_device.put("location", m_location);
        l_device.put("serialNumber", m_serialNumber);
        l_device.put("firmwareVersion", m_firmwareVersion);
        l_device.put("orderNumber", m_orderNumber);
        l_information.put("device", l_device);

        JSONObject l_capabilities = new JSONObject();
        l_capabilities.put("msddDownload", m_msddDownload);
        l_capabilities.put("msddUpload", m_msddUpload);
        l_capabilities.put("backupRestore", m_backupRestore);
        l_capabilities.put("configurationPersistence", m_configurationPersistence);
        l_capabilities.put("applicationReset", m_applicationReset);
        l_capabilities.put("factoryReset", m_factoryReset);
        l_information.put("capabilities", l_capabilities);

        l_data.put("information", l_information);
        return l_data;
    }
}
