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
@XmlType(name = "", propOrder = { "m_category", "m_hiddenDevices" })
@XmlRootElement(name = "DeviceTreeMapping")
public class DeviceTreeMapping {

    // Top-level categories. Each Category can nest further Category and Device lists, so the tree
    // has no fixed depth.
    @XmlElement(name = "Category")
    protected List<Category> m_category;
    // A single optional child. Unlike the lists, it is not created on demand and stays null when
    // absent.
    @XmlElement(name = "HiddenDevices")
    protected HiddenDevices m_hiddenDevices;
    // Boxed and optional, so it is null when the attribute is missing. Do not unbox without
    // checking.
    @XmlAttribute(name = "buildtime")
    protected Long m_buildtime;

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
	// Created on first access so callers can add to it without a null check.
	if (m_category == null) {
	    m_category = new ArrayList<Category>();
	}
	return m_category;
    }

    /**
     * Ruft den Wert der hiddenDevices-Eigenschaft ab.
     * 
     * @return possible object is {@link HiddenDevices }
     * 
     */
    public HiddenDevices getHiddenDevices() {
	return m_hiddenDevices;
    }

    /**
     * Legt den Wert der hiddenDevices-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link HiddenDevices }
     * 
     */
    public void setHiddenDevices(HiddenDevices value) {
	m_hiddenDevices = value;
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
