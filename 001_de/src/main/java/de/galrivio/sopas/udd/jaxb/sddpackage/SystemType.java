package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SystemType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SystemType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="Ident" type="{}DeviceIdentType"/>
 *         &lt;element name="Properties" type="{}PropertiesType"/>
 *         &lt;element name="Slots" type="{}SlotsType"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SystemType", propOrder = {
    "ident",
    "properties",
    "slots"
})
public class SystemType {

    // Ident, Properties and Slots are written in propOrder sequence. All three are required by the
    // schema, yet each may be null without validation.
    @XmlElement(name = "Ident", required = true)
    protected DeviceIdentType ident;
    @XmlElement(name = "Properties", required = true)
    protected PropertiesType properties;
    @XmlElement(name = "Slots", required = true)
    protected SlotsType slots;

    /**
     * Gets the value of the ident property.
     * 
     * @return
     *     possible object is
     *     {@link DeviceIdentType }
     *     
     */
    public DeviceIdentType getIdent() {
        return ident;
    }

    /**
     * Sets the value of the ident property.
     * 
     * @param value
     *     allowed object is
     *     {@link DeviceIdentType }
     *     
     */
    public void setIdent(DeviceIdentType value) {
        this.ident = value;
    }

    /**
     * Gets the value of the properties property.
     * 
     * @return
     *     possible object is
     *     {@link PropertiesType }
     *     
     */
    public PropertiesType getProperties() {
        // The getter returns the held PropertiesType itself, or null if none was set.
        return properties;
    }

    /**
     * Sets the value of the properties property.
     * 
     * @param value
     *     allowed object is
     *     {@link PropertiesType }
     *     
     */
    public void setProperties(PropertiesType value) {
        this.properties = value;
    }

    /**
     * Gets the value of the slots property.
     * 
     * @return
     *     possible object is
     *     {@link SlotsType }
     *     
     */
    public SlotsType getSlots() {
        // The getter may return null. Calling getSlot() on the result without a check throws
        // NullPointerException.
        return slots;
    }

    /**
     * Sets the value of the slots property.
     * 
     * @param value
     *     allowed object is
     *     {@link SlotsType }
     *     
     */
    public void setSlots(SlotsType value) {
        this.slots = value;
    }

}
