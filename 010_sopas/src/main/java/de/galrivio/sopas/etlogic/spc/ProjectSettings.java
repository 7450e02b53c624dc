package de.galrivio.sopas.etlogic.spc;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * The project settings to create.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class ProjectSettings
{
    /** name of the project */
    @XmlAttribute(name = "Name", required = true)
    private String m_name;

    /** password of the project */
    @XmlAttribute(name = "Password", required = false)
    private String m_password;

    /** Constructor for JAXB */
    public ProjectSettings()
    {
    }

    /**
     * Creates a new ProjectSettings.
     * 
     * @param a_projectName Name of the project
     * @param a_projectPassword Password of the project
     */
    public ProjectSettings(final String a_projectName, final String a_projectPassword)
    {
        super();
        // Name is a required attribute and password an optional one. JAXB omits a null attribute,
        // so a null password leaves no Password attribute.
        m_name = a_projectName;
        m_password = a_projectPassword;        
    }

    public final String getName()
    {
        return m_name;
    }
    
    public final String getPassword()
    {
        return m_password;
    }
    
    /**
     * Accepts null, which removes the Password attribute from the next marshalled output.
     */
    public final void setPassword(String a_newPassword)
    {
        m_password = a_newPassword;
    }
    
    public final void setName(String a_newName)
    {
        m_name = a_newName;
    }
}
