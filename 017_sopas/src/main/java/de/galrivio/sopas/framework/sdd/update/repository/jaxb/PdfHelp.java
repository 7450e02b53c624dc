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
 * Java-Klasse für PdfHelp complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="PdfHelp">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}Match" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="src" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PdfHelp", propOrder = { "m_match" })
public class PdfHelp {

    // Required with maxOccurs unbounded in the schema, meaning at least one Match is expected. The
    // list is still created on first access, so a missing one reads as empty.
    @XmlElement(name = "Match", required = true)
    protected List<Match> m_match;
    @XmlAttribute(name = "src", required = true)
    protected String m_src;
    // The help version is kept as an unparsed string. Any comparison with a driver version happens
    // outside this class.
    @XmlAttribute(name = "version", required = true)
    protected String m_version;

    /**
     * Gets the value of the match property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned
     * list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the match property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getMatch().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link Match }
     */
    public List<Match> getMatch() {
	// Created on first access so getMatch never returns null. Changes to the returned list go
	// straight into this object.
	if (m_match == null) {
	    m_match = new ArrayList<Match>();
	}
	return m_match;
    }

    /**
     * Ruft den Wert der src-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getSrc() {
	return m_src;
    }

    /**
     * Legt den Wert der src-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setSrc(String value) {
	m_src = value;
    }

    /**
     * Ruft den Wert der version-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVersion() {
	return m_version;
    }

    /**
     * Legt den Wert der version-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setVersion(String value) {
	m_version = value;
    }
}
