package de.galrivio.sopas.etlogic.spc;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Ties a slot id to a device UID. A device with at least one slot counts as a system in
 * ETDeviceInfo.isSystem.
 */
public class ETSlot
{
    /** Slot identifier */
    @XmlAttribute(name = "id", required = true)
    private String m_id;

    /** Device UID */
    @XmlAttribute(name = "UID", required = true)
    private Long m_uid;

    /** Constructor for JAXB */
    public ETSlot()
    {
        super();
    }

    /**
     * Creates a new ETSlot.
     * 
     * @param a_id Slot identifier
     * @param a_uid Device UID
     */
    public ETSlot(final String a_id, final Long a_uid)
    {
        super();
        m_id = a_id;
        m_uid = a_uid;
    }
    
    /**
     * @return the m_id
     */
    public final String getId()
    {
        return m_id;
    }
    
    public Long getUID() 
    {
        return m_uid;
    }
}
