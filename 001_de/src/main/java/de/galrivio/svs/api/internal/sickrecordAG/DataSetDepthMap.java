package de.galrivio.svs.api.internal.sickrecordAG;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * DataSet for depth map data
 * 
 * 
 * <p>
 * Classe Java pour anonymous complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { })
@XmlRootElement(name = "DataSetDepthMap")
public class DataSetDepthMap {

    // Child elements have no fixed order. JAXB leaves a missing required element as null unless
    // the unmarshaller validates against a schema, so callers should expect null here too.
    @XmlElement(name = "DeviceDescription", required = true)
    protected DeviceDescription deviceDescription;
    // The depth-map format description takes the place that FormatDescriptionCartesian has in the
    // Cartesian data set. The other children match that class.
    @XmlElement(name = "FormatDescriptionDepthMap", required = true)
    protected FormatDescriptionDepthMap formatDescriptionDepthMap;
    @XmlElement(name = "DataLink", required = true)
    protected DataLink dataLink;
    // This child is optional. It is null when absent, and a null value produces no OverlayLink
    // element on output.
    @XmlElement(name = "OverlayLink")
    protected OverlayLink overlayLink;
    // The schema type demands a value of at least 1. setId does not check this, so 0 or a negative
    // id is caught only by schema validation.
    @XmlAttribute(name = "id", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger id;
    // datacount may legitimately be 0. No bound is enforced in Java, so a negative value survives
    // until a schema check.
    @XmlAttribute(name = "datacount", required = true)
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger datacount;

    /**
     * Obtient la valeur de la propriété deviceDescription.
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
     * Définit la valeur de la propriété deviceDescription.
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
     * Obtient la valeur de la propriété formatDescriptionDepthMap.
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
     * Définit la valeur de la propriété formatDescriptionDepthMap.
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
     * Obtient la valeur de la propriété dataLink.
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
     * Définit la valeur de la propriété dataLink.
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
     * Obtient la valeur de la propriété overlayLink.
     * 
     * @return
     *     possible object is
     *     {@link OverlayLink }
     *     
     */
    public OverlayLink getOverlayLink() {
        return overlayLink;
    }

    /**
     * Définit la valeur de la propriété overlayLink.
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
     * Obtient la valeur de la propriété id.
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
     * Définit la valeur de la propriété id.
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
     * Obtient la valeur de la propriété datacount.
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
     * Définit la valeur de la propriété datacount.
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
