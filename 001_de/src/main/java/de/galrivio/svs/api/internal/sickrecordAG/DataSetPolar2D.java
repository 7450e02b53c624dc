package de.galrivio.svs.api.internal.sickrecordAG;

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
 * DataSet for 2D polar data
 * 
 * 
 * <p>
 * Classe Java pour anonymous complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { })
@XmlRootElement(name = "DataSetPolar2D")
public class DataSetPolar2D {

    // Unlike the Cartesian and depth-map sets, this one has an optional DeviceSetup, uses the
    // plain FormatDescription and has no OverlayLink. Child elements have no fixed order. required
    // is enforced only when a schema validates the document, so any field may be null after
    // unmarshalling.
    @XmlElement(name = "DeviceDescription", required = true)
    protected DeviceDescription deviceDescription;
    // This child is optional. It is null when the element is absent, and a null value is omitted
    // when marshalling.
    @XmlElement(name = "DeviceSetup")
    protected DeviceSetup deviceSetup;
    // This binds to FormatDescription, not to a Cartesian or depth-map variant. Its Encoder value
    // types are registered with DataTypeWithUnit through XmlSeeAlso.
    @XmlElement(name = "FormatDescription", required = true)
    protected FormatDescription formatDescription;
    // All three data set classes share the same DataLink type, so a change to it affects each of
    // them.
    @XmlElement(name = "DataLink", required = true)
    protected DataLink dataLink;
    // positiveInteger requires at least 1. setId does not check this, so only schema validation
    // rejects 0 or a negative id.
    @XmlAttribute(name = "id", required = true)
    @XmlSchemaType(name = "positiveInteger")
    protected BigInteger id;
    // This counts scans rather than data items and may be 0. The setter accepts any BigInteger,
    // negative values included.
    @XmlAttribute(name = "scancount", required = true)
    @XmlSchemaType(name = "nonNegativeInteger")
    protected BigInteger scancount;

    /**
     * Obtient la valeur de la propriété deviceDescription.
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
     * Définit la valeur de la propriété deviceDescription.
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
     * Obtient la valeur de la propriété deviceSetup.
     * 
     * @return
     *     possible object is
     *     {@link DeviceSetup }
     *     
     */
    public DeviceSetup getDeviceSetup() {
        // Returns null when the record has no DeviceSetup, so callers must check before reading
        // its nested elements.
        return deviceSetup;
    }

    /**
     * Définit la valeur de la propriété deviceSetup.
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
     * Obtient la valeur de la propriété formatDescription.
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
     * Définit la valeur de la propriété formatDescription.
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
     * Obtient la valeur de la propriété dataLink.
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
     * Définit la valeur de la propriété dataLink.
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
     * Obtient la valeur de la propriété id.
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
     * Définit la valeur de la propriété id.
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
     * Obtient la valeur de la propriété scancount.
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
     * Définit la valeur de la propriété scancount.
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
     * <p>
     * Classe Java pour anonymous complex type.
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = { })
    public static class DeviceSetup {

        @XmlElement(name = "MountPosition")
        protected MountPosition mountPosition;
        @XmlElement(name = "TODO", required = true)
        protected Object todo;
        // Encoder, Measurement, ActivatedFilter and MeasurementArea here are nested types of
        // DeviceSetup. They are separate from the Encoder classes under FormatDescription and
        // FormatDescriptionCartesian, so imports must name the right one.
        @XmlElement(name = "Encoder")
        protected Encoder encoder;
        @XmlElement(name = "Measurement")
        protected Measurement measurement;
        // This child is optional. When present it holds a list of Filter entries, each with a
        // required name attribute.
        @XmlElement(name = "ActivatedFilter")
        protected ActivatedFilter activatedFilter;
        // MeasurementArea is optional as a whole. If it is present, all four of its borders are
        // required.
        @XmlElement(name = "MeasurementArea")
        protected MeasurementArea measurementArea;

        /**
         * Obtient la valeur de la propriété mountPosition.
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
         * Définit la valeur de la propriété mountPosition.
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
         * Obtient la valeur de la propriété todo.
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
         * Définit la valeur de la propriété todo.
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
         * Obtient la valeur de la propriété encoder.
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
         * Définit la valeur de la propriété encoder.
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
         * Obtient la valeur de la propriété measurement.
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
         * Définit la valeur de la propriété measurement.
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
         * Obtient la valeur de la propriété activatedFilter.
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
         * Définit la valeur de la propriété activatedFilter.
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
         * Obtient la valeur de la propriété measurementArea.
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
         * Définit la valeur de la propriété measurementArea.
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
         * <p>
         * Classe Java pour anonymous complex type.
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "filter"
        })
        public static class ActivatedFilter {

            // required expects at least one Filter. A null list and an empty list both marshal to
            // no Filter element at all.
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
                // Because the list is created on first access, callers never need a null check. An
                // object whose list was never read keeps a null field, and that marshals the same
                // as an empty list.
                if (filter == null) {
                    filter = new ArrayList<Filter>();
                }
                return this.filter;
            }


            /**
             * <p>
             * Classe Java pour anonymous complex type.
             * 
             * 
             */
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                "filterParameters"
            })
            public static class Filter {

                // FilterParameters may repeat any number of times. Each entry is bound to Object,
                // so its runtime type must be checked before use.
                @XmlElement(name = "FilterParameters")
                protected List<Object> filterParameters;
                // anySimpleType is bound to String, so the attribute text is kept as a String and
                // not converted to any other type.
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
                    // This uses the same lazy creation as getFilter. The first call installs an
                    // empty list, so an untouched Filter marshals without any FilterParameters.
                    if (filterParameters == null) {
                        filterParameters = new ArrayList<Object>();
                    }
                    return this.filterParameters;
                }

                /**
                 * Obtient la valeur de la propriété name.
                 * 
                 * @return
                 *     possible object is
                 *     {@link String }
                 *     
                 */
                public String getName() {
                    // Returns the text of the name attribute. The value is null only if the
                    // attribute was missing, which schema validation would reject.
                    return name;
                }

                /**
                 * Définit la valeur de la propriété name.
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
         * <p>
         * Classe Java pour anonymous complex type.
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { })
        public static class Encoder {

            // Resolution and Source are required and ConstSpeed is optional. As elsewhere, JAXB
            // leaves a missing required element as null unless a schema is applied.
            @XmlElement(name = "Resolution", required = true)
            protected NumberWithUnit resolution;
            @XmlElement(name = "Source", required = true)
            protected String source;
            @XmlElement(name = "ConstSpeed")
            protected NumberWithUnit constSpeed;

            /**
             * Obtient la valeur de la propriété resolution.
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
             * Définit la valeur de la propriété resolution.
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
             * Obtient la valeur de la propriété source.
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
             * Définit la valeur de la propriété source.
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
             * Obtient la valeur de la propriété constSpeed.
             * 
             * @return
             *     possible object is
             *     {@link NumberWithUnit }
             *     
             */
            public NumberWithUnit getConstSpeed() {
                return constSpeed;
            }

            /**
             * Définit la valeur de la propriété constSpeed.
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
         * <p>
         * Classe Java pour anonymous complex type.
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { })
        public static class Measurement {

            // ScanFrequency is the only required child of Measurement. The three angle fields may
            // each be null.
            @XmlElement(name = "ScanFrequency", required = true)
            protected NumberWithUnit scanFrequency;
            // The angles are NumberAngle while the frequency is NumberWithUnit. The two kinds of
            // value use different types and cannot be passed to each other's setters.
            @XmlElement(name = "AngularResolution")
            protected NumberAngle angularResolution;
            @XmlElement(name = "StartAngle")
            protected NumberAngle startAngle;
            @XmlElement(name = "StopAngle")
            protected NumberAngle stopAngle;

            /**
             * Obtient la valeur de la propriété scanFrequency.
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
             * Définit la valeur de la propriété scanFrequency.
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
             * Obtient la valeur de la propriété angularResolution.
             * 
             * @return
             *     possible object is
             *     {@link NumberAngle }
             *     
             */
            public NumberAngle getAngularResolution() {
                return angularResolution;
            }

            /**
             * Définit la valeur de la propriété angularResolution.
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
             * Obtient la valeur de la propriété startAngle.
             * 
             * @return
             *     possible object is
             *     {@link NumberAngle }
             *     
             */
            public NumberAngle getStartAngle() {
                return startAngle;
            }

            /**
             * Définit la valeur de la propriété startAngle.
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
             * Obtient la valeur de la propriété stopAngle.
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
             * Définit la valeur de la propriété stopAngle.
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
         * <p>
         * Classe Java pour anonymous complex type.
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { })
        public static class MeasurementArea {

            // All four borders are required in the schema. The setters still accept null, and a
            // null border is simply omitted from the output.
            @XmlElement(name = "LeftBorder", required = true)
            protected NumberWithUnit leftBorder;
            @XmlElement(name = "RightBorder", required = true)
            protected NumberWithUnit rightBorder;
            @XmlElement(name = "TopBorder", required = true)
            protected NumberWithUnit topBorder;
            @XmlElement(name = "BottomBorder", required = true)
            protected NumberWithUnit bottomBorder;

            /**
             * Obtient la valeur de la propriété leftBorder.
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
             * Définit la valeur de la propriété leftBorder.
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
             * Obtient la valeur de la propriété rightBorder.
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
             * Définit la valeur de la propriété rightBorder.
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
             * Obtient la valeur de la propriété topBorder.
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
             * Définit la valeur de la propriété topBorder.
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
             * Obtient la valeur de la propriété bottomBorder.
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
             * Définit la valeur de la propriété bottomBorder.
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
         * <p>
         * Classe Java pour anonymous complex type.
         * 
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = { })
        public static class MountPosition {

            // No name is given, so the element names come from the field names: x, y, z, alpha,
            // beta and gamma. They are lower case, unlike the capitalised names elsewhere, and
            // renaming a field renames the XML element.
            @XmlElement(required = true)
            protected NumberWithUnit x;
            @XmlElement(required = true)
            protected NumberWithUnit y;
            @XmlElement(required = true)
            protected NumberWithUnit z;
            // The three rotations use NumberAngle while the three positions use NumberWithUnit.
            @XmlElement(required = true)
            protected NumberAngle alpha;
            @XmlElement(required = true)
            protected NumberAngle beta;
            @XmlElement(required = true)
            protected NumberAngle gamma;

            /**
             * Obtient la valeur de la propriété x.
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
             * Définit la valeur de la propriété x.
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
             * Obtient la valeur de la propriété y.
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
             * Définit la valeur de la propriété y.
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
             * Obtient la valeur de la propriété z.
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
             * Définit la valeur de la propriété z.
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
             * Obtient la valeur de la propriété alpha.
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
             * Définit la valeur de la propriété alpha.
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
             * Obtient la valeur de la propriété beta.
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
             * Définit la valeur de la propriété beta.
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
             * Obtient la valeur de la propriété gamma.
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
             * Définit la valeur de la propriété gamma.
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
