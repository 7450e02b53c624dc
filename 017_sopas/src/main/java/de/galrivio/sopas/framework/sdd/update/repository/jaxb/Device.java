package de.galrivio.sopas.framework.sdd.update.repository.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für Device complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="Device">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="identname" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Device")
public class Device {

    /**
     * Field access, so JAXB sets this field without calling setIdentname. The attribute is spelled
     * identname here, while Image uses identName. XML names must match exactly.
     */
    @XmlAttribute(name = "identname", required = true)
    protected String m_identname;

    /**
     * Ruft den Wert der identname-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getIdentname() {
	return m_identname;
    }

    /**
     * Legt den Wert der identname-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setIdentname(String value) {
	m_identname = value;
    }
}
