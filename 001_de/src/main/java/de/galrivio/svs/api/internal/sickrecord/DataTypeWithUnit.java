package de.galrivio.svs.api.internal.sickrecord;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>Java class for DataTypeWithUnit complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="DataTypeWithUnit">
 *   &lt;simpleContent>
 *     &lt;extension base="DataType">
 *       &lt;attribute name="decimalexponent" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *     &lt;/extension>
 *   &lt;/simpleContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataTypeWithUnit", propOrder = {
    "value"
})
@XmlSeeAlso({
    // Lists the subclasses so a JAXB context built from this class also knows them. A new subclass
    // that is left out here is unknown to such a context.
    FormatDescriptionCartesian.DataStream.X.class,
    FormatDescriptionCartesian.DataStream.Y.class,
    FormatDescriptionCartesian.DataStream.Z.class,
    FormatDescriptionCartesian.DataStream.Intensity.class,
    FormatDescriptionCartesian.Encoder.Position.class,
    FormatDescriptionCartesian.Encoder.Speed.class,
    FormatDescriptionCartesian.Encoder.SpeedInc.class,
    FormatDescription.Encoder.Position.class,
    FormatDescription.Encoder.Speed.class,
    FormatDescription.Encoder.SpeedInc.class,
    FormatDescriptionDepthMap.DataStream.Z.class,
    FormatDescriptionDepthMap.DataStream.Distance.class,
    FormatDescriptionDepthMap.DataStream.Intensity.class,
    FormatDescriptionDepthMap.DataStream.Confidence.class,
    DateTypeAngle.class
})
public class DataTypeWithUnit {

    // With @XmlValue, the DataType is the element's text content. This class and its subclasses
    // may therefore add attributes but no child elements.
    @XmlValue
    protected DataType value;
    // Kept as the raw String from anySimpleType. It is not parsed or checked here.
    @XmlAttribute(name = "decimalexponent")
    @XmlSchemaType(name = "anySimpleType")
    protected String decimalexponent;

    /**
     * Gets the value of the value property.
     * 
     * @return
     *     possible object is
     *     {@link DataType }
     *     
     */
    public DataType getValue() {
        return value;
    }

    /**
     * Sets the value of the value property.
     * 
     * @param value
     *     allowed object is
     *     {@link DataType }
     *     
     */
    public void setValue(DataType value) {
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
        // A missing attribute reads as "0". FIELD access means this default is never written back,
        // so null still omits the attribute when marshalling.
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
        // Passing null restores the "0" default on read and drops the attribute from the output.
        this.decimalexponent = value;
    }

}
