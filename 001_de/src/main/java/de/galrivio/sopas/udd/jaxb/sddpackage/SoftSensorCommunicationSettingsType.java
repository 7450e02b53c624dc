package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SoftSensorCommunicationSettingsType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SoftSensorCommunicationSettingsType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="AddressingMode" use="required" type="{}AddressingModeType" />
 *       &lt;attribute name="Protocol" type="{}ProtocolType" />
 *       &lt;attribute name="Dialect" type="{}DialectType" />
 *       &lt;attribute name="DuplexMode" type="{}DuplexModeType" />
 *       &lt;attribute name="ByteOrder" type="{}ByteOrderType" />
 *       &lt;attribute name="ConnectTimeout" type="{http://www.w3.org/2001/XMLSchema}int" />
 *       &lt;attribute name="SessionTimeout" type="{http://www.w3.org/2001/XMLSchema}int" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SoftSensorCommunicationSettingsType")
public class SoftSensorCommunicationSettingsType {

    /**
     * AddressingMode is the only required setting. It can still be null before it is set or after
     * reading a document that lacks it.
     */
    @XmlAttribute(name = "AddressingMode", required = true)
    protected AddressingModeType addressingMode;
    /**
     * Protocol, Dialect, DuplexMode and ByteOrder are optional enum attributes. Each stays null
     * when absent, and nothing here supplies a default.
     */
    @XmlAttribute(name = "Protocol")
    protected ProtocolType protocol;
    @XmlAttribute(name = "Dialect")
    protected DialectType dialect;
    @XmlAttribute(name = "DuplexMode")
    protected DuplexModeType duplexMode;
    @XmlAttribute(name = "ByteOrder")
    protected ByteOrderType byteOrder;
    /**
     * ConnectTimeout and SessionTimeout use Integer, so an absent attribute gives null rather than
     * 0. No unit or range is enforced here.
     */
    @XmlAttribute(name = "ConnectTimeout")
    protected Integer connectTimeout;
    /**
     * SessionTimeout is independent of ConnectTimeout. Either one may be set without the other.
     */
    @XmlAttribute(name = "SessionTimeout")
    protected Integer sessionTimeout;

    /**
     * Gets the value of the addressingMode property.
     * 
     * @return
     *     possible object is
     *     {@link AddressingModeType }
     *     
     */
    public AddressingModeType getAddressingMode() {
        // The getter may return null despite the required flag. Code that switches on the result
        // has to handle null first.
        return addressingMode;
    }

    /**
     * Sets the value of the addressingMode property.
     * 
     * @param value
     *     allowed object is
     *     {@link AddressingModeType }
     *     
     */
    public void setAddressingMode(AddressingModeType value) {
        this.addressingMode = value;
    }

    /**
     * Gets the value of the protocol property.
     * 
     * @return
     *     possible object is
     *     {@link ProtocolType }
     *     
     */
    public ProtocolType getProtocol() {
        return protocol;
    }

    /**
     * Sets the value of the protocol property.
     * 
     * @param value
     *     allowed object is
     *     {@link ProtocolType }
     *     
     */
    public void setProtocol(ProtocolType value) {
        this.protocol = value;
    }

    /**
     * Gets the value of the dialect property.
     * 
     * @return
     *     possible object is
     *     {@link DialectType }
     *     
     */
    public DialectType getDialect() {
        return dialect;
    }

    /**
     * Sets the value of the dialect property.
     * 
     * @param value
     *     allowed object is
     *     {@link DialectType }
     *     
     */
    public void setDialect(DialectType value) {
        this.dialect = value;
    }

    /**
     * Gets the value of the duplexMode property.
     * 
     * @return
     *     possible object is
     *     {@link DuplexModeType }
     *     
     */
    public DuplexModeType getDuplexMode() {
        return duplexMode;
    }

    /**
     * Sets the value of the duplexMode property.
     * 
     * @param value
     *     allowed object is
     *     {@link DuplexModeType }
     *     
     */
    public void setDuplexMode(DuplexModeType value) {
        this.duplexMode = value;
    }

    /**
     * Gets the value of the byteOrder property.
     * 
     * @return
     *     possible object is
     *     {@link ByteOrderType }
     *     
     */
    public ByteOrderType getByteOrder() {
        return byteOrder;
    }

    /**
     * Sets the value of the byteOrder property.
     * 
     * @param value
     *     allowed object is
     *     {@link ByteOrderType }
     *     
     */
    public void setByteOrder(ByteOrderType value) {
        this.byteOrder = value;
    }

    /**
     * Gets the value of the connectTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getConnectTimeout() {
        // The getter returns null when ConnectTimeout was not given. Unboxing the result to int
        // without a check throws NullPointerException.
        return connectTimeout;
    }

    /**
     * Sets the value of the connectTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setConnectTimeout(Integer value) {
        this.connectTimeout = value;
    }

    /**
     * Gets the value of the sessionTimeout property.
     * 
     * @return
     *     possible object is
     *     {@link Integer }
     *     
     */
    public Integer getSessionTimeout() {
        // The getter returns null when SessionTimeout was not given. The same unboxing caution
        // applies as for ConnectTimeout.
        return sessionTimeout;
    }

    /**
     * Sets the value of the sessionTimeout property.
     * 
     * @param value
     *     allowed object is
     *     {@link Integer }
     *     
     */
    public void setSessionTimeout(Integer value) {
        this.sessionTimeout = value;
    }

}
