package de.galrivio.sopas.udd.jaxb.sddpackage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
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
 *         &lt;element ref="{}DeviceIdentName" maxOccurs="unbounded"/>
 *         &lt;element ref="{}DeviceIdentVersion"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "deviceIdentName",
    "deviceIdentVersion"
})
@XmlRootElement(name = "Compatibility")
public class Compatibility {

    // propOrder writes every DeviceIdentName before the single DeviceIdentVersion. The schema asks
    // for at least one name, but an empty list is accepted by this class and writes none.
    @XmlElement(name = "DeviceIdentName", required = true)
    protected List<DeviceIdentName> deviceIdentName;
    // This element is required by the schema but may be null here until it is set or read. Callers
    // must check for null.
    @XmlElement(name = "DeviceIdentVersion", required = true)
    protected DeviceIdentVersion deviceIdentVersion;

    /**
     * Gets the value of the deviceIdentName property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the deviceIdentName property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDeviceIdentName().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link DeviceIdentName }
     * 
     * 
     */
    public List<DeviceIdentName> getDeviceIdentName() {
        // The list is created on first access, so the getter never returns null. Names are added
        // through the returned list.
        if (deviceIdentName == null) {
            deviceIdentName = new ArrayList<DeviceIdentName>();
        }
        return this.deviceIdentName;
    }

    /**
     * Gets the value of the deviceIdentVersion property.
     * 
     * @return
     *     possible object is
     *     {@link DeviceIdentVersion }
     *     
     */
    public DeviceIdentVersion getDeviceIdentVersion() {
        return deviceIdentVersion;
    }

    /**
     * Sets the value of the deviceIdentVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link DeviceIdentVersion }
     *     
     */
    public void setDeviceIdentVersion(DeviceIdentVersion value) {
        this.deviceIdentVersion = value;
    }

}
