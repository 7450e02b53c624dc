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
@XmlType(name = "", propOrder = { "m_pdfHelp" })
@XmlRootElement(name = "DeviceHelpMapping")
public class DeviceHelpMapping {

    // Field access: propOrder names the field m_pdfHelp, so renaming the field means updating
    // propOrder.
    @XmlElement(name = "PdfHelp")
    protected List<PdfHelp> m_pdfHelp;
    // Primitive long, so a missing buildtime reads as 0 rather than null. The image and tree
    // mappings use a boxed Long instead.
    @XmlAttribute(name = "buildtime", required = true)
    protected long m_buildtime;

    /**
     * Gets the value of the pdfHelp property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned
     * list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the pdfHelp property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getPdfHelp().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link PdfHelp }
     */
    public List<PdfHelp> getPdfHelp() {
	// Created on first access so getPdfHelp never returns null. Changes to the returned list go
	// straight into this object.
	if (m_pdfHelp == null) {
	    m_pdfHelp = new ArrayList<PdfHelp>();
	}
	return m_pdfHelp;
    }

    /**
     * Ruft den Wert der buildtime-Eigenschaft ab.
     * 
     */
    public long getBuildtime() {
	return m_buildtime;
    }

    /**
     * Legt den Wert der buildtime-Eigenschaft fest.
     * 
     */
    public void setBuildtime(long value) {
	m_buildtime = value;
    }
}
