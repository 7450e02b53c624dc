package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SlotDefType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="SlotDefType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="Id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="IsController" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="RegExType" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="RegExVersion" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="Mandatory" type="{http://www.w3.org/2001/XMLSchema}boolean" />
 *       &lt;attribute name="CIDSnippet" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "SlotDefType")
public class SlotDefType {

    /**
     * Id and CIDSnippet are the only required attributes. Without validation, both may still be
     * null after reading.
     */
    @XmlAttribute(name = "Id", required = true)
    protected String id;
    /**
     * IsController and Mandatory use Boolean rather than boolean. A missing attribute therefore
     * stays null, which is distinct from an explicit false.
     */
    @XmlAttribute(name = "IsController")
    protected Boolean isController;
    /**
     * RegExType and RegExVersion are optional plain strings. Nothing here compiles them as
     * patterns or checks their syntax.
     */
    @XmlAttribute(name = "RegExType")
    protected String regExType;
    @XmlAttribute(name = "RegExVersion")
    protected String regExVersion;
    @XmlAttribute(name = "Mandatory")
    protected Boolean mandatory;
    /**
     * The Java field is cidSnippet, while the XML attribute is CIDSnippet and the accessors use
     * getCIDSnippet and setCIDSnippet.
     */
    @XmlAttribute(name = "CIDSnippet", required = true)
    protected String cidSnippet;

    /**
     * Gets the value of the id property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the value of the id property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setId(String value) {
        this.id = value;
    }

    /**
     * Gets the value of the isController property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isIsController() {
        // The getter may return null when the attribute was absent. Unboxing the result to boolean
        // without a null check throws NullPointerException.
        return isController;
    }

    /**
     * Sets the value of the isController property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setIsController(Boolean value) {
        this.isController = value;
    }

    /**
     * Gets the value of the regExType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRegExType() {
        return regExType;
    }

    /**
     * Sets the value of the regExType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRegExType(String value) {
        this.regExType = value;
    }

    /**
     * Gets the value of the regExVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRegExVersion() {
        return regExVersion;
    }

    /**
     * Sets the value of the regExVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRegExVersion(String value) {
        this.regExVersion = value;
    }

    /**
     * Gets the value of the mandatory property.
     * 
     * @return
     *     possible object is
     *     {@link Boolean }
     *     
     */
    public Boolean isMandatory() {
        // The getter returns null when Mandatory was not given. Callers have to choose their own
        // default for that case.
        return mandatory;
    }

    /**
     * Sets the value of the mandatory property.
     * 
     * @param value
     *     allowed object is
     *     {@link Boolean }
     *     
     */
    public void setMandatory(Boolean value) {
        this.mandatory = value;
    }

    /**
     * Gets the value of the cidSnippet property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCIDSnippet() {
        return cidSnippet;
    }

    /**
     * Sets the value of the cidSnippet property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCIDSnippet(String value) {
        this.cidSnippet = value;
    }

}
