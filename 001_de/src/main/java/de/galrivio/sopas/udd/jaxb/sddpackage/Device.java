package de.galrivio.sopas.udd.jaxb.sddpackage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}Ident"/>
 *         &lt;element ref="{}Compatibility" minOccurs="0"/>
 *         &lt;element ref="{}Properties"/>
 *         &lt;element ref="{}FirmwareDownload"/>
 *         &lt;element ref="{}Resources" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *       &lt;attribute name="Version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "ident",
    "compatibility",
    "properties",
    "firmwareDownload",
    "resources"
})
@XmlRootElement(name = "Device")
public class Device {

    // propOrder fixes the child order as Ident, Compatibility, Properties, FirmwareDownload, then
    // Resources, whatever order the fields are set in.
    @XmlElement(name = "Ident", required = true)
    protected Ident ident;
    // Compatibility is the only optional child, so it is null when absent. getCompatibility
    // callers must handle null.
    @XmlElement(name = "Compatibility")
    protected Compatibility compatibility;
    @XmlElement(name = "Properties", required = true)
    protected Properties properties;
    @XmlElement(name = "FirmwareDownload", required = true)
    protected FirmwareDownload firmwareDownload;
    // The schema wants at least one Resources element. The list is not checked, and when it is
    // empty no Resources elements are written.
    @XmlElement(name = "Resources", required = true)
    protected List<Resources> resources;
    // Version is a required attribute but an unchecked String, so it is null if missing from input
    // that was not validated.
    @XmlAttribute(name = "Version", required = true)
    protected String version;

    /**
     * Gets the value of the ident property.
     * 
     * @return
     *     possible object is
     *     {@link Ident }
     *     
     */
    public Ident getIdent() {
        return ident;
    }

    /**
     * Sets the value of the ident property.
     * 
     * @param value
     *     allowed object is
     *     {@link Ident }
     *     
     */
    public void setIdent(Ident value) {
        this.ident = value;
    }

    /**
     * Gets the value of the compatibility property.
     * 
     * @return
     *     possible object is
     *     {@link Compatibility }
     *     
     */
    public Compatibility getCompatibility() {
        // This returns null when the Compatibility element was absent.
        return compatibility;
    }

    /**
     * Sets the value of the compatibility property.
     * 
     * @param value
     *     allowed object is
     *     {@link Compatibility }
     *     
     */
    public void setCompatibility(Compatibility value) {
        this.compatibility = value;
    }

    /**
     * Gets the value of the properties property.
     * 
     * @return
     *     possible object is
     *     {@link Properties }
     *     
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Sets the value of the properties property.
     * 
     * @param value
     *     allowed object is
     *     {@link Properties }
     *     
     */
    public void setProperties(Properties value) {
        this.properties = value;
    }

    /**
     * Gets the value of the firmwareDownload property.
     * 
     * @return
     *     possible object is
     *     {@link FirmwareDownload }
     *     
     */
    public FirmwareDownload getFirmwareDownload() {
        return firmwareDownload;
    }

    /**
     * Sets the value of the firmwareDownload property.
     * 
     * @param value
     *     allowed object is
     *     {@link FirmwareDownload }
     *     
     */
    public void setFirmwareDownload(FirmwareDownload value) {
        this.firmwareDownload = value;
    }

    /**
     * Gets the value of the resources property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the resources property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getResources().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Resources }
     * 
     * 
     */
    public List<Resources> getResources() {
        // The list is created lazily, so the getter never returns null. Entries are added through
        // it.
        if (resources == null) {
            resources = new ArrayList<Resources>();
        }
        return this.resources;
    }

    /**
     * Gets the value of the version property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getVersion() {
        return version;
    }

    /**
     * Sets the value of the version property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setVersion(String value) {
        this.version = value;
    }

}
