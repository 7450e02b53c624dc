package de.galrivio.sopas.udd.jaxb.sddpackage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tCompatibility complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="tCompatibility">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element ref="{}DeviceIdentVersion"/>
 *         &lt;element ref="{}DeviceIdentName"/>
 *         &lt;element ref="{}FirmwareVersion"/>
 *         &lt;element ref="{}SerialNumber"/>
 *       &lt;/choice>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tCompatibility", propOrder = {
    "deviceIdentNameOrDeviceIdentVersionOrFirmwareVersion"
})
@XmlSeeAlso({
    // Listing DeviceCompatibilityType here makes the subclass known to any context that knows
    // TCompatibility.
    DeviceCompatibilityType.class
})
public class TCompatibility {

    // Every item is a JAXBElement because all four choices wrap the same
    // TCompatibilityExpressionType. getName().getLocalPart() is the only way to tell them apart.
    // Despite the field name, the list also holds SerialNumber entries, and it keeps their
    // document order.
    @XmlElementRefs({
        @XmlElementRef(name = "DeviceIdentVersion", type = JAXBElement.class),
        @XmlElementRef(name = "DeviceIdentName", type = JAXBElement.class),
        @XmlElementRef(name = "FirmwareVersion", type = JAXBElement.class),
        @XmlElementRef(name = "SerialNumber", type = JAXBElement.class)
    })
    protected List<JAXBElement<TCompatibilityExpressionType>> deviceIdentNameOrDeviceIdentVersionOrFirmwareVersion;

    /**
     * Gets the value of the deviceIdentNameOrDeviceIdentVersionOrFirmwareVersion property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the deviceIdentNameOrDeviceIdentVersionOrFirmwareVersion property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getDeviceIdentNameOrDeviceIdentVersionOrFirmwareVersion().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement }{@code <}{@link TCompatibilityExpressionType }{@code >}
     * {@link JAXBElement }{@code <}{@link TCompatibilityExpressionType }{@code >}
     * {@link JAXBElement }{@code <}{@link TCompatibilityExpressionType }{@code >}
     * {@link JAXBElement }{@code <}{@link TCompatibilityExpressionType }{@code >}
     * 
     * 
     */
    public List<JAXBElement<TCompatibilityExpressionType>> getDeviceIdentNameOrDeviceIdentVersionOrFirmwareVersion() {
        // The list is created on first access, so callers never get null. Items have to be built
        // through the ObjectFactory methods, or they must carry the same element names.
        if (deviceIdentNameOrDeviceIdentVersionOrFirmwareVersion == null) {
            deviceIdentNameOrDeviceIdentVersionOrFirmwareVersion = new ArrayList<JAXBElement<TCompatibilityExpressionType>>();
        }
        return this.deviceIdentNameOrDeviceIdentVersionOrFirmwareVersion;
    }

}
