package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tNumeric complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tNumeric")
@XmlSeeAlso({
        // Registers TNumericX so that a context built from TNumeric can also bind the subclass.
        TNumericX.class
})
public class TNumeric {

    // The bounds and DefaultValue are kept as text. Nothing here parses them, checks that MinValue
    // does not exceed MaxValue, or checks that the default lies between them.
    @XmlAttribute(name = "MinValue")
    protected String minValue;
    @XmlAttribute(name = "MaxValue")
    protected String maxValue;
    @XmlAttribute(name = "PhysicalUnit")
    protected String physicalUnit;
    // The only numeric field, parsed as a double on unmarshal. It has no default, so it is null
    // when absent, and unboxing it to double then throws NullPointerException.
    @XmlAttribute(name = "PhysicalUnitFactor")
    protected Double physicalUnitFactor;
    @XmlAttribute(name = "DefaultValue")
    protected String defaultValue;
    @XmlAttribute(name = "FixedPointBase")
    protected String fixedPointBase;
    @XmlAttribute(name = "FixedPointPos")
    protected String fixedPointPos;

    /**
     * Gets the value of the minValue property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMinValue() {
        return minValue;
    }

    /**
     * Sets the value of the minValue property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMinValue(String value) {
        this.minValue = value;
    }

    /**
     * Gets the value of the maxValue property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getMaxValue() {
        return maxValue;
    }

    /**
     * Sets the value of the maxValue property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setMaxValue(String value) {
        this.maxValue = value;
    }

    /**
     * Gets the value of the physicalUnit property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getPhysicalUnit() {
        return physicalUnit;
    }

    /**
     * Sets the value of the physicalUnit property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setPhysicalUnit(String value) {
        this.physicalUnit = value;
    }

    /**
     * Gets the value of the physicalUnitFactor property.
     *
     * @return possible object is
     * {@link Double }
     */
    public Double getPhysicalUnitFactor() {
        return physicalUnitFactor;
    }

    /**
     * Sets the value of the physicalUnitFactor property.
     *
     * @param value allowed object is
     *              {@link Double }
     */
    public void setPhysicalUnitFactor(Double value) {
        this.physicalUnitFactor = value;
    }

    /**
     * Gets the value of the defaultValue property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Sets the value of the defaultValue property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDefaultValue(String value) {
        this.defaultValue = value;
    }

    /**
     * Gets the value of the fixedPointBase property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getFixedPointBase() {
        // Absent means "Decimal". The field stays null, so marshalling omits the attribute.
        if (fixedPointBase == null) {
            return "Decimal";
        } else {
            return fixedPointBase;
        }
    }

    /**
     * Sets the value of the fixedPointBase property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setFixedPointBase(String value) {
        this.fixedPointBase = value;
    }

    /**
     * Gets the value of the fixedPointPos property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getFixedPointPos() {
        // Absent means "0", returned as a string that callers must parse themselves.
        if (fixedPointPos == null) {
            return "0";
        } else {
            return fixedPointPos;
        }
    }

    /**
     * Sets the value of the fixedPointPos property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setFixedPointPos(String value) {
        this.fixedPointPos = value;
    }

}
