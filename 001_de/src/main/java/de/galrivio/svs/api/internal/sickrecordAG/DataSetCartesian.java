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
 * DataSet for Cartesian data
 * 
 * 
 * <p>
 * Classe Java pour anonymous complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { })
@XmlRootElement(name = "DataSetCartesian")
public class DataSetCartesian {

    // The empty propOrder leaves the child elements in no fixed order. The required flag goes into
    // the schema, but JAXB does not reject a missing element unless a schema is set on the
    // unmarshaller. These fields can therefore still be null.
    @XmlElement(name = "DeviceDescription", required = true)
    protected DeviceDescription deviceDescription;
    @XmlElement(name = "FormatDescriptionCartesian", required = true)
    protected FormatDescriptionCartesian formatDescriptionCartesian;
    @XmlElement(name = "DataLink", required = true)
    protected DataLink dataLink;
    // This is the only optional child. getOverlayLink returns null when the document has no
    // OverlayLink, and a null field is left out when marshalling.
    @XmlElement(name = "OverlayLink")
    protected OverlayLink overlayLink;
    // positiveInteger means 1 or more, but that range holds only under schema validation. setId
    // accepts zero, negative values and null.
    @XmlAttribute(name = "id", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger id;
    // nonNegativeInteger allows 0. As with id, the range is carried only by the schema type, and
    // setDatacount takes any BigInteger.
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
     * Obtient la valeur de la propriété formatDescriptionCartesian.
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
     * Définit la valeur de la propriété formatDescriptionCartesian.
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
