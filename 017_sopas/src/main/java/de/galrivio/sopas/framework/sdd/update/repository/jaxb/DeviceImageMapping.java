package de.galrivio.sopas.framework.sdd.update.repository.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für anonymous complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "m_image" })
@XmlRootElement(name = "DeviceImageMapping")
public class DeviceImageMapping {

    @XmlElement(name = "Image")
    protected List<Image> m_image;
    // Boxed and not required, so getBuildtime returns null when the attribute is absent. Check it
    // before unboxing to long.
    @XmlAttribute(name = "buildtime")
    protected Long m_buildtime;

    /**
     * Gets the value of the image property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned
     * list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the image property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getImage().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Image }
     */
    public List<Image> getImage() {
	// Created on first access, so an element with no Image children still yields an empty, live
	// list.
	if (m_image == null) {
	    m_image = new ArrayList<Image>();
	}
	return m_image;
    }

    /**
     * Ruft den Wert der buildtime-Eigenschaft ab.
     * 
     * @return possible object is {@link Long }
     * 
     */
    public Long getBuildtime() {
	return m_buildtime;
    }

    /**
     * Legt den Wert der buildtime-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link Long }
     * 
     */
    public void setBuildtime(Long value) {
	m_buildtime = value;
    }
}
