package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for tNapiError complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tNapiError")
public class TNapiError {

    /**
     * Both attributes are required only in the schema sense and nothing here enforces them.
     * ErrorNumber is kept as text, so no numeric range is checked.
     */
    @XmlAttribute(name = "ErrorNumber", required = true)
    protected String errorNumber;
    /**
     * Whitespace-collapsed on unmarshal, so surrounding spaces in the file are dropped.
     */
    @XmlAttribute(name = "ResourceKey", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String resourceKey;

    /**
     * Gets the value of the errorNumber property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getErrorNumber() {
        return errorNumber;
    }

    /**
     * Sets the value of the errorNumber property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setErrorNumber(String value) {
        this.errorNumber = value;
    }

    /**
     * Gets the value of the resourceKey property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getResourceKey() {
        return resourceKey;
    }

    /**
     * Sets the value of the resourceKey property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setResourceKey(String value) {
        this.resourceKey = value;
    }

}
