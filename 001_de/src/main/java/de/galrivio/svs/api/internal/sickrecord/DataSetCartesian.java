package de.galrivio.svs.api.internal.sickrecord;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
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
 *       &lt;all>
 *         &lt;element ref="DeviceDescription"/>
 *         &lt;element ref="FormatDescriptionCartesian"/>
 *         &lt;element ref="DataLink"/>
 *         &lt;element ref="OverlayLink" minOccurs="0"/>
 *       &lt;/all>
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" />
 *       &lt;attribute name="datacount" use="required" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
})
@XmlRootElement(name = "DataSetCartesian")
public class DataSetCartesian {

    // FIELD access binds these fields directly, so accessor code has no effect on the XML. The
    // empty propOrder mirrors the schema's all group: the child elements are not bound to a fixed
    // order.
    @XmlElement(name = "DeviceDescription", required = true)
    protected DeviceDescription deviceDescription;
    @XmlElement(name = "FormatDescriptionCartesian", required = true)
    protected FormatDescriptionCartesian formatDescriptionCartesian;
    // Required in the schema, but nothing in this class enforces it. A missing DataLink element
    // simply leaves the field null.
    @XmlElement(name = "DataLink", required = true)
    protected DataLink dataLink;
    // OverlayLink is optional (minOccurs 0) and stays null when absent, so callers must check it
    // before use.
    @XmlElement(name = "OverlayLink")
    protected OverlayLink overlayLink;
    // BigInteger covers the full range of positiveInteger. setId does not check the value, so 0 or
    // a negative number would still be marshalled.
    @XmlAttribute(name = "id", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger id;
    // Unlike id, 0 is a valid count here, since the schema type is nonNegativeInteger.
    @XmlAttribute(name = "datacount", required = true)
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger datacount;

    /**
     * Gets the value of the deviceDescription property.
     * 
     * @return
     *     possible object is
     *     {@link DeviceDescription }
     *     
     */
    public DeviceDescription getDeviceDescription() {
        return deviceDescription;
    }

    /**
     * Sets the value of the deviceDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link DeviceDescription }
     *     
     */
    public void setDeviceDescription(DeviceDescription value) {
        this.deviceDescription = value;
    }

    /**
     * Gets the value of the formatDescriptionCartesian property.
     * 
     * @return
     *     possible object is
     *     {@link FormatDescriptionCartesian }
     *     
     */
    public FormatDescriptionCartesian getFormatDescriptionCartesian() {
        return formatDescriptionCartesian;
    }

    /**
     * Sets the value of the formatDescriptionCartesian property.
     * 
     * @param value
     *     allowed object is
     *     {@link FormatDescriptionCartesian }
     *     
     */
    public void setFormatDescriptionCartesian(FormatDescriptionCartesian value) {
        this.formatDescriptionCartesian = value;
    }

    /**
     * Gets the value of the dataLink property.
     * 
     * @return
     *     possible object is
     *     {@link DataLink }
     *     
     */
    public DataLink getDataLink() {
        return dataLink;
    }

    /**
     * Sets the value of the dataLink property.
     * 
     * @param value
     *     allowed object is
     *     {@link DataLink }
     *     
     */
    public void setDataLink(DataLink value) {
        this.dataLink = value;
    }

    /**
     * Gets the value of the overlayLink property.
     * 
     * @return
     *     possible object is
     *     {@link OverlayLink }
     *     
     */
    public OverlayLink getOverlayLink() {
        // Returns null when the optional OverlayLink element was not present.
        return overlayLink;
    }

    /**
     * Sets the value of the overlayLink property.
     * 
     * @param value
     *     allowed object is
     *     {@link OverlayLink }
     *     
     */
    public void setOverlayLink(OverlayLink value) {
        this.overlayLink = value;
    }

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setId(BigInteger value) {
        this.id = value;
    }

    /**
     * Gets the value of the datacount property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getDatacount() {
        return datacount;
    }

    /**
     * Sets the value of the datacount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setDatacount(BigInteger value) {
        this.datacount = value;
    }

}
