package de.galrivio.sopas.framework.sdd.update.repository.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für Category complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Category", propOrder = { "m_category", "m_device" })
public class Category {

    // With field access, JAXB writes these fields directly, so the propOrder entries must name the
    // fields and not the getters.
    @XmlElement(name = "Category")
    protected List<Category> m_category;
    @XmlElement(name = "Device")
    protected List<Device> m_device;
    // The attribute is marked required in the schema, but unmarshalling does not enforce it here,
    // so getName can return null.
    @XmlAttribute(name = "name", required = true)
    protected String m_name;

    /**
     * Gets the value of the category property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned
     * list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the category property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getCategory().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Category }
     */
    public List<Category> getCategory() {
	// Created on first access so callers never see null, even when the element had no Category
	// children. The returned list is live, so adding to it changes this object.
	if (m_category == null) {
	    m_category = new ArrayList<Category>();
	}
	return m_category;
    }

    /**
     * Gets the value of the device property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned
     * list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the device property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getDevice().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Device }
     */
    public List<Device> getDevice() {
	if (m_device == null) {
	    m_device = new ArrayList<Device>();
	}
	return m_device;
    }

    /**
     * Ruft den Wert der name-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
	return m_name;
    }

    /**
     * Legt den Wert der name-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setName(String value) {
	m_name = value;
    }
}
