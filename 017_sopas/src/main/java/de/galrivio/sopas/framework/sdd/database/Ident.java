package de.galrivio.sopas.framework.sdd.database;

import de.galrivio.sopas.scl.IDeviceIdent;
import de.galrivio.sopas.utils.SemanticVersion;

import java.io.Serializable;
import java.util.UUID;

/**
 * This class represents a unique device ident: name and version.
 * Generally used to compare and deliver back to other components.
 */
public class Ident implements IDeviceIdent, Serializable
{
    private final String m_name;
    private final String m_version;
    /**
     * Null when the version string does not validate as a semantic version. getDisplayVersion then
     * falls back to the raw version.
     */
    private final SemanticVersion m_semanticVersion;
    private final boolean m_isSystem;
    private final boolean m_isUnderDev;
    private final boolean m_useFullCompatibility;
    private final BuildInfo m_buildInfo;
    /**
     * Not final because getGuid computes it on first use and caches it. Being a field of a
     * Serializable class, it is serialized along with the object.
     */
    private String m_guid;


    /**
     * Constructor.
     * 
     * @param name Name of the component.
     * @param version Version of the component.
     * @param buildInfo Build info of the component.
     * @param isSystem True when the ident represents a system driver.
     */
    public Ident(String name, String version, BuildInfo buildInfo, boolean isSystem, boolean isUnderDev, boolean useFullCompatibility)
    {
        m_name = name;
        m_version = version;
        
        // Only a version that validates is parsed, so a non-semantic version is accepted without
        // error and simply has no semantic version.
        if (SemanticVersion.validateVersionString(version))
        {
            m_semanticVersion = SemanticVersion.parseString(version);
        }
        else
        {      
         m_semanticVersion = null;
        }
        
        
        
        m_buildInfo = buildInfo;
        m_isSystem = isSystem;
        m_isUnderDev = isUnderDev;
        m_useFullCompatibility = useFullCompatibility;
    }

    /**
     * Constructor.
     * 
     * @param name Name of the component.
     * @param version Version of the component.
     * @param buildInfo Build info of the component.
     */
    public Ident(String name, String version, BuildInfo buildInfo)
    {
        // Build info given, all three flags false.
        this(name, version, buildInfo, false, false, false);
    }


    /**
     * Constructor.
     * 
     * @param name Name of the component.
     * @param version Version of the component.
     * @param isSystem True when the ident represents a system driver.
     */
    public Ident(String name, String version, boolean isSystem)
    {
        this(name, version, null, isSystem, false, false);
    }


    /**
     * Constructor.
     * 
     * @param name Name of the component.
     * @param version Version of the component.
     */
    public Ident(String name, String version)
    {
        this(name, version, null);
    }


    /**
     * Gets the name of the component.
     * 
     * @return String with the name.
     */
    @Override
    public String getName()
    {
        return m_name;
    }


    /**
     * Gets the version of the component.
     * 
     * @return String with the version.
     */
    @Override
    public String getVersion()
    {
        return m_version;
    }


    /**
     * Gets the display version of the component. If the driver uses differentiated versioning it will return the converted but reduced version information
     * for display.
     * 
     * @return string containing full or reduced version information
     */
    public String getDisplayVersion()
    {
        // Returns the raw version string whenever the version is not semantic.
        return (m_semanticVersion != null) ? m_semanticVersion.toDisplayString() : getVersion();
    }
    
    public SemanticVersion getSematicVersion()
    {
        return m_semanticVersion;
    }

    
    public boolean hasSemanticVersion()
    {
        if (m_semanticVersion != null)
        {
            return true;    
        }
        return false;
    }    
    
    /**
     * Gets the flag which indicates that this represents a system driver which is part of the core system.
     * 
     * @return invoking Ident object is the system driver.
     */
    public boolean isSystem()
    {
        return m_isSystem;
    }
    
    public boolean useFullCompatibility()
    {
        return m_useFullCompatibility;
    }


    /**
     * Indicate if this ident is under development
     * 
     * @return true if device is under development
     */
    public boolean isUnderDevelopment()
    {
        return m_isUnderDev;
    }


    /**
     * Gets the build info used with this very ident
     * 
     * @return the build info
     */
    public BuildInfo getBuildInfo()
    {
        return m_buildInfo;
    }


    /**
     * Gets or calculates the GUID.
     * 
     * @return Name and Version combined UUID as string.
     */
    public String getGuid()
    {
        // Name-based UUID of name followed by version, so the same name and version always give
        // the same GUID whatever the flags are. While name or version is null, this returns null
        // and caches nothing.
        if ((m_guid == null) && (m_name != null) && (m_version != null))
        {
            m_guid = UUID.nameUUIDFromBytes((m_name + m_version).getBytes()).toString();
        }
        return m_guid;
    }


    @Override
    /**
     * Creates a hash of this object based on the name, version and flags.
     * 
     * @return a hash code of this object.
     */
    public int hashCode()
    {
        // Hashes the same fields that equals compares, so equal idents always share a hash code.
        return (getName() + getVersion() + m_isSystem + m_isUnderDev + m_useFullCompatibility).hashCode();
    }


    /**
     * @see Object#equals(Object)
     */
    @Override
    public boolean equals(Object obj)
    {
        boolean l_result = false;
        if (obj instanceof Ident)
        {
            Ident l_other = (Ident)obj;
            // Build info and the parsed semantic version take no part in equality, so idents that
            // differ only in build info are equal.
            l_result = (getName().equals(l_other.getName()) && getVersion().equals(l_other.getVersion()) && (isSystem() == l_other.isSystem())
                      && (isUnderDevelopment() == l_other.isUnderDevelopment()) && (useFullCompatibility() == l_other.useFullCompatibility()));
        }
        return l_result;
    }


    /**
     * To String method.
     * 
     * @return Returns a string representation of the object.
     */
    @Override
    public String toString()
    {
        return ("[Ident: Name=" + m_name + ", " + "Version=" + m_version + " (" + m_buildInfo + "), " + "isSystem=" + isSystem() + ", "
                  + "isUnderDevelopment=" + isUnderDevelopment() + ", " + "useFullCompatibility=" + useFullCompatibility() + "]");
    }
}
