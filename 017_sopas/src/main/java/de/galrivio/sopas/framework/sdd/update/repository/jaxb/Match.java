package de.galrivio.sopas.framework.sdd.update.repository.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für Match complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="Match">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="drivername" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="driverversion" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Match")
public class Match {

    /**
     * Both attributes are required by the schema but stored as plain strings.
     */
    @XmlAttribute(name = "drivername", required = true)
    protected String m_drivername;
    /**
     * The driver version is kept as text. Nothing here parses or orders it, so "10" and "9"
     * compare only as strings.
     */
    @XmlAttribute(name = "driverversion", required = true)
    protected String m_driverversion;

    /**
     * Ruft den Wert der drivername-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDrivername() {
	return m_drivername;
    }

    /**
     * Legt den Wert der drivername-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDrivername(String value) {
	m_drivername = value;
    }

    /**
     * Ruft den Wert der driverversion-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDriverversion() {
	return m_driverversion;
    }

    /**
     * Legt den Wert der driverversion-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDriverversion(String value) {
	m_driverversion = value;
    }
}
