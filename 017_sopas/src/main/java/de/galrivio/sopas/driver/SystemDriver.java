/*
 * Wraps a parsed system descriptor behind the system-driver interface. The constructor reads the
 * descriptor once to build an Ident and to decide whether semantic versioning applies, and later
 * calls return those cached results. The property and slot accessors read the descriptor itself on
 * every call. Compatibility filter, firmware download ident and soft sensor info return null, and
 * toDeviceDriver throws, so callers should check isSystemDriver or isDeviceDriver before
 * converting.
 */
package de.galrivio.sopas.driver;

import de.galrivio.sopas.framework.sdd.database.BuildInfo;
import de.galrivio.sopas.framework.sdd.database.Ident;
import de.galrivio.sopas.framework.sdd.matching.CompatibilityFilter;
import de.galrivio.sopas.framework.sdd.packagexml.SoftSensorInfo;
import de.galrivio.sopas.udd.jaxb.sddpackage.BuildInfoType;
import de.galrivio.sopas.udd.jaxb.sddpackage.PropType;
import de.galrivio.sopas.udd.jaxb.sddpackage.SlotDefType;
import de.galrivio.sopas.udd.jaxb.sddpackage.SystemType;
import de.galrivio.sopas.utils.SemanticVersion;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * The SystemDriver class provides a subset of {@link IDeviceDriver} functions so it will be possible
 * to handle System descriptor files. System descriptor files are used to provide basic information
 * of the current system and only provide system specific fields.
 * {@link #getCompatibilityFilter()}, {@link #getFirmwareDownloadIdent()} and {@link #getSoftSensorInfo()}
 * return null, {@link #toDeviceDriver()} is not supported.
 */
public class SystemDriver implements ISystemDriver {

    private final SystemType m_systemDescriptor;
    private final Ident m_ident;
    /**
     * True only when the descriptor's version string is a valid semantic version and no perfect
     * match has been forced by property or by a pre-release qualifier.
     */
    private final boolean m_useSemanticVersioning;

    public SystemDriver(SystemType systemDescriptor, boolean isUnderDevelopment) {
        this.m_systemDescriptor = systemDescriptor;
        String l_version = systemDescriptor.getIdent().getDeviceInfo().getVersion();

        boolean l_forcePerfectMatch = false;
        // Takes the first property whose ident equals "forceperfectmatch" exactly, case included;
        // with no properties block the Optional stays empty and no perfect match is forced.
        Optional<PropType> l_force = systemDescriptor.getProperties() == null ? Optional.empty() :
                systemDescriptor.getProperties().getProp().stream().
                filter(prop -> prop.getIdent().equals("forceperfectmatch")).findFirst();
        if (l_force.isPresent()) {
            // Boolean.parseBoolean yields true only for "true" ignoring case, so any other value,
            // including null, leaves the flag false.
            l_forcePerfectMatch = Boolean.parseBoolean(l_force.get().getValue());
        }
        // Only a parsable version is checked for qualifiers. An ALPHA, BETA or RELEASE_CANDIDATE
        // qualifier forces a perfect match even when the property says "false", because the flag
        // is only ever OR-ed to true here.
        if (SemanticVersion.validateVersionString(l_version)) {
            l_forcePerfectMatch |= SemanticVersion.parseString(l_version).getQualifier() == SemanticVersion.Qualifier.ALPHA;
            l_forcePerfectMatch |= SemanticVersion.parseString(l_version).getQualifier() == SemanticVersion.Qualifier.BETA;
            l_forcePerfectMatch |= SemanticVersion.parseString(l_version).getQualifier() == SemanticVersion.Qualifier.RELEASE_CANDIDATE;
        }

        // Example: a valid release version with no property gives true; the same version with a
        // BETA qualifier gives false; an invalid version string gives false whatever the property
        // says.
        m_useSemanticVersioning = SemanticVersion.validateVersionString(l_version) && !l_forcePerfectMatch;

        BuildInfoType l_internalBuildInfo = systemDescriptor.getIdent().getBuildInfo();
        BuildInfo l_buildInfo = new BuildInfo(l_internalBuildInfo.getBuildTime(),
                l_internalBuildInfo.getBuildNumber(),
                l_internalBuildInfo.getBuildVersion(),
                l_internalBuildInfo.getGenVersion());
        // The name and version come from the same device info that was checked above.
        // isUnderDevelopment is passed into the Ident, and isUnderDevelopment() later reads it
        // back from there.
        m_ident = new Ident(systemDescriptor.getIdent().getDeviceInfo().getName(),
                systemDescriptor.getIdent().getDeviceInfo().getVersion(),
                l_buildInfo,true, isUnderDevelopment,false);
    }

    /**
     * Defaults to not under development.
     */
    public SystemDriver(SystemType systemDescriptor) {
        this(systemDescriptor,false);
    }

    @Override
    public Ident getIdent() {
        return m_ident;
    }

    @Override
    public String getProperty(String key) {
        // Returns the value of the first property whose ident equals the key, in descriptor order;
        // with no properties block, or with no match, the result is null.
        if (m_systemDescriptor.getProperties() == null) {
            return null;
        }
        Iterator<PropType> iterator = m_systemDescriptor.getProperties().getProp().iterator();
        while (iterator.hasNext()) {
            PropType p = iterator.next();
            if(p.getIdent().equals(key)) {
                return p.getValue();
            }
        }
        return null;
    }

    @Override
    public Map<String, String> getProperties() {
        // Unlike getProperty, which stops at the first match, this collects every property, and
        // Collectors.toMap throws IllegalStateException when two properties share an ident.
        if ((m_systemDescriptor.getProperties() == null) ||
                (m_systemDescriptor.getProperties().getProp()==null)) {
            return Collections.emptyMap();
        }
        return m_systemDescriptor.getProperties().getProp().stream().
                collect(Collectors.toMap(p -> p.getIdent(),  p -> p.getValue()));
    }

    @Override
    public CompatibilityFilter getCompatibilityFilter() {
        return null;
    }

    @Override
    public Ident getFirmwareDownloadIdent() {
        return null;
    }


    @Override
    public SoftSensorInfo getSoftSensorInfo() {
        return null;
    }

    @Override
    public boolean isSystemDriver() {
        return true;
    }

    @Override
    public ISystemDriver toSystemDriver() {
        return this;
    }

    @Override
    public boolean isDeviceDriver() {
        return false;
    }

    @Override
    public boolean isUnderDevelopment() {
        // Answers from the Ident built in the constructor, so it reflects the flag given at
        // construction.
        return m_ident.isUnderDevelopment();
    }

    @Override
    public IDeviceDriver toDeviceDriver() {
        throw new UnsupportedOperationException();
    }

    @Override
    public List<SlotDefType> getSlots() {
        return m_systemDescriptor.getSlots().getSlot();
    }

    @Override
    public boolean useSemanticVersioning() {
        return m_useSemanticVersioning;
    }
}
