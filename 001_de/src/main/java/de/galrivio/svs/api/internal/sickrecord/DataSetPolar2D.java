package de.galrivio.svs.api.internal.sickrecord;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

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
 *         &lt;element ref="DeviceDescription"/>
 *         &lt;element ref="DeviceSetup" minOccurs="0"/>
 *         &lt;element ref="FormatDescription"/>
 *         &lt;element ref="DataLink"/>
 *       &lt;/all>
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}positiveInteger" />
 *       &lt;attribute name="scancount" use="required" type="{http://www.w3.org/2001/XMLSchema}nonNegativeInteger" />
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
@XmlRootElement(name = "DataSetPolar2D")
public class DataSetPolar2D {

    // FIELD access binds these fields directly, not through the accessors. The empty propOrder
    // follows the schema's all group, so child elements have no fixed order.
    @XmlElement(name = "DeviceDescription", required = true)
    protected DeviceDescription deviceDescription;
    // DeviceSetup is optional (minOccurs 0) and stays null when absent.
    @XmlElement(name = "DeviceSetup")
    protected DeviceSetup deviceSetup;
    // This data set uses FormatDescription, not the Cartesian or depth-map variants.
    @XmlElement(name = "FormatDescription", required = true)
    protected FormatDescription formatDescription;
    @XmlElement(name = "DataLink", required = true)
    protected DataLink dataLink;
    @XmlAttribute(name = "id", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger id;
    // Named scancount here, where the other data sets use datacount. 0 is valid, since the type is
    // nonNegativeInteger.
    @XmlAttribute(name = "scancount", required = true)
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger scancount;

    /**
     * Gets the value of the deviceDescription property.
     * 
     * @return
     *     possible object is
     *     {@link DeviceDescription }
     *     
     */
    public DeviceDescription getDeviceDescription() {
        return deviceDescription;
    }

    /**
     * Sets the value of the deviceDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link DeviceDescription }
     *     
     */
    public void setDeviceDescription(DeviceDescription value) {
        this.deviceDescription = value;
    }

    /**
     * Gets the value of the deviceSetup property.
     * 
     * @return
     *     possible object is
     *     {@link DeviceSetup }
     *     
     */
    public DeviceSetup getDeviceSetup() {
        // Null when the document has no DeviceSetup element. Check before reading any nested
        // setting.
        return deviceSetup;
    }

    /**
     * Sets the value of the deviceSetup property.
     * 
     * @param value
     *     allowed object is
     *     {@link DeviceSetup }
     *     
     */
    public void setDeviceSetup(DeviceSetup value) {
        this.deviceSetup = value;
    }

    /**
     * Gets the value of the formatDescription property.
     * 
     * @return
     *     possible object is
     *     {@link FormatDescription }
     *     
     */
    public FormatDescription getFormatDescription() {
        return formatDescription;
    }

    /**
     * Sets the value of the formatDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link FormatDescription }
     *     
     */
    public void setFormatDescription(FormatDescription value) {
        this.formatDescription = value;
    }

    /**
     * Gets the value of the dataLink property.
     * 
     * @return
     *     possible object is
     *     {@link DataLink }
     *     
     */
    public DataLink getDataLink() {
        return dataLink;
    }

    /**
     * Sets the value of the dataLink property.
     * 
     * @param value
     *     allowed object is
     *     {@link DataLink }
     *     
     */
    public void setDataLink(DataLink value) {
        this.dataLink = value;
    }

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

    /**
     * Gets the value of the scancount property.
     * 
     * @return
     *     possible object is
     *     {@link BigInteger }
     *     
     */
    public BigInteger getScancount() {
        return scancount;
    }

    /**
     * Sets the value of the scancount property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigInteger }
     *     
     */
    public void setScancount(BigInteger value) {
        this.scancount = value;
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
     *         &lt;element ref="MountPosition" minOccurs="0"/>
     *         &lt;element ref="TODO"/>
     *         &lt;element ref="Encoder" minOccurs="0"/>
     *         &lt;element ref="Measurement" minOccurs="0"/>
     *         &lt;element ref="ActivatedFilter" minOccurs="0"/>
     *         &lt;element ref="MeasurementArea" minOccurs="0"/>
     *       &lt;/all>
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
    public static class DeviceSetup {

        // The nested classes are static, so JAXB and callers can create them without a
        // DataSetPolar2D instance. MountPosition is optional and null when absent.
        @XmlElement(name = "MountPosition")
        protected MountPosition mountPosition;
        @XmlElement(name = "TODO", required = true)
        protected Object todo;
        // Optional. Null when no Encoder element is present.
        @XmlElement(name = "Encoder")
        protected Encoder encoder;
        // Optional. Null when no Measurement element is present.
        @XmlElement(name = "Measurement")
        protected Measurement measurement;
        // Optional. When present, it carries a list of Filter entries.
        @XmlElement(name = "ActivatedFilter")
        protected ActivatedFilter activatedFilter;
        // Optional. When present, all four borders are required by the schema.
        @XmlElement(name = "MeasurementArea")
        protected MeasurementArea measurementArea;

        /**
         * Gets the value of the mountPosition property.
         * 
         * @return
         *     possible object is
         *     {@link MountPosition }
         *     
         */
        public MountPosition getMountPosition() {
            return mountPosition;
        }

        /**
         * Sets the value of the mountPosition property.
         * 
         * @param value
         *     allowed object is
         *     {@link MountPosition }
         *     
         */
        public void setMountPosition(MountPosition value) {
            this.mountPosition = value;
        }

        /**
         * Gets the value of the todo property.
         * 
         * @return
         *     possible object is
         *     {@link Object }
         *     
         */
        public Object getTODO() {
            return todo;
        }

        /**
         * Sets the value of the todo property.
         * 
         * @param value
         *     allowed object is
         *     {@link Object }
         *     
         */
        public void setTODO(Object value) {
            this.todo = value;
        }

        /**
         * Gets the value of the encoder property.
         * 
         * @return
         *     possible object is
         *     {@link Encoder }
         *     
         */
        public Encoder getEncoder() {
            return encoder;
        }

        /**
         * Sets the value of the encoder property.
         * 
         * @param value
         *     allowed object is
         *     {@link Encoder }
         *     
         */
        public void setEncoder(Encoder value) {
            this.encoder = value;
        }

        /**
         * Gets the value of the measurement property.
         * 
         * @return
         *     possible object is
         *     {@link Measurement }
         *     
         */
        public Measurement getMeasurement() {
            return measurement;
        }

        /**
         * Sets the value of the measurement property.
         * 
         * @param value
         *     allowed object is
         *     {@link Measurement }
         *     
         */
        public void setMeasurement(Measurement value) {
            this.measurement = value;
        }

        /**
         * Gets the value of the activatedFilter property.
         * 
         * @return
         *     possible object is
         *     {@link ActivatedFilter }
         *     
         */
        public ActivatedFilter getActivatedFilter() {
            return activatedFilter;
        }

        /**
         * Sets the value of the activatedFilter property.
         * 
         * @param value
         *     allowed object is
         *     {@link ActivatedFilter }
         *     
         */
        public void setActivatedFilter(ActivatedFilter value) {
            this.activatedFilter = value;
        }

        /**
         * Gets the value of the measurementArea property.
         * 
         * @return
         *     possible object is
         *     {@link MeasurementArea }
         *     
         */
        public MeasurementArea getMeasurementArea() {
            return measurementArea;
        }

        /**
         * Sets the value of the measurementArea property.
         * 
         * @param value
         *     allowed object is
         *     {@link MeasurementArea }
         *     
         */
        public void setMeasurementArea(MeasurementArea value) {
            this.measurementArea = value;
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
         *         &lt;element ref="Filter" maxOccurs="unbounded"/>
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
            "filter"
        })
        public static class ActivatedFilter {

            // The schema asks for at least one Filter, since minOccurs defaults to 1, but the Java
            // list may still be empty. propOrder names this field because the schema uses a
            // sequence here.
            @XmlElement(name = "Filter", required = true)
            protected List<Filter> filter;

            /**
             * Gets the value of the filter property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the filter property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getFilter().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link Filter }
             * 
             * 
             */
            public List<Filter> getFilter() {
                // Created on first access, so a document without Filter elements reads as an empty
                // list, never null.
                if (filter == null) {
                    filter = new ArrayList<Filter>();
                }
                // Returns the live list. Items added here are marshalled with this object, which
                // is why there is no setter.
                return this.filter;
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
             *         &lt;element ref="FilterParameters" maxOccurs="unbounded" minOccurs="0"/>
             *       &lt;/sequence>
             *       &lt;attribute name="name" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
             *     &lt;/restriction>
             *   &lt;/complexContent>
             * &lt;/complexType>
             * </pre>
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "filterParameters"
            })
            public static class Filter {

                // Items are typed Object because the element has no declared type, so callers must
                // check each runtime type before casting.
                @XmlElement(name = "FilterParameters")
                protected List<Object> filterParameters;
                // Required by the schema, yet null if the attribute is missing. anySimpleType is
                // mapped to a plain String, so no format is checked.
                @XmlAttribute(name = "name", required = true)
                @XmlSchemaType(name = "anySimpleType")
                protected String name;

                /**
                 * Gets the value of the filterParameters property.
                 * 
                 * <p>
                 * This accessor method returns a reference to the live list,
                 * not a snapshot. Therefore any modification you make to the
                 * returned list will be present inside the JAXB object.
                 * This is why there is not a <CODE>set</CODE> method for the filterParameters property.
                 * 
                 * <p>
                 * For example, to add a new item, do as follows:
                 * <pre>
                 *    getFilterParameters().add(newItem);
                 * </pre>
                 * 
                 * 
                 * <p>
                 * Objects of the following type(s) are allowed in the list
                 * {@link Object }
                 * 
                 * 
                 */
                public List<Object> getFilterParameters() {
                    // Lazily created, so getFilterParameters never returns null, even when no
                    // FilterParameters element was read.
                    if (filterParameters == null) {
                        filterParameters = new ArrayList<Object>();
                    }
                    // The live list is returned. Changes appear directly in the marshalled output.
                    return this.filterParameters;
                }

                /**
                 * Gets the value of the name property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getName() {
                    return name;
                }

                /**
                 * Sets the value of the name property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link String }
                 *     
                 */
                public void setName(String value) {
                    this.name = value;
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
         *       &lt;all>
         *         &lt;element ref="Resolution"/>
         *         &lt;element ref="Source"/>
         *         &lt;element ref="ConstSpeed" minOccurs="0"/>
         *       &lt;/all>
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
        public static class Encoder {

            // Resolution and Source are required by the schema. ConstSpeed is optional and null
            // when absent.
            @XmlElement(name = "Resolution", required = true)
            protected NumberWithUnit resolution;
            @XmlElement(name = "Source", required = true)
            protected String source;
            // Optional (minOccurs 0). Callers must handle null.
            @XmlElement(name = "ConstSpeed")
            protected NumberWithUnit constSpeed;

            /**
             * Gets the value of the resolution property.
             * 
             * @return
             *     possible object is
             *     {@link NumberWithUnit }
             *     
             */
            public NumberWithUnit getResolution() {
                return resolution;
            }

            /**
             * Sets the value of the resolution property.
             * 
             * @param value
             *     allowed object is
             *     {@link NumberWithUnit }
             *     
             */
            public void setResolution(NumberWithUnit value) {
                this.resolution = value;
            }

            /**
             * Gets the value of the source property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getSource() {
                return source;
            }

            /**
             * Sets the value of the source property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setSource(String value) {
                this.source = value;
            }

            /**
             * Gets the value of the constSpeed property.
             * 
             * @return
             *     possible object is
             *     {@link NumberWithUnit }
             *     
             */
            public NumberWithUnit getConstSpeed() {
                // Null when the ConstSpeed element was not present.
                return constSpeed;
            }

            /**
             * Sets the value of the constSpeed property.
             * 
             * @param value
             *     allowed object is
             *     {@link NumberWithUnit }
             *     
             */
            public void setConstSpeed(NumberWithUnit value) {
                this.constSpeed = value;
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
         *       &lt;all>
         *         &lt;element ref="ScanFrequency"/>
         *         &lt;element ref="AngularResolution" minOccurs="0"/>
         *         &lt;element ref="StartAngle" minOccurs="0"/>
         *         &lt;element ref="StopAngle" minOccurs="0"/>
         *       &lt;/all>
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
        public static class Measurement {

            // Only ScanFrequency is required. The three angles are optional and stay null when
            // missing.
            @XmlElement(name = "ScanFrequency", required = true)
            protected NumberWithUnit scanFrequency;
            // The angle fields use NumberAngle, while ScanFrequency uses NumberWithUnit.
            @XmlElement(name = "AngularResolution")
            protected NumberAngle angularResolution;
            @XmlElement(name = "StartAngle")
            protected NumberAngle startAngle;
            @XmlElement(name = "StopAngle")
            protected NumberAngle stopAngle;

            /**
             * Gets the value of the scanFrequency property.
             * 
             * @return
             *     possible object is
             *     {@link NumberWithUnit }
             *     
             */
            public NumberWithUnit getScanFrequency() {
                return scanFrequency;
            }

            /**
             * Sets the value of the scanFrequency property.
             * 
             * @param value
             *     allowed object is
             *     {@link NumberWithUnit }
             *     
             */
            public void setScanFrequency(NumberWithUnit value) {
                this.scanFrequency = value;
            }

            /**
             * Gets the value of the angularResolution property.
             * 
             * @return
             *     possible object is
             *     {@link NumberAngle }
             *     
             */
            public NumberAngle getAngularResolution() {
                // Null when AngularResolution was not in the document.
                return angularResolution;
            }

            /**
             * Sets the value of the angularResolution property.
             * 
             * @param value
             *     allowed object is
             *     {@link NumberAngle }
             *     
             */
            public void setAngularResolution(NumberAngle value) {
                this.angularResolution = value;
            }

            /**
             * Gets the value of the startAngle property.
             * 
             * @return
             *     possible object is
             *     {@link NumberAngle }
             *     
             */
            public NumberAngle getStartAngle() {
                // Null when StartAngle is absent. StopAngle may likewise be null, independently of
                // this one.
                return startAngle;
            }

            /**
             * Sets the value of the startAngle property.
             * 
             * @param value
             *     allowed object is
             *     {@link NumberAngle }
             *     
             */
            public void setStartAngle(NumberAngle value) {
                this.startAngle = value;
            }

            /**
             * Gets the value of the stopAngle property.
             * 
             * @return
             *     possible object is
             *     {@link NumberAngle }
             *     
             */
            public NumberAngle getStopAngle() {
                return stopAngle;
            }

            /**
             * Sets the value of the stopAngle property.
             * 
             * @param value
             *     allowed object is
             *     {@link NumberAngle }
             *     
             */
            public void setStopAngle(NumberAngle value) {
                this.stopAngle = value;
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
         *       &lt;all>
         *         &lt;element ref="LeftBorder"/>
         *         &lt;element ref="RightBorder"/>
         *         &lt;element ref="TopBorder"/>
         *         &lt;element ref="BottomBorder"/>
         *       &lt;/all>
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
        public static class MeasurementArea {

            // All four borders are required by the schema, but nothing here enforces it. Any of
            // them may be null after reading a document that lacks it.
            @XmlElement(name = "LeftBorder", required = true)
            protected NumberWithUnit leftBorder;
            @XmlElement(name = "RightBorder", required = true)
            protected NumberWithUnit rightBorder;
            @XmlElement(name = "TopBorder", required = true)
            protected NumberWithUnit topBorder;
            @XmlElement(name = "BottomBorder", required = true)
            protected NumberWithUnit bottomBorder;

            /**
             * Gets the value of the leftBorder property.
             * 
             * @return
             *     possible object is
             *     {@link NumberWithUnit }
             *     
             */
            public NumberWithUnit getLeftBorder() {
                return leftBorder;
            }

            /**
             * Sets the value of the leftBorder property.
             * 
             * @param value
             *     allowed object is
             *     {@link NumberWithUnit }
             *     
             */
            public void setLeftBorder(NumberWithUnit value) {
                this.leftBorder = value;
            }

            /**
             * Gets the value of the rightBorder property.
             * 
             * @return
             *     possible object is
             *     {@link NumberWithUnit }
             *     
             */
            public NumberWithUnit getRightBorder() {
                return rightBorder;
            }

            /**
             * Sets the value of the rightBorder property.
             * 
             * @param value
             *     allowed object is
             *     {@link NumberWithUnit }
             *     
             */
            public void setRightBorder(NumberWithUnit value) {
                this.rightBorder = value;
            }

            /**
             * Gets the value of the topBorder property.
             * 
             * @return
             *     possible object is
             *     {@link NumberWithUnit }
             *     
             */
            public NumberWithUnit getTopBorder() {
                return topBorder;
            }

            /**
             * Sets the value of the topBorder property.
             * 
             * @param value
             *     allowed object is
             *     {@link NumberWithUnit }
             *     
             */
            public void setTopBorder(NumberWithUnit value) {
                this.topBorder = value;
            }

            /**
             * Gets the value of the bottomBorder property.
             * 
             * @return
             *     possible object is
             *     {@link NumberWithUnit }
             *     
             */
            public NumberWithUnit getBottomBorder() {
                return bottomBorder;
            }

            /**
             * Sets the value of the bottomBorder property.
             * 
             * @param value
             *     allowed object is
             *     {@link NumberWithUnit }
             *     
             */
            public void setBottomBorder(NumberWithUnit value) {
                this.bottomBorder = value;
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
         *       &lt;all>
         *         &lt;element name="x"/>
         *         &lt;element name="y"/>
         *         &lt;element name="z"/>
         *         &lt;element name="alpha"/>
         *         &lt;element name="beta"/>
         *         &lt;element name="gamma"/>
         *       &lt;/all>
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
        public static class MountPosition {

            // No element name is given, so the XML names come from the field names: x, y, z,
            // alpha, beta, gamma. Renaming a field changes the element it binds to.
            @XmlElement(required = true)
            protected NumberWithUnit x;
            @XmlElement(required = true)
            protected NumberWithUnit y;
            @XmlElement(required = true)
            protected NumberWithUnit z;
            // The three rotations use NumberAngle, while the offsets x, y and z use
            // NumberWithUnit.
            @XmlElement(required = true)
            protected NumberAngle alpha;
            @XmlElement(required = true)
            protected NumberAngle beta;
            @XmlElement(required = true)
            protected NumberAngle gamma;

            /**
             * Gets the value of the x property.
             * 
             * @return
             *     possible object is
             *     {@link NumberWithUnit }
             *     
             */
            public NumberWithUnit getX() {
                return x;
            }

            /**
             * Sets the value of the x property.
             * 
             * @param value
             *     allowed object is
             *     {@link NumberWithUnit }
             *     
             */
            public void setX(NumberWithUnit value) {
                this.x = value;
            }

            /**
             * Gets the value of the y property.
             * 
             * @return
             *     possible object is
             *     {@link NumberWithUnit }
             *     
             */
            public NumberWithUnit getY() {
                return y;
            }

            /**
             * Sets the value of the y property.
             * 
             * @param value
             *     allowed object is
             *     {@link NumberWithUnit }
             *     
             */
            public void setY(NumberWithUnit value) {
                this.y = value;
            }

            /**
             * Gets the value of the z property.
             * 
             * @return
             *     possible object is
             *     {@link NumberWithUnit }
             *     
             */
            public NumberWithUnit getZ() {
                return z;
            }

            /**
             * Sets the value of the z property.
             * 
             * @param value
             *     allowed object is
             *     {@link NumberWithUnit }
             *     
             */
            public void setZ(NumberWithUnit value) {
                this.z = value;
            }

            /**
             * Gets the value of the alpha property.
             * 
             * @return
             *     possible object is
             *     {@link NumberAngle }
             *     
             */
            public NumberAngle getAlpha() {
                return alpha;
            }

            /**
             * Sets the value of the alpha property.
             * 
             * @param value
             *     allowed object is
             *     {@link NumberAngle }
             *     
             */
            public void setAlpha(NumberAngle value) {
                this.alpha = value;
            }

            /**
             * Gets the value of the beta property.
             * 
             * @return
             *     possible object is
             *     {@link NumberAngle }
             *     
             */
            public NumberAngle getBeta() {
                return beta;
            }

            /**
             * Sets the value of the beta property.
             * 
             * @param value
             *     allowed object is
             *     {@link NumberAngle }
             *     
             */
            public void setBeta(NumberAngle value) {
                this.beta = value;
            }

            /**
             * Gets the value of the gamma property.
             * 
             * @return
             *     possible object is
             *     {@link NumberAngle }
             *     
             */
            public NumberAngle getGamma() {
                return gamma;
            }

            /**
             * Sets the value of the gamma property.
             * 
             * @param value
             *     allowed object is
             *     {@link NumberAngle }
             *     
             */
            public void setGamma(NumberAngle value) {
                this.gamma = value;
            }

        }

    }

}
