/*
 * Binds an element whose text content is a decimal number and whose optional decimalexponent
 * attribute is kept as a string.
 */
package de.galrivio.svs.api.internal.sickrecordAG;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NumberWithUnit", propOrder = {
    "value"
})
@XmlSeeAlso({
    // Registers the subclass with any JAXB context built from this class, so NumberAngle instances
    // can be marshalled and unmarshalled.
    NumberAngle.class
})
public class NumberWithUnit {

    @XmlValue
    protected BigDecimal value;
    @XmlAttribute(name = "decimalexponent")
    @XmlSchemaType(name = "anySimpleType")
    protected String decimalexponent;

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    // Reports "0" when the attribute is absent but leaves the field null, so marshalling still
    // omits it; for <x decimalexponent="-2">315</x> the value is 315 and this returns "-2".
    public String getDecimalexponent() {
        if (decimalexponent == null) {
            return "0";
        } else {
            return decimalexponent;
        }
    }

    public void setDecimalexponent(String value) {
        this.decimalexponent = value;
    }

}
