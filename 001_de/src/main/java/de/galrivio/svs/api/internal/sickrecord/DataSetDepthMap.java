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
 *         &lt;element ref="FormatDescriptionDepthMap"/>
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
@XmlRootElement(name = "DataSetDepthMap")
public class DataSetDepthMap {

    // FIELD access binds these fields directly, so code in the accessors never reaches the XML.
    // The empty propOrder reflects the schema's all group, with no fixed element order.
    @XmlElement(name = "DeviceDescription", required = true)
    protected DeviceDescription deviceDescription;
    @XmlElement(name = "FormatDescriptionDepthMap", required = true)
    protected FormatDescriptionDepthMap formatDescriptionDepthMap;
    // Marked as required, yet unmarshalling a document without DataLink leaves this field null.
    // Nothing here rejects it.
    @XmlElement(name = "DataLink", required = true)
    protected DataLink dataLink;
    // OverlayLink is optional (minOccurs 0) and is null when the element is missing.
    @XmlElement(name = "OverlayLink")
    protected OverlayLink overlayLink;
    // positiveInteger kept as BigInteger, so large ids are not cut off. setId does not check that
    // the value is above 0.
    @XmlAttribute(name = "id", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger id;
    // datacount may be 0, since the schema type is nonNegativeInteger.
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
     * Gets the value of the formatDescriptionDepthMap property.
     * 
     * @return
     *     possible object is
     *     {@link FormatDescriptionDepthMap }
     *     
     */
    public FormatDescriptionDepthMap getFormatDescriptionDepthMap() {
        return formatDescriptionDepthMap;
    }

    /**
     * Sets the value of the formatDescriptionDepthMap property.
     * 
     * @param value
     *     allowed object is
     *     {@link FormatDescriptionDepthMap }
     *     
     */
    public void setFormatDescriptionDepthMap(FormatDescriptionDepthMap value) {
        this.formatDescriptionDepthMap = value;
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
        // Null when no OverlayLink element was read.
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
