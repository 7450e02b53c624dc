package de.galrivio.svs.api.internal.sickrecord;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for DateTypeAngle complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DateTypeAngle">
 *   &lt;simpleContent>
 *     &lt;extension base="DataTypeWithUnit">
 *       &lt;attribute name="unit" use="required"/>
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DateTypeAngle")
public class DateTypeAngle
    extends DataTypeWithUnit
{

    /**
     * Adds the required unit attribute to the inherited value and decimalexponent. setUnit does
     * not check it, and null leaves the attribute out when marshalling.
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
