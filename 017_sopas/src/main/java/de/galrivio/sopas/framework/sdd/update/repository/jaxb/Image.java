package de.galrivio.sopas.framework.sdd.update.repository.jaxb;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für Image complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="Image">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="identName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="imageName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Image")
public class Image {

    /**
     * The attribute is spelled identName with a capital N, unlike identname in Device. Both
     * attributes are required by the schema, but neither is checked when set.
     */
    @XmlAttribute(name = "identName", required = true)
    protected String m_identName;
    /**
     * Only the image file name is stored. Nothing here resolves it to a path or checks that it
     * exists.
     */
    @XmlAttribute(name = "imageName", required = true)
    protected String m_imageName;

    /**
     * Ruft den Wert der identName-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getIdentName() {
	return m_identName;
    }

    /**
     * Legt den Wert der identName-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setIdentName(String value) {
	m_identName = value;
    }

    /**
     * Ruft den Wert der imageName-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getImageName() {
	return m_imageName;
    }

    /**
     * Legt den Wert der imageName-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setImageName(String value) {
	m_imageName = value;
    }
}
