package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PropertyBeanResourceType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="PropertyBeanResourceType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="BundleName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="AliasBundle" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PropertyBeanResourceType")
public class PropertyBeanResourceType {

    /**
     * BundleName and AliasBundle are both required by the schema, yet either field stays null if
     * the attribute is absent and no validation runs.
     */
    @XmlAttribute(name = "BundleName", required = true)
    protected String bundleName;
    /**
     * AliasBundle is an independent string. Nothing here ties its value to BundleName.
     */
    @XmlAttribute(name = "AliasBundle", required = true)
    protected String aliasBundle;

    /**
     * Gets the value of the bundleName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getBundleName() {
        return bundleName;
    }

    /**
     * Sets the value of the bundleName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setBundleName(String value) {
        // The setter stores the argument unchanged, including null or an empty string.
        this.bundleName = value;
    }

    /**
     * Gets the value of the aliasBundle property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAliasBundle() {
        return aliasBundle;
    }

    /**
     * Sets the value of the aliasBundle property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAliasBundle(String value) {
        // The setter stores the argument unchanged. A null here leaves out a required attribute
        // when the object is written.
        this.aliasBundle = value;
    }

}
