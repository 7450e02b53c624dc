/*
 * Adds a unit attribute, marked required, to NumberWithUnit, so an element of this type carries
 * numeric text, an optional decimal exponent and a unit string.
 */
package de.galrivio.svs.api.internal.sickrecordAG;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NumberAngle")
public class NumberAngle extends NumberWithUnit {

    @XmlAttribute(name = "unit", required = true)
    protected String unit;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String value) {
        this.unit = value;
    }

}
