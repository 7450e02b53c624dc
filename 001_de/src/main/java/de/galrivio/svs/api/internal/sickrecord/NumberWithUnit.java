package de.galrivio.svs.api.internal.sickrecord;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * Data type for value with unit
 * 
 * <p>Java-Klasse fuer NumberWithUnit complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NumberWithUnit", propOrder = {
    "value"
})
@XmlSeeAlso({
    // This lists NumberAngle so the context knows the subtype. A NumberWithUnit field can then
    // hold a NumberAngle and round-trip it as that type.
    NumberAngle.class
})
public class NumberWithUnit {

    // The number is the element's text content, not a child element.
    @XmlValue
    protected BigDecimal value;
    @XmlAttribute(name = "decimalexponent")
    @XmlSchemaType(name = "anySimpleType")
    protected String decimalexponent;

    /**
     * Numeric value
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setValue(BigDecimal value) {
        this.value = value;
    }

    /**
     * Gets the value of the decimalexponent property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDecimalexponent() {
        // The getter never returns null: an absent attribute reads as "0". The field itself stays
        // null, so marshalling such an object writes no attribute. The exponent is not applied to
        // value here.
        if (decimalexponent == null) {
            return "0";
        } else {
            return decimalexponent;
        }
    }

    /**
     * Sets the value of the decimalexponent property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDecimalexponent(String value) {
        this.decimalexponent = value;
    }

}
