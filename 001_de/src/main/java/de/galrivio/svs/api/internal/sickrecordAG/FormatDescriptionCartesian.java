package de.galrivio.svs.api.internal.sickrecordAG;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "timestampUTCOrVersionOrDataStream"
})
@XmlRootElement(name = "FormatDescriptionCartesian")
public class FormatDescriptionCartesian {

    // This single list stands for an unbounded choice, so its items keep the order of the source
    // document and may repeat. On marshalling, the element name is picked from each item's runtime
    // class: a String is always written as TimestampUTC and a DataType as Version. Because the
    // mapping goes by class, giving two entries here the same type would leave JAXB no way to
    // choose a tag.
    @XmlElements({
        @XmlElement(name = "TimestampUTC", type = String.class),
        @XmlElement(name = "Version", type = DataType.class),
        @XmlElement(name = "DataStream", type = DataStream.class),
        @XmlElement(name = "Status", type = Status.class),
        @XmlElement(name = "Encoder", type = Encoder.class),
        @XmlElement(name = "DeviceInfoStream", type = DeviceInfoStream.class),
        @XmlElement(name = "SectorInfoStream", type = SectorInfoStream.class),
        @XmlElement(name = "TriangulationStream", type = TriangulationStream.class)
    })
    protected List<Object> timestampUTCOrVersionOrDataStream;

    /**
     * Gets the value of the timestampUTCOrVersionOrDataStream property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the timestampUTCOrVersionOrDataStream property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTimestampUTCOrVersionOrDataStream().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * {@link DataType }
     * {@link Status }
     * {@link Encoder }
     * {@link DataStream }
     * {@link SectorInfoStream }
     * {@link DeviceInfoStream }
     * {@link TriangulationStream }
     * 
     * 
     */
    public List<Object> getTimestampUTCOrVersionOrDataStream() {
        // The list is created on first access, so this getter never returns null and always
        // returns the same field object. An object whose list was never touched and one whose list
        // is empty marshal alike, with no items written. Since there is no setter, replace the
        // contents with clear followed by addAll.
        if (timestampUTCOrVersionOrDataStream == null) {
            timestampUTCOrVersionOrDataStream = new ArrayList<Object>();
        }
        return this.timestampUTCOrVersionOrDataStream;
    }

    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="Interleaved" type="{http://www.w3.org/2001/XMLSchema}boolean"/>
     *         &lt;element name="Length" type="{}DataTypeWithUnit"/>
     *         &lt;choice maxOccurs="unbounded" minOccurs="0">
     *           &lt;element name="Flags" type="{}DataType"/>
     *           &lt;element name="PulseNumber" type="{}DataType"/>
     *           &lt;element name="Intensity">
     *             &lt;complexType>
     *               &lt;complexContent>
     *                 &lt;extension base="{}DataTypeWithUnit">
     *                   &lt;attribute name="min" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
     *                   &lt;attribute name="max" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
     *                   &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
     *                 &lt;/extension>
     *               &lt;/complexContent>
     *             &lt;/complexType>
     *           &lt;/element>
     *           &lt;element name="DeviceRefID" type="{}DataType"/>
     *           &lt;element name="IntensityType" type="{}DataType"/>
     *           &lt;element name="RGB">
     *             &lt;complexType>
     *               &lt;simpleContent>
     *                 &lt;extension base="&lt;>DataType">
     *                   &lt;attribute name="min" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
     *                   &lt;attribute name="max" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
     *                 &lt;/extension>
     *               &lt;/simpleContent>
     *             &lt;/complexType>
     *           &lt;/element>
     *           &lt;element name="Scatter">
     *             &lt;complexType>
     *               &lt;simpleContent>
     *                 &lt;extension base="&lt;>DataType">
     *                   &lt;attribute name="min" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
     *                   &lt;attribute name="max" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
     *                 &lt;/extension>
     *               &lt;/simpleContent>
     *             &lt;/complexType>
     *           &lt;/element>
     *           &lt;element name="SourceIndex" type="{}DataType"/>
     *           &lt;element name="Y">
     *             &lt;complexType>
     *               &lt;complexContent>
     *                 &lt;extension base="{}DataTypeWithUnit">
     *                   &lt;attribute name="min" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
     *                   &lt;attribute name="max" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
     *                 &lt;/extension>
     *               &lt;/complexContent>
     *             &lt;/complexType>
     *           &lt;/element>
     *           &lt;element name="X">
     *             &lt;complexType>
     *               &lt;complexContent>
     *                 &lt;extension base="{}DataTypeWithUnit">
     *                   &lt;attribute name="min" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
     *                   &lt;attribute name="max" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
     *                 &lt;/extension>
     *               &lt;/complexContent>
     *             &lt;/complexType>
     *           &lt;/element>
     *           &lt;element name="Z">
     *             &lt;complexType>
     *               &lt;complexContent>
     *                 &lt;extension base="{}DataTypeWithUnit">
     *                   &lt;attribute name="min" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
     *                   &lt;attribute name="max" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
     *                 &lt;/extension>
     *               &lt;/complexContent>
     *             &lt;/complexType>
     *           &lt;/element>
     *         &lt;/choice>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "interleaved",
        "length",
        "xOrYOrZ"
    })
    public static class DataStream {

        // Interleaved is a primitive, so a missing element reads as false and cannot be told apart
        // from an explicit false. Because the field can never be null, it is also always written
        // on marshalling.
        @XmlElement(name = "Interleaved")
        protected boolean interleaved;
        // required = true shapes a generated schema only. At run time JAXB neither fills nor
        // checks this field unless a schema is set on the unmarshaller or marshaller. A missing or
        // unset Length stays null and is then left out when marshalling.
        @XmlElement(name = "Length", required = true)
        protected DataTypeWithUnit length;
        // These elements are held as JAXBElement wrappers rather than plain values. Flags,
        // PulseNumber, DeviceRefID, IntensityType and SourceIndex all carry a DataType, so the
        // value's class alone cannot say which tag to write. The QName inside each wrapper decides
        // the element name on marshalling, and it must be one of the names listed here. The list
        // keeps document order and entries may repeat. An empty list writes nothing after Length.
        @XmlElementRefs({
            @XmlElementRef(name = "Flags", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "PulseNumber", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "Intensity", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "DeviceRefID", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "IntensityType", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "RGB", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "Scatter", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "SourceIndex", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "Y", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "X", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "Z", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<?>> xOrYOrZ;

        /**
         * Gets the value of the interleaved property.
         * 
         */
        public boolean isInterleaved() {
            // Returns false both when the element said false and when it was absent.
            return interleaved;
        }

        /**
         * Sets the value of the interleaved property.
         * 
         */
        public void setInterleaved(boolean value) {
            // The value is always written on marshalling, so there is no way to leave Interleaved
            // out.
            this.interleaved = value;
        }

        /**
         * Gets the value of the length property.
         * 
         * @return
         *     possible object is
         *     {@link DataTypeWithUnit }
         *     
         */
        public DataTypeWithUnit getLength() {
            // Returns null when Length was missing from the input or never set.
            return length;
        }

        /**
         * Sets the value of the length property.
         * 
         * @param value
         *     allowed object is
         *     {@link DataTypeWithUnit }
         *     
         */
        public void setLength(DataTypeWithUnit value) {
            // Passing null removes Length from the marshalled output, because JAXB skips null
            // non-nillable fields.
            this.length = value;
        }

        /**
         * Gets the value of the xOrYOrZ property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the xOrYOrZ property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getXOrYOrZ().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link JAXBElement }{@code <}{@link DataType }{@code >}
         * {@link JAXBElement }{@code <}{@link Scatter }{@code >}
         * {@link JAXBElement }{@code <}{@link DataType }{@code >}
         * {@link JAXBElement }{@code <}{@link X }{@code >}
         * {@link JAXBElement }{@code <}{@link Z }{@code >}
         * {@link JAXBElement }{@code <}{@link Intensity }{@code >}
         * {@link JAXBElement }{@code <}{@link DataTypeWithUnit }{@code >}
         * {@link JAXBElement }{@code <}{@link DataType }{@code >}
         * {@link JAXBElement }{@code <}{@link RGB }{@code >}
         * {@link JAXBElement }{@code <}{@link Y }{@code >}
         * 
         * 
         */
        public List<JAXBElement<?>> getXOrYOrZ() {
            // The list is created on first access, so callers never see null. A DataStream with no
            // choice items marshals only Interleaved and Length.
            if (xOrYOrZ == null) {
                xOrYOrZ = new ArrayList<JAXBElement<?>>();
            }
            return this.xOrYOrZ;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;extension base="{}DataTypeWithUnit">
         *       &lt;attribute name="min" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
         *       &lt;attribute name="max" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
         *       &lt;attribute name="type" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     &lt;/extension>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Intensity
            extends DataTypeWithUnit
        {

            /**
             * Intensity maps whatever DataTypeWithUnit maps and adds three attributes. The schema
             * requires min and max, but they are kept as strings, since anySimpleType gives no
             * numeric type. Nothing here parses them or compares one with the other. The type
             * attribute is optional and is omitted on output when null.
             */
            @XmlAttribute(name = "type")
            protected String type;
            @XmlAttribute(name = "min", required = true)
            @XmlSchemaType(name = "anySimpleType")
            protected String min;
            @XmlAttribute(name = "max", required = true)
            @XmlSchemaType(name = "anySimpleType")
            protected String max;

            /**
             * Gets the value of the type property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getType() {
                // Returns null when the optional type attribute was absent.
                return type;
            }

            /**
             * Sets the value of the type property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setType(String value) {
                // Storing null leaves the optional type attribute out on marshalling.
                this.type = value;
            }

            /**
             * Gets the value of the min property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMin() {
                // Returns the raw attribute text, or null if it was absent despite being required
                // by the schema.
                return min;
            }

            /**
             * Sets the value of the min property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMin(String value) {
                // Storing null leaves min out on marshalling, even though the schema requires it
                // for Intensity.
                this.min = value;
            }

            /**
             * Gets the value of the max property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMax() {
                return max;
            }

            /**
             * Sets the value of the max property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMax(String value) {
                // Storing null leaves max out on marshalling, even though the schema requires it
                // for Intensity.
                this.max = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;simpleContent>
         *     &lt;extension base="&lt;>DataType">
         *       &lt;attribute name="min" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
         *       &lt;attribute name="max" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
         *     &lt;/extension>
         *   &lt;/simpleContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class Scatter {

            // @XmlValue makes the DataType the element's text, so Scatter has simple content. It
            // may carry attributes but no child elements, and DataType must map to a simple schema
            // type. Adding an @XmlElement field to this class would make building the JAXB context
            // fail.
            @XmlValue
            protected DataType value;
            // The schema requires min on Scatter, but the value is stored as an unparsed string
            // and JAXB does not enforce its presence at run time.
            @XmlAttribute(name = "min", required = true)
            @XmlSchemaType(name = "anySimpleType")
            protected String min;
            @XmlAttribute(name = "max", required = true)
            @XmlSchemaType(name = "anySimpleType")
            protected String max;

            /**
             * Gets the value of the value property.
             * 
             * @return
             *     possible object is
             *     {@link DataType }
             *     
             */
            public DataType getValue() {
                // Returns the element's text content mapped to DataType, or null when none was
                // read or set.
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
             * Gets the value of the min property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMin() {
                return min;
            }

            /**
             * Sets the value of the min property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMin(String value) {
                // Storing null leaves min out on marshalling, even though the schema requires it
                // for Scatter.
                this.min = value;
            }

            /**
             * Gets the value of the max property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMax() {
                return max;
            }

            /**
             * Sets the value of the max property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMax(String value) {
                // Storing null leaves max out on marshalling, even though the schema requires it
                // for Scatter.
                this.max = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;extension base="{}DataTypeWithUnit">
         *       &lt;attribute name="min" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
         *       &lt;attribute name="max" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
         *     &lt;/extension>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class X
            extends DataTypeWithUnit
        {

            /**
             * Unlike Intensity, X declares min and max as optional. A null value simply leaves the
             * attribute out on marshalling, and an absent attribute reads back as null.
             */
            @XmlAttribute(name = "min")
            @XmlSchemaType(name = "anySimpleType")
            protected String min;
            @XmlAttribute(name = "max")
            @XmlSchemaType(name = "anySimpleType")
            protected String max;

            /**
             * Gets the value of the min property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMin() {
                return min;
            }

            /**
             * Sets the value of the min property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMin(String value) {
                this.min = value;
            }

            /**
             * Gets the value of the max property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMax() {
                return max;
            }

            /**
             * Sets the value of the max property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMax(String value) {
                this.max = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;extension base="{}DataTypeWithUnit">
         *       &lt;attribute name="min" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
         *       &lt;attribute name="max" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
         *     &lt;/extension>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Y
            extends DataTypeWithUnit
        {

            /**
             * Y has the same optional min and max as X. A null leaves the attribute out, and an
             * absent attribute reads back as null.
             */
            @XmlAttribute(name = "min")
            @XmlSchemaType(name = "anySimpleType")
            protected String min;
            @XmlAttribute(name = "max")
            @XmlSchemaType(name = "anySimpleType")
            protected String max;

            /**
             * Gets the value of the min property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMin() {
                return min;
            }

            /**
             * Sets the value of the min property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMin(String value) {
                this.min = value;
            }

            /**
             * Gets the value of the max property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMax() {
                return max;
            }

            /**
             * Sets the value of the max property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMax(String value) {
                this.max = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;extension base="{}DataTypeWithUnit">
         *       &lt;attribute name="min" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
         *       &lt;attribute name="max" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
         *     &lt;/extension>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Z
            extends DataTypeWithUnit
        {

            /**
             * Z has the same optional min and max as X and Y. A null leaves the attribute out, and
             * an absent attribute reads back as null.
             */
            @XmlAttribute(name = "min")
            @XmlSchemaType(name = "anySimpleType")
            protected String min;
            @XmlAttribute(name = "max")
            @XmlSchemaType(name = "anySimpleType")
            protected String max;

            /**
             * Gets the value of the min property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMin() {
                return min;
            }

            /**
             * Sets the value of the min property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMin(String value) {
                this.min = value;
            }

            /**
             * Gets the value of the max property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getMax() {
                return max;
            }

            /**
             * Sets the value of the max property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setMax(String value) {
                this.max = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="Length" type="{}DataTypeWithUnit"/>
     *         &lt;choice maxOccurs="unbounded" minOccurs="0">
     *           &lt;element name="DeviceId" type="{}DataType"/>
     *           &lt;element name="Position">
     *             &lt;complexType>
     *               &lt;complexContent>
     *                 &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                   &lt;all>
     *                     &lt;element name="PositionX" type="{}DataTypeWithUnit"/>
     *                     &lt;element name="PositionY" type="{}DataTypeWithUnit"/>
     *                     &lt;element name="PositionZ" type="{}DataTypeWithUnit"/>
     *                     &lt;element name="Yaw" type="{}DateTypeAngle"/>
     *                     &lt;element name="Pitch" type="{}DateTypeAngle"/>
     *                     &lt;element name="Roll" type="{}DateTypeAngle"/>
     *                   &lt;/all>
     *                   &lt;attribute name="rotationtype" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
     *                 &lt;/restriction>
     *               &lt;/complexContent>
     *             &lt;/complexType>
     *           &lt;/element>
     *           &lt;element name="Family" type="{http://www.w3.org/2001/XMLSchema}string"/>
     *         &lt;/choice>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "length",
        "deviceIdOrPositionOrFamily"
    })
    public static class DeviceInfoStream {

        // As in DataStream, required = true on Length is not enforced at run time, so a missing
        // Length stays null and is then omitted on output.
        @XmlElement(name = "Length", required = true)
        protected DataTypeWithUnit length;
        @XmlElements({
            // Position.class here resolves to DeviceInfoStream.Position, not Encoder.Position,
            // because the nearest enclosing class is searched first. On marshalling, each list
            // item gets its tag from its runtime class: DataType becomes DeviceId, Position
            // becomes Position, and String becomes Family. These three types must therefore stay
            // distinct. An item of any other class has no element name in this choice.
            @XmlElement(name = "DeviceId", type = DataType.class),
            @XmlElement(name = "Position", type = Position.class),
            @XmlElement(name = "Family", type = String.class)
        })
        protected List<Object> deviceIdOrPositionOrFamily;

        /**
         * Gets the value of the length property.
         * 
         * @return
         *     possible object is
         *     {@link DataTypeWithUnit }
         *     
         */
        public DataTypeWithUnit getLength() {
            // Returns null when Length was missing from the input or never set.
            return length;
        }

        /**
         * Sets the value of the length property.
         * 
         * @param value
         *     allowed object is
         *     {@link DataTypeWithUnit }
         *     
         */
        public void setLength(DataTypeWithUnit value) {
            // Passing null removes Length from the marshalled output.
            this.length = value;
        }

        /**
         * Gets the value of the deviceIdOrPositionOrFamily property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the deviceIdOrPositionOrFamily property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getDeviceIdOrPositionOrFamily().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Object }
         * {@link String }
         * {@link DataType }
         * {@link DeviceInfoStream.Position }
         * 
         * 
         */
        public List<Object> getDeviceIdOrPositionOrFamily() {
            // The list is created on first access, so this never returns null. Items may repeat,
            // so a stream can list several DeviceId, Position or Family entries in any mix.
            if (deviceIdOrPositionOrFamily == null) {
                deviceIdOrPositionOrFamily = new ArrayList<Object>();
            }
            return this.deviceIdOrPositionOrFamily;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;all>
         *         &lt;element name="PositionX" type="{}DataTypeWithUnit"/>
         *         &lt;element name="PositionY" type="{}DataTypeWithUnit"/>
         *         &lt;element name="PositionZ" type="{}DataTypeWithUnit"/>
         *         &lt;element name="Yaw" type="{}DateTypeAngle"/>
         *         &lt;element name="Pitch" type="{}DateTypeAngle"/>
         *         &lt;element name="Roll" type="{}DateTypeAngle"/>
         *       &lt;/all>
         *       &lt;attribute name="rotationtype" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class Position {

            // The empty propOrder on Position stands for the xs:all in its schema. The six
            // elements may arrive in any order, and each field holds one value. All six are marked
            // required, yet at run time JAXB does not check this unless a schema is set for
            // validation, so any of them may be null after unmarshalling.
            @XmlElement(name = "PositionX", required = true)
            protected DataTypeWithUnit positionX;
            @XmlElement(name = "PositionY", required = true)
            protected DataTypeWithUnit positionY;
            @XmlElement(name = "PositionZ", required = true)
            protected DataTypeWithUnit positionZ;
            @XmlElement(name = "Yaw", required = true)
            protected DateTypeAngle yaw;
            @XmlElement(name = "Pitch", required = true)
            protected DateTypeAngle pitch;
            @XmlElement(name = "Roll", required = true)
            protected DateTypeAngle roll;
            // rotationtype is a free string. The schema marks it required but gives no fixed set
            // of values, and nothing here checks what it holds.
            @XmlAttribute(name = "rotationtype", required = true)
            protected String rotationtype;

            /**
             * Gets the value of the positionX property.
             * 
             * @return
             *     possible object is
             *     {@link DataTypeWithUnit }
             *     
             */
            public DataTypeWithUnit getPositionX() {
                // Returns null when PositionX was absent, since the required flag is not checked
                // at run time.
                return positionX;
            }

            /**
             * Sets the value of the positionX property.
             * 
             * @param value
             *     allowed object is
             *     {@link DataTypeWithUnit }
             *     
             */
            public void setPositionX(DataTypeWithUnit value) {
                // Storing null leaves PositionX out on marshalling.
                this.positionX = value;
            }

            /**
             * Gets the value of the positionY property.
             * 
             * @return
             *     possible object is
             *     {@link DataTypeWithUnit }
             *     
             */
            public DataTypeWithUnit getPositionY() {
                return positionY;
            }

            /**
             * Sets the value of the positionY property.
             * 
             * @param value
             *     allowed object is
             *     {@link DataTypeWithUnit }
             *     
             */
            public void setPositionY(DataTypeWithUnit value) {
                this.positionY = value;
            }

            /**
             * Gets the value of the positionZ property.
             * 
             * @return
             *     possible object is
             *     {@link DataTypeWithUnit }
             *     
             */
            public DataTypeWithUnit getPositionZ() {
                return positionZ;
            }

            /**
             * Sets the value of the positionZ property.
             * 
             * @param value
             *     allowed object is
             *     {@link DataTypeWithUnit }
             *     
             */
            public void setPositionZ(DataTypeWithUnit value) {
                this.positionZ = value;
            }

            /**
             * Gets the value of the yaw property.
             * 
             * @return
             *     possible object is
             *     {@link DateTypeAngle }
             *     
             */
            public DateTypeAngle getYaw() {
                // Returns null when Yaw was absent, since the required flag is not checked at run
                // time.
                return yaw;
            }

            /**
             * Sets the value of the yaw property.
             * 
             * @param value
             *     allowed object is
             *     {@link DateTypeAngle }
             *     
             */
            public void setYaw(DateTypeAngle value) {
                this.yaw = value;
            }

            /**
             * Gets the value of the pitch property.
             * 
             * @return
             *     possible object is
             *     {@link DateTypeAngle }
             *     
             */
            public DateTypeAngle getPitch() {
                return pitch;
            }

            /**
             * Sets the value of the pitch property.
             * 
             * @param value
             *     allowed object is
             *     {@link DateTypeAngle }
             *     
             */
            public void setPitch(DateTypeAngle value) {
                this.pitch = value;
            }

            /**
             * Gets the value of the roll property.
             * 
             * @return
             *     possible object is
             *     {@link DateTypeAngle }
             *     
             */
            public DateTypeAngle getRoll() {
                return roll;
            }

            /**
             * Sets the value of the roll property.
             * 
             * @param value
             *     allowed object is
             *     {@link DateTypeAngle }
             *     
             */
            public void setRoll(DateTypeAngle value) {
                // Storing null leaves Roll out on marshalling.
                this.roll = value;
            }

            /**
             * Gets the value of the rotationtype property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getRotationtype() {
                // Returns null when the rotationtype attribute was absent, since presence is not
                // checked at run time.
                return rotationtype;
            }

            /**
             * Sets the value of the rotationtype property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setRotationtype(String value) {
                // Storing null leaves the rotationtype attribute out on marshalling, even though
                // the schema requires it.
                this.rotationtype = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
     *         &lt;element name="Position">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;extension base="{}DataTypeWithUnit">
     *                 &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" />
     *               &lt;/extension>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="Speed">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;extension base="{}DataTypeWithUnit">
     *                 &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" />
     *               &lt;/extension>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *         &lt;element name="SpeedInc">
     *           &lt;complexType>
     *             &lt;complexContent>
     *               &lt;extension base="{}DataTypeWithUnit">
     *                 &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" />
     *               &lt;/extension>
     *             &lt;/complexContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *       &lt;/choice>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "positionOrSpeedOrSpeedInc"
    })
    public static class Encoder {

        // The list is typed to the common base DataTypeWithUnit, but the tag written for each item
        // comes from its subclass: Encoder.Position, Encoder.Speed or Encoder.SpeedInc. A plain
        // DataTypeWithUnit instance matches none of the three names. The three subclasses look
        // alike but must stay separate classes, or their tags could not be told apart.
        @XmlElements({
            // Encoder.Position is named in full because DeviceInfoStream also declares a nested
            // class called Position. Inside DeviceInfoStream the bare name Position resolves to
            // DeviceInfoStream.Position. Moving this annotation there, or that one here, without
            // qualifying the name would silently bind the other class.
            @XmlElement(name = "Position", type = Encoder.Position.class),
            @XmlElement(name = "Speed", type = Encoder.Speed.class),
            @XmlElement(name = "SpeedInc", type = Encoder.SpeedInc.class)
        })
        protected List<DataTypeWithUnit> positionOrSpeedOrSpeedInc;

        /**
         * Gets the value of the positionOrSpeedOrSpeedInc property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the positionOrSpeedOrSpeedInc property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getPositionOrSpeedOrSpeedInc().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link Encoder.Speed }
         * {@link Encoder.SpeedInc }
         * {@link Encoder.Position }
         * 
         * 
         */
        public List<DataTypeWithUnit> getPositionOrSpeedOrSpeedInc() {
            // The list is created on first access, so this never returns null. Every item must be
            // one of the three Encoder subclasses for its tag to be known.
            if (positionOrSpeedOrSpeedInc == null) {
                positionOrSpeedOrSpeedInc = new ArrayList<DataTypeWithUnit>();
            }
            return this.positionOrSpeedOrSpeedInc;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;extension base="{}DataTypeWithUnit">
         *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" />
         *     &lt;/extension>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Position
            extends DataTypeWithUnit
        {

            /**
             * positiveInteger means at least 1 in the schema. BigInteger holds any size without
             * overflow, and JAXB does not reject zero or negative values at run time unless a
             * schema is set for validation.
             */
            @XmlAttribute(name = "id", required = true)
            @XmlSchemaType(name = "positiveInteger")
            protected BigInteger id;

            /**
             * Gets the value of the id property.
             * 
             * @return
             *     possible object is
             *     {@link BigInteger }
             *     
             */
            public BigInteger getId() {
                // Returns null when the id attribute was absent, since presence is not checked at
                // run time.
                return id;
            }

            /**
             * Sets the value of the id property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigInteger }
             *     
             */
            public void setId(BigInteger value) {
                // Storing null leaves the id attribute out on marshalling, even though the schema
                // requires it.
                this.id = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;extension base="{}DataTypeWithUnit">
         *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" />
         *     &lt;/extension>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Speed
            extends DataTypeWithUnit
        {

            /**
             * Speed carries the same id rule as Encoder.Position: a positiveInteger held in a
             * BigInteger, with no range check at run time.
             */
            @XmlAttribute(name = "id", required = true)
            @XmlSchemaType(name = "positiveInteger")
            protected BigInteger id;

            /**
             * Gets the value of the id property.
             * 
             * @return
             *     possible object is
             *     {@link BigInteger }
             *     
             */
            public BigInteger getId() {
                return id;
            }

            /**
             * Sets the value of the id property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigInteger }
             *     
             */
            public void setId(BigInteger value) {
                this.id = value;
            }

        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;extension base="{}DataTypeWithUnit">
         *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" />
         *     &lt;/extension>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class SpeedInc
            extends DataTypeWithUnit
        {

            /**
             * SpeedInc carries the same id rule as Encoder.Position and Speed: a positiveInteger
             * held in a BigInteger, unchecked at run time.
             */
            @XmlAttribute(name = "id", required = true)
            @XmlSchemaType(name = "positiveInteger")
            protected BigInteger id;

            /**
             * Gets the value of the id property.
             * 
             * @return
             *     possible object is
             *     {@link BigInteger }
             *     
             */
            public BigInteger getId() {
                return id;
            }

            /**
             * Sets the value of the id property.
             * 
             * @param value
             *     allowed object is
             *     {@link BigInteger }
             *     
             */
            public void setId(BigInteger value) {
                this.id = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="Length" type="{}DataTypeWithUnit"/>
     *         &lt;choice maxOccurs="unbounded" minOccurs="0">
     *           &lt;element name="BeamCount" type="{}DataType"/>
     *           &lt;element name="TimestampStart" type="{}DataType"/>
     *           &lt;element name="StartTimeUTC">
     *             &lt;complexType>
     *               &lt;complexContent>
     *                 &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *                   &lt;choice maxOccurs="unbounded" minOccurs="0">
     *                     &lt;element name="Year">
     *                       &lt;complexType>
     *                         &lt;simpleContent>
     *                           &lt;restriction base="&lt;>DataType">
     *                             &lt;/restriction>
     *                         &lt;/simpleContent>
     *                       &lt;/complexType>
     *                     &lt;/element>
     *                     &lt;element name="Minute">
     *                       &lt;complexType>
     *                         &lt;simpleContent>
     *                           &lt;restriction base="&lt;>DataType">
     *                             &lt;/restriction>
     *                         &lt;/simpleContent>
     *                       &lt;/complexType>
     *                     &lt;/element>
     *                     &lt;element name="Microsecond">
     *                       &lt;complexType>
     *                         &lt;simpleContent>
     *                           &lt;restriction base="&lt;>DataType">
     *                             &lt;/restriction>
     *                         &lt;/simpleContent>
     *                       &lt;/complexType>
     *                     &lt;/element>
     *                     &lt;element name="Day">
     *                       &lt;complexType>
     *                         &lt;simpleContent>
     *                           &lt;restriction base="&lt;>DataType">
     *                             &lt;/restriction>
     *                         &lt;/simpleContent>
     *                       &lt;/complexType>
     *                     &lt;/element>
     *                     &lt;element name="Month">
     *                       &lt;complexType>
     *                         &lt;simpleContent>
     *                           &lt;restriction base="&lt;>DataType">
     *                             &lt;/restriction>
     *                         &lt;/simpleContent>
     *                       &lt;/complexType>
     *                     &lt;/element>
     *                     &lt;element name="Hour">
     *                       &lt;complexType>
     *                         &lt;simpleContent>
     *                           &lt;restriction base="&lt;>DataType">
     *                             &lt;/restriction>
     *                         &lt;/simpleContent>
     *                       &lt;/complexType>
     *                     &lt;/element>
     *                     &lt;element name="Second">
     *                       &lt;complexType>
     *                         &lt;simpleContent>
     *                           &lt;restriction base="&lt;>DataType">
     *                             &lt;/restriction>
     *                         &lt;/simpleContent>
     *                       &lt;/complexType>
     *                     &lt;/element>
     *                     &lt;element name="Millisecond">
     *                       &lt;complexType>
     *                         &lt;simpleContent>
     *                           &lt;restriction base="&lt;>DataType">
     *                             &lt;/restriction>
     *                         &lt;/simpleContent>
     *                       &lt;/complexType>
     *                     &lt;/element>
     *                   &lt;/choice>
     *                 &lt;/restriction>
     *               &lt;/complexContent>
     *             &lt;/complexType>
     *           &lt;/element>
     *           &lt;element name="TimestampStop" type="{}DataType"/>
     *           &lt;element name="StartAngle" type="{}DataType"/>
     *           &lt;element name="StopAngle" type="{}DataType"/>
     *         &lt;/choice>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "length",
        "startAngleOrStopAngleOrTimestampStart"
    })
    public static class SectorInfoStream {

        // Length precedes the choice items in propOrder and so is always written first. If it is
        // null it is omitted, not enforced.
        @XmlElement(name = "Length", required = true)
        protected DataTypeWithUnit length;
        // BeamCount, TimestampStart, TimestampStop, StartAngle and StopAngle share the value type
        // DataType, so each entry is a JAXBElement whose name selects the tag. StartTimeUTC
        // entries carry a StartTimeUTC value instead. The property name mentions only three of the
        // six names, but all six may appear after Length, in any order and any number of times.
        @XmlElementRefs({
            @XmlElementRef(name = "BeamCount", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "TimestampStart", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "StartTimeUTC", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "TimestampStop", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "StartAngle", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "StopAngle", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<?>> startAngleOrStopAngleOrTimestampStart;

        /**
         * Gets the value of the length property.
         * 
         * @return
         *     possible object is
         *     {@link DataTypeWithUnit }
         *     
         */
        public DataTypeWithUnit getLength() {
            // Returns null when Length was missing from the input or never set.
            return length;
        }

        /**
         * Sets the value of the length property.
         * 
         * @param value
         *     allowed object is
         *     {@link DataTypeWithUnit }
         *     
         */
        public void setLength(DataTypeWithUnit value) {
            // Passing null removes Length from the marshalled output.
            this.length = value;
        }

        /**
         * Gets the value of the startAngleOrStopAngleOrTimestampStart property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the startAngleOrStopAngleOrTimestampStart property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getStartAngleOrStopAngleOrTimestampStart().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link JAXBElement }{@code <}{@link DataType }{@code >}
         * {@link JAXBElement }{@code <}{@link SectorInfoStream.StartTimeUTC }{@code >}
         * {@link JAXBElement }{@code <}{@link String }{@code >}
         * {@link JAXBElement }{@code <}{@link DataType }{@code >}
         * {@link JAXBElement }{@code <}{@link DataType }{@code >}
         * {@link JAXBElement }{@code <}{@link DataType }{@code >}
         * 
         * 
         */
        public List<JAXBElement<?>> getStartAngleOrStopAngleOrTimestampStart() {
            // The list is created on first access, so this never returns null. An empty list
            // writes nothing after Length.
            if (startAngleOrStopAngleOrTimestampStart == null) {
                startAngleOrStopAngleOrTimestampStart = new ArrayList<JAXBElement<?>>();
            }
            return this.startAngleOrStopAngleOrTimestampStart;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;complexContent>
         *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
         *       &lt;choice maxOccurs="unbounded" minOccurs="0">
         *         &lt;element name="Year">
         *           &lt;complexType>
         *             &lt;simpleContent>
         *               &lt;restriction base="&lt;>DataType">
         *                 &lt;/restriction>
         *             &lt;/simpleContent>
         *           &lt;/complexType>
         *         &lt;/element>
         *         &lt;element name="Minute">
         *           &lt;complexType>
         *             &lt;simpleContent>
         *               &lt;restriction base="&lt;>DataType">
         *                 &lt;/restriction>
         *             &lt;/simpleContent>
         *           &lt;/complexType>
         *         &lt;/element>
         *         &lt;element name="Microsecond">
         *           &lt;complexType>
         *             &lt;simpleContent>
         *               &lt;restriction base="&lt;>DataType">
         *                 &lt;/restriction>
         *             &lt;/simpleContent>
         *           &lt;/complexType>
         *         &lt;/element>
         *         &lt;element name="Day">
         *           &lt;complexType>
         *             &lt;simpleContent>
         *               &lt;restriction base="&lt;>DataType">
         *                 &lt;/restriction>
         *             &lt;/simpleContent>
         *           &lt;/complexType>
         *         &lt;/element>
         *         &lt;element name="Month">
         *           &lt;complexType>
         *             &lt;simpleContent>
         *               &lt;restriction base="&lt;>DataType">
         *                 &lt;/restriction>
         *             &lt;/simpleContent>
         *           &lt;/complexType>
         *         &lt;/element>
         *         &lt;element name="Hour">
         *           &lt;complexType>
         *             &lt;simpleContent>
         *               &lt;restriction base="&lt;>DataType">
         *                 &lt;/restriction>
         *             &lt;/simpleContent>
         *           &lt;/complexType>
         *         &lt;/element>
         *         &lt;element name="Second">
         *           &lt;complexType>
         *             &lt;simpleContent>
         *               &lt;restriction base="&lt;>DataType">
         *                 &lt;/restriction>
         *             &lt;/simpleContent>
         *           &lt;/complexType>
         *         &lt;/element>
         *         &lt;element name="Millisecond">
         *           &lt;complexType>
         *             &lt;simpleContent>
         *               &lt;restriction base="&lt;>DataType">
         *                 &lt;/restriction>
         *             &lt;/simpleContent>
         *           &lt;/complexType>
         *         &lt;/element>
         *       &lt;/choice>
         *     &lt;/restriction>
         *   &lt;/complexContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "dayOrMonthOrYear"
        })
        public static class StartTimeUTC {

            // All eight names carry the same DataType value, so the element name inside each
            // JAXBElement is the only thing that tells Year from Millisecond. Items keep the order
            // they were read or added in, which need not be calendar order. A name may occur more
            // than once or not at all, so code building a time from this list has to look each
            // field up by name.
            @XmlElementRefs({
                @XmlElementRef(name = "Year", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "Minute", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "Microsecond", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "Day", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "Month", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "Hour", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "Second", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "Millisecond", type = JAXBElement.class, required = false)
            })
            protected List<JAXBElement<DataType>> dayOrMonthOrYear;

            /**
             * Gets the value of the dayOrMonthOrYear property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the dayOrMonthOrYear property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getDayOrMonthOrYear().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link JAXBElement }{@code <}{@link DataType }{@code >}
             * 
             * 
             */
            public List<JAXBElement<DataType>> getDayOrMonthOrYear() {
                // The list is created on first access, so this never returns null. An empty
                // StartTimeUTC element, which the schema allows, unmarshals to an empty list.
                if (dayOrMonthOrYear == null) {
                    dayOrMonthOrYear = new ArrayList<JAXBElement<DataType>>();
                }
                return this.dayOrMonthOrYear;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;choice maxOccurs="unbounded" minOccurs="0">
     *         &lt;element name="ObjectNumber" type="{}DataType"/>
     *         &lt;element name="Timestamp" type="{}DataTypeWithUnit"/>
     *         &lt;element name="ScanFlags">
     *           &lt;complexType>
     *             &lt;simpleContent>
     *               &lt;extension base="&lt;>DataType">
     *                 &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
     *               &lt;/extension>
     *             &lt;/simpleContent>
     *           &lt;/complexType>
     *         &lt;/element>
     *       &lt;/choice>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "objectNumberOrTimestampOrScanFlags"
    })
    public static class Status {

        // Because ObjectNumber, Timestamp and ScanFlags map to three different classes, plain
        // values suffice here and no JAXBElement wrapper is needed. The list keeps document order
        // and allows repeats.
        @XmlElements({
            @XmlElement(name = "ObjectNumber", type = DataType.class),
            @XmlElement(name = "Timestamp", type = DataTypeWithUnit.class),
            @XmlElement(name = "ScanFlags", type = Status.ScanFlags.class)
        })
        protected List<Object> objectNumberOrTimestampOrScanFlags;

        /**
         * Gets the value of the objectNumberOrTimestampOrScanFlags property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the objectNumberOrTimestampOrScanFlags property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getObjectNumberOrTimestampOrScanFlags().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link DataType }
         * {@link Status.ScanFlags }
         * {@link DataTypeWithUnit }
         * 
         * 
         */
        public List<Object> getObjectNumberOrTimestampOrScanFlags() {
            // The list is created on first access, so this never returns null. Items are matched
            // to tags by class: a DataType becomes ObjectNumber, a DataTypeWithUnit becomes
            // Timestamp, and a ScanFlags becomes ScanFlags.
            if (objectNumberOrTimestampOrScanFlags == null) {
                objectNumberOrTimestampOrScanFlags = new ArrayList<Object>();
            }
            return this.objectNumberOrTimestampOrScanFlags;
        }


        /**
         * <p>Java class for anonymous complex type.
         * 
         * <p>The following schema fragment specifies the expected content contained within this class.
         * 
         * <pre>
         * &lt;complexType>
         *   &lt;simpleContent>
         *     &lt;extension base="&lt;>DataType">
         *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
         *     &lt;/extension>
         *   &lt;/simpleContent>
         * &lt;/complexType>
         * </pre>
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class ScanFlags {

            // ScanFlags follows the same rule as Scatter. The DataType is the element's text, and
            // apart from it the class may hold only attributes, here the single id.
            @XmlValue
            protected DataType value;
            // The schema requires id, but it is typed anySimpleType and so kept as an unparsed
            // string, unlike the Encoder ids, which are parsed into BigInteger.
            @XmlAttribute(name = "id", required = true)
            @XmlSchemaType(name = "anySimpleType")
            protected String id;

            /**
             * Gets the value of the value property.
             * 
             * @return
             *     possible object is
             *     {@link DataType }
             *     
             */
            public DataType getValue() {
                // Returns the element's text content mapped to DataType, or null when none was
                // read or set.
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
             * Gets the value of the id property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getId() {
                // Returns the id exactly as read, without trimming or conversion, or null if it
                // was absent.
                return id;
            }

            /**
             * Sets the value of the id property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setId(String value) {
                // Storing null leaves the id attribute out on marshalling, even though the schema
                // requires it.
                this.id = value;
            }

        }

    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="Length" type="{}DataTypeWithUnit"/>
     *         &lt;choice maxOccurs="unbounded" minOccurs="0">
     *           &lt;element name="Id3" type="{}DataType"/>
     *           &lt;element name="Id2" type="{}DataType"/>
     *           &lt;element name="Id1" type="{}DataType"/>
     *         &lt;/choice>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "length",
        "id1OrId2OrId3"
    })
    public static class TriangulationStream {

        // Length is written before the Id entries because of propOrder. Its required flag is not
        // checked at run time, so null simply omits it.
        @XmlElement(name = "Length", required = true)
        protected DataTypeWithUnit length;
        // Id3, Id2 and Id1 share the value type DataType, which is why the list holds JAXBElement
        // wrappers whose name picks the tag. The order the names are declared in here fixes no
        // order in the list or in the document. Items keep the order in which they were read or
        // added, and any name may repeat or be absent.
        @XmlElementRefs({
            @XmlElementRef(name = "Id3", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "Id2", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "Id1", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<DataType>> id1OrId2OrId3;

        /**
         * Gets the value of the length property.
         * 
         * @return
         *     possible object is
         *     {@link DataTypeWithUnit }
         *     
         */
        public DataTypeWithUnit getLength() {
            // Returns null when Length was missing from the input or never set.
            return length;
        }

        /**
         * Sets the value of the length property.
         * 
         * @param value
         *     allowed object is
         *     {@link DataTypeWithUnit }
         *     
         */
        public void setLength(DataTypeWithUnit value) {
            // Passing null removes Length from the marshalled output.
            this.length = value;
        }

        /**
         * Gets the value of the id1OrId2OrId3 property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the id1OrId2OrId3 property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getId1OrId2OrId3().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link JAXBElement }{@code <}{@link DataType }{@code >}
         * {@link JAXBElement }{@code <}{@link DataType }{@code >}
         * {@link JAXBElement }{@code <}{@link DataType }{@code >}
         * 
         * 
         */
        public List<JAXBElement<DataType>> getId1OrId2OrId3() {
            // The list is created on first access, so this never returns null. Each entry needs a
            // JAXBElement named Id1, Id2 or Id3, since the DataType value alone does not pick the
            // tag.
            if (id1OrId2OrId3 == null) {
                id1OrId2OrId3 = new ArrayList<JAXBElement<DataType>>();
            }
            return this.id1OrId2OrId3;
        }

    }

}
