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
 *         &lt;element ref="{}Device" maxOccurs="unbounded"/>
 *         &lt;element ref="{}ETBuildInfo"/>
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
    "device",
    "etBuildInfo"
})
@XmlRootElement(name = "JarDescription")
public class JarDescription {

    // JarDescription is a root element. All Device elements are written before the single
    // ETBuildInfo. The schema asks for at least one Device, but this class does not check that.
    @XmlElement(name = "Device", required = true)
    protected List<Device> device;
    // This is required by the schema but may be null here. It is reached through getETBuildInfo
    // and setETBuildInfo.
    @XmlElement(name = "ETBuildInfo", required = true)
    protected ETBuildInfo etBuildInfo;
    // Version is a required attribute, yet it is an unchecked String and is null if absent.
    @XmlAttribute(name = "Version", required = true)
    protected String version;

    /**
     * Gets the value of the device property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the device property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDevice().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Device }
     * 
     * 
     */
    public List<Device> getDevice() {
        // The list is created on first access, so the getter never returns null. Devices are added
        // through the returned list in output order.
        if (device == null) {
            device = new ArrayList<Device>();
        }
        return this.device;
    }

    /**
     * Gets the value of the etBuildInfo property.
     * 
     * @return
     *     possible object is
     *     {@link ETBuildInfo }
     *     
     */
    public ETBuildInfo getETBuildInfo() {
        return etBuildInfo;
    }

    /**
     * Sets the value of the etBuildInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link ETBuildInfo }
     *     
     */
    public void setETBuildInfo(ETBuildInfo value) {
        this.etBuildInfo = value;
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
