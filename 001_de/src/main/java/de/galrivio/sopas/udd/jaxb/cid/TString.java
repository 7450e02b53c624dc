package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tString complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tString")
public class TString
    extends TCountable
{

    @XmlAttribute(name = "DefaultValue")
    protected String defaultValue;
    /**
     * A null field means the attribute is absent; the getter then substitutes the default
     * encoding.
     */
    @XmlAttribute(name = "Encoding")
    protected StEncoding encoding;

    /**
     * Gets the value of the defaultValue property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Sets the value of the defaultValue property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    /**
     * Gets the value of the encoding property.
     * 
     * @return
     *     possible object is
     *     {@link StEncoding }
     *     
     */
    public StEncoding getEncoding() {
        // If the attribute is absent, this reports ISO_8859_15. The default is not stored in the
        // field, so marshalling omits Encoding rather than writing it out.
        if (encoding == null) {
            return StEncoding.ISO_8859_15;
        } else {
            return encoding;
        }
    }

    /**
     * Sets the value of the encoding property.
     * 
     * @param value
     *     allowed object is
     *     {@link StEncoding }
     *     
     */
    public void setEncoding(StEncoding value) {
        this.encoding = value;
    }

}
