package de.galrivio.svs.api.internal.sickrecord;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Data type for value with angle unit
 * 
 * <p>Java-Klasse fuer NumberAngle complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NumberAngle")
public class NumberAngle
    extends NumberWithUnit
{

    /**
     * The unit attribute is marked required, but the setter accepts null. This class does not
     * check which unit strings are valid.
     */
    @XmlAttribute(name = "unit", required = true)
    protected String unit;

    /**
     * Gets the value of the unit property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUnit() {
        return unit;
    }

    /**
     * Sets the value of the unit property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUnit(String value) {
        this.unit = value;
    }

}
