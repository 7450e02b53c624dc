package de.galrivio.sopas.etlogic.spc;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Level and password are stored as XML attributes; the password is kept and written as the exact
 * string given.
 */
public class ETUser
{
    /** User level */
    @XmlAttribute(name = "level", required = true)
    private int m_level;

    /** User password */
    @XmlAttribute(name = "password", required = true)
    private String m_password;

    /** Constructor for JAXB */
    public ETUser()
    {   
    	super();
    }
    
    /**
     * Creates a new ETUser.
     * 
     * @param a_level Level of the user
     * @param a_password Password of the user
     */
    public ETUser(final int a_level, final String a_password)
    {
        super();
        m_level = a_level;
        m_password = a_password;
    }

    /**
     * @return the m_level
     */
    public final int getLevel()
    {
        return m_level;
    }

    /**
     * @return the m_password
     */
    public final String getPassword()
    {
        return m_password;
    }
}
