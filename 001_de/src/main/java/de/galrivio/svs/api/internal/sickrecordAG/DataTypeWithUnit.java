package de.galrivio.svs.api.internal.sickrecordAG;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

/**
 * <p>
 * Classe Java pour DataTypeWithUnit complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DataTypeWithUnit", propOrder = {
    "value"
})
@XmlSeeAlso({
    // XmlSeeAlso registers these subclasses with any JAXBContext built from this class, so
    // subclass instances and xsi:type values resolve. A subclass left out of this list is unknown
    // to a context built only from this class.
    FormatDescriptionCartesian.DataStream.X.class,
    FormatDescriptionCartesian.DataStream.Y.class,
    FormatDescriptionCartesian.DataStream.Z.class,
    FormatDescriptionCartesian.DataStream.Intensity.class,
    FormatDescriptionCartesian.Encoder.Position.class,
    FormatDescriptionCartesian.Encoder.Speed.class,
    FormatDescriptionCartesian.Encoder.SpeedInc.class,
    FormatDescriptionDepthMap.DataStream.Z.class,
    FormatDescriptionDepthMap.DataStream.Distance.class,
    FormatDescriptionDepthMap.DataStream.Intensity.class,
    FormatDescriptionDepthMap.DataStream.Confidence.class,
    FormatDescription.Encoder.Position.class,
    FormatDescription.Encoder.Speed.class,
    FormatDescription.Encoder.SpeedInc.class,
    DateTypeAngle.class
})
public class DataTypeWithUnit {

    // XmlValue binds value to the element's text content. Because of this, the class and its
    // subclasses may add attributes but no child elements. DateTypeAngle accordingly adds only a
    // unit attribute.
    @XmlValue
    protected DataType value;
    @XmlAttribute(name = "decimalexponent")
    @XmlSchemaType(name = "anySimpleType")
    protected String decimalexponent;

    /**
     * Obtient la valeur de la propriété value.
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
     * Définit la valeur de la propriété value.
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
     * Obtient la valeur de la propriété decimalexponent.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDecimalexponent() {
        // Reports "0" when the attribute is absent. Marshalling reads the field, not this getter,
        // so an absent attribute stays absent in the output. An empty string set explicitly is
        // returned as it is.
        if (decimalexponent == null) {
            return "0";
        } else {
            return decimalexponent;
        }
    }

    /**
     * Définit la valeur de la propriété decimalexponent.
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
