package de.galrivio.svs.api.internal.sickrecord;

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

/**
 * propOrder names only the choice list, so the whole body is one repeating sequence of mixed
 * children rather than fixed slots.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"timestampUTCOrVersionOrDataStream"})
@XmlRootElement(name = "FormatDescriptionCartesian")
public class FormatDescriptionCartesian {

    // One repeating choice: each item's class picks its tag on write, and on read each child
    // becomes the listed class. TimestampUTC arrives as a bare String and Version as DataType.
    // List order is document order, so callers tell items apart with instanceof.
    @XmlElements({@XmlElement(name = "TimestampUTC", type = String.class),
            @XmlElement(name = "Version", type = DataType.class),
            @XmlElement(name = "DataStream", type = DataStream.class),
            @XmlElement(name = "Status", type = Status.class),
            @XmlElement(name = "Encoder", type = Encoder.class),
            @XmlElement(name = "DeviceInfoStream", type = DeviceInfoStream.class),
            @XmlElement(name = "SectorInfoStream", type = SectorInfoStream.class),
            @XmlElement(name = "TriangulationStream", type = TriangulationStream.class)})
    protected List<Object> timestampUTCOrVersionOrDataStream;

    /** Gets the value of the timestampUTCOrVersionOrDataStream property.

        <p>This accessor method returns a reference to the live list,
    not a snapshot. Therefore any modification you make to the
    returned list will be present inside the JAXB object.
    This is why there is not a <CODE>set</CODE> method for the timestampUTCOrVersionOrDataStream property.

    <p>
    For example, to add a new item, do as follows:
    <pre>
    getTimestampUTCOrVersionOrDataStream().add(newItem);
    </pre>

        <p>Objects of the following type(s) are allowed in the list
    {@link String }
    {@link DataType }
    {@link DataStream }
    {@link Status }
    {@link Encoder }
    {@link DeviceInfoStream }
    {@link SectorInfoStream }
    {@link TriangulationStream }
     */
    public List<Object> getTimestampUTCOrVersionOrDataStream() {
        // The field stays null until the unmarshaller or this getter fills it. This getter
        // therefore never returns null, and a document with none of these children gives an empty
        // list.
        if (timestampUTCOrVersionOrDataStream == null) {
            timestampUTCOrVersionOrDataStream = new ArrayList<Object>();
        }
        return this.timestampUTCOrVersionOrDataStream;
    }


    /** <p>Java class for anonymous complex type.
    **/
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"length", "deviceIdOrPositionOrFamily"})
    public static class DeviceInfoStream {

        // required only marks the element mandatory in the schema. Without a schema set on the
        // unmarshaller, a missing Length leaves this null, so callers must check.
        @XmlElement(name = "Length", required = true)
        protected DataTypeWithUnit length;
        // Mixed list in document order: DeviceId is read as DataType, Position as the nested class
        // and Family as a plain String. Duplicates are kept, not merged.
        @XmlElements({@XmlElement(name = "DeviceId", type = DataType.class), @XmlElement(name = "Position", type = DeviceInfoStream.Position.class),
                @XmlElement(name = "Family", type = String.class)})
        protected List<Object> deviceIdOrPositionOrFamily;


        public DataTypeWithUnit getLength() {
            return length;
        }


        public void setLength(DataTypeWithUnit value) {
            this.length = value;
        }


        /** Gets the value of the deviceIdOrPositionOrFamily property.

            <p>This accessor method returns a reference to the live list,
        not a snapshot. Therefore any modification you make to the
        returned list will be present inside the JAXB object.
        This is why there is not a <CODE>set</CODE> method for the deviceIdOrPositionOrFamily property.

        <p>
        For example, to add a new item, do as follows:
        <pre>
        getDeviceIdOrPositionOrFamily().add(newItem);
        </pre>

            <p>Objects of the following type(s) are allowed in the list
        {@link DataType }
         {@link DeviceInfoStream.Position }
         {@link String } */
        public List<Object> getDeviceIdOrPositionOrFamily() {
            // Lazy creation means the getter never returns null; an element with only Length
            // yields an empty list.
            if (deviceIdOrPositionOrFamily == null) {
                deviceIdOrPositionOrFamily = new ArrayList<Object>();
            }
            return this.deviceIdOrPositionOrFamily;
        }


        /** <p>Java class for anonymous complex type.
        **/
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "",
                propOrder = {})
        public static class Position {

            // Empty propOrder makes this an unordered group: the six children may appear in any
            // sequence in the document. Field order here does not fix their order, and reordering
            // fields changes nothing on read.
            @XmlElement(name = "PositionX", required = true)
            protected DataTypeWithUnit positionX;
            @XmlElement(name = "PositionY", required = true)
            protected DataTypeWithUnit positionY;
            @XmlElement(name = "PositionZ", required = true)
            protected DataTypeWithUnit positionZ;
            // Yaw, Pitch and Roll use DateTypeAngle, not DataTypeWithUnit. Their meaning depends
            // on rotationtype.
            @XmlElement(name = "Yaw", required = true)
            protected DateTypeAngle yaw;
            @XmlElement(name = "Pitch", required = true)
            protected DateTypeAngle pitch;
            @XmlElement(name = "Roll", required = true)
            protected DateTypeAngle roll;

            // Required attribute kept as a free String; no set of allowed rotation kinds is
            // checked here, so any text is stored and written back.
            @XmlAttribute(name = "rotationtype", required = true)
            protected String rotationtype;

            public DataTypeWithUnit getPositionX() {
                return positionX;
            }


            public void setPositionX(DataTypeWithUnit value) {
                this.positionX = value;
            }


            public DataTypeWithUnit getPositionY() {
                return positionY;
            }


            public void setPositionY(DataTypeWithUnit value) {
                this.positionY = value;
            }


            public DataTypeWithUnit getPositionZ() {
                return positionZ;
            }


            public void setPositionZ(DataTypeWithUnit value) {
                this.positionZ = value;
            }


            public DateTypeAngle getYaw() {
                return yaw;
            }


            public void setYaw(DateTypeAngle value) {
                this.yaw = value;
            }


            public DateTypeAngle getPitch() {
                return pitch;
            }


            public void setPitch(DateTypeAngle value) {
                this.pitch = value;
            }


            public DateTypeAngle getRoll() {
                return roll;
            }


            public void setRoll(DateTypeAngle value) {
                this.roll = value;
            }


            public String getRotationtype() {
                return rotationtype;
            }


            public void setRotationtype(String value) {
                this.rotationtype = value;
            }


        }

    }


    /** <p>Java class for anonymous complex type.
    **/
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"positionOrSpeedOrSpeedInc"})
    public static class Encoder {

        // Every entry must be one of the three subclasses. On marshal the tag (Position, Speed,
        // SpeedInc) is chosen from the item's class, so a plain DataTypeWithUnit matches none of
        // them.
        @XmlElements({@XmlElement(name = "Position", type = Encoder.Position.class),
                @XmlElement(name = "Speed", type = Encoder.Speed.class),
                @XmlElement(name = "SpeedInc", type = Encoder.SpeedInc.class)})
        protected List<DataTypeWithUnit> positionOrSpeedOrSpeedInc;


        public List<DataTypeWithUnit> getPositionOrSpeedOrSpeedInc() {
            // Never returns null; callers may add to the list directly.
            if (positionOrSpeedOrSpeedInc == null) {
                positionOrSpeedOrSpeedInc = new ArrayList<DataTypeWithUnit>();
            }
            return this.positionOrSpeedOrSpeedInc;
        }


        /** <p>Java class for anonymous complex type.
        **/
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Position
                extends DataTypeWithUnit {

            /**
             * positiveInteger maps to BigInteger, so any size fits. The schema asks for at least
             * 1, but the setter accepts zero, negatives and null.
             */
            @XmlAttribute(name = "id", required = true)
            @XmlSchemaType(name = "positiveInteger")
            protected BigInteger id;


            public BigInteger getId() {
                return id;
            }


            public void setId(BigInteger value) {
                this.id = value;
            }


        }


        /** <p>Java class for anonymous complex type.
        **/
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Speed
                extends DataTypeWithUnit {

            /**
             * positiveInteger as BigInteger; the setter does not enforce a value of at least 1.
             */
            @XmlAttribute(name = "id", required = true)
            @XmlSchemaType(name = "positiveInteger")
            protected BigInteger id;


            public BigInteger getId() {
                return id;
            }


            public void setId(BigInteger value) {
                this.id = value;
            }


        }


        /** <p>Java class for anonymous complex type.
        **/
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class SpeedInc
                extends DataTypeWithUnit {

            /**
             * BigInteger keeps large ids intact; the lower bound of 1 comes only from the schema.
             */
            @XmlAttribute(name = "id", required = true)
            @XmlSchemaType(name = "positiveInteger")
            protected BigInteger id;


            public BigInteger getId() {
                return id;
            }


            public void setId(BigInteger value) {
                this.id = value;
            }


        }

    }

    /** <p>Java class for anonymous complex type.
    **/
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"interleaved", "length", "xOrYOrZ"})
    public static class DataStream {

        // A primitive with no required flag: a missing Interleaved element leaves false, so absent
        // and explicit false cannot be told apart. On marshal it is always written.
        @XmlElement(name = "Interleaved")
        protected boolean interleaved;
        // Mandatory in the schema, but null after unmarshal if absent and no validation is
        // applied.
        @XmlElement(name = "Length", required = true)
        protected DataTypeWithUnit length;
        // Element refs keep each child wrapped in a JAXBElement whose name decides the tag
        // written. The list keeps document order, so an interleaved or repeated X, Y, Z sequence
        // comes back exactly as read.
        @XmlElementRefs({@XmlElementRef(name = "IntensityType", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "DeviceRefID", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "SourceIndex", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "Scatter", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "X", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "Z", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "RGB", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "Intensity", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "Flags", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "PulseNumber", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "Y", type = JAXBElement.class, required = false)})
        protected List<JAXBElement<?>> xOrYOrZ;


        public boolean isInterleaved() {
            return interleaved;
        }


        public void setInterleaved(boolean value) {
            this.interleaved = value;
        }


        public DataTypeWithUnit getLength() {
            return length;
        }


        public void setLength(DataTypeWithUnit value) {
            this.length = value;
        }


        /** Gets the value of the xOrYOrZ property.

            <p>This accessor method returns a reference to the live list,
        not a snapshot. Therefore any modification you make to the
        returned list will be present inside the JAXB object.
        This is why there is not a <CODE>set</CODE> method for the xOrYOrZ property.

        <p>
        For example, to add a new item, do as follows:
        <pre>
        getXOrYOrZ().add(newItem);
        </pre>
         */
        public List<JAXBElement<?>> getXOrYOrZ() {
            // Lazy creation; an absent group of children gives an empty, writable list, not null.
            if (xOrYOrZ == null) {
                xOrYOrZ = new ArrayList<JAXBElement<?>>();
            }
            return this.xOrYOrZ;
        }


        /** <p>Java class for anonymous complex type.
        **/
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class X extends DataTypeWithUnit {

            /**
             * anySimpleType is kept as raw text and is optional, so null means absent. Callers
             * parse it themselves; compared as text, "10" sorts before "9".
             */
            @XmlAttribute(name = "min")
            @XmlSchemaType(name = "anySimpleType")
            protected String min;
            @XmlAttribute(name = "max")
            @XmlSchemaType(name = "anySimpleType")
            protected String max;


            /** Gets the value of the min property.



                @return
                     possible object is
             * {@link String }
             *

             */
            public String getMin() {
                return min;
            }


            /** Sets the value of the min property.

                @param value
                     allowed object is
             * {@link String }
             *

             */
            public void setMin(String value) {
                this.min = value;
            }


            /** Gets the value of the max property.



                @return
                     possible object is
             * {@link String }
             *

             */
            public String getMax() {
                return max;
            }


            /** Sets the value of the max property.

                @param value
                     allowed object is
             * {@link String }
             *

             */
            public void setMax(String value) {
                this.max = value;
            }


        }


        /** <p>Java class for anonymous complex type.
        **/
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Y
                extends DataTypeWithUnit {

            /**
             * Optional bound kept as text; null when the attribute is missing.
             */
            @XmlAttribute(name = "min")
            @XmlSchemaType(name = "anySimpleType")
            protected String min;
            @XmlAttribute(name = "max")
            @XmlSchemaType(name = "anySimpleType")
            protected String max;


            /** Gets the value of the min property.



                @return
                     possible object is
             * {@link String }
             *

             */
            public String getMin() {
                return min;
            }


            /** Sets the value of the min property.

                @param value
                     allowed object is
             * {@link String }
             *

             */
            public void setMin(String value) {
                this.min = value;
            }


            /** Gets the value of the max property.



                @return
                     possible object is
             * {@link String }
             *

             */
            public String getMax() {
                return max;
            }


            /** Sets the value of the max property.

                @param value
                     allowed object is
             * {@link String }
             *

             */
            public void setMax(String value) {
                this.max = value;
            }


        }


        /** <p>Java class for anonymous complex type.
        **/
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Z extends DataTypeWithUnit {

            /**
             * Optional bound as unparsed text; null when absent.
             */
            @XmlAttribute(name = "min")
            @XmlSchemaType(name = "anySimpleType")
            protected String min;
            @XmlAttribute(name = "max")
            @XmlSchemaType(name = "anySimpleType")
            protected String max;


            /** Gets the value of the min property.



                @return
                     possible object is
             * {@link String }
             *

             */
            public String getMin() {
                return min;
            }


            /** Sets the value of the min property.

                @param value
                     allowed object is
             * {@link String }
             *

             */
            public void setMin(String value) {
                this.min = value;
            }


            /** Gets the value of the max property.



                @return
                     possible object is
             * {@link String }
             *

             */
            public String getMax() {
                return max;
            }


            /** Sets the value of the max property.

                @param value
                     allowed object is
             * {@link String }
             *

             */
            public void setMax(String value) {
                this.max = value;
            }


        }


        /** <p>Java class for anonymous complex type.
        **/
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Intensity
                extends DataTypeWithUnit {

            /**
             * Optional attribute with no fixed values; null when absent.
             */
            @XmlAttribute(name = "type")
            protected String type;
            /**
             * Unlike X, Y and Z, Intensity requires both bounds in the schema; they are still
             * Strings and may be null without validation.
             */
            @XmlAttribute(name = "min", required = true)
            @XmlSchemaType(name = "anySimpleType")
            protected String min;
            @XmlAttribute(name = "max", required = true)
            @XmlSchemaType(name = "anySimpleType")
            protected String max;


            /** Gets the value of the type property.



                @return
                     possible object is
             * {@link String }
             *

             */
            public String getType() {
                return type;
            }


            /** Sets the value of the type property.

                @param value
                     allowed object is
             * {@link String }
             *

             */
            public void setType(String value) {
                this.type = value;
            }


            /** Gets the value of the min property.



                @return
                     possible object is
             * {@link String }
             *

             */
            public String getMin() {
                return min;
            }


            /** Sets the value of the min property.

                @param value
                     allowed object is
             * {@link String }
             *

             */
            public void setMin(String value) {
                this.min = value;
            }


            /** Gets the value of the max property.



                @return
                     possible object is
             * {@link String }
             *

             */
            public String getMax() {
                return max;
            }


            /** Sets the value of the max property.

                @param value
                     allowed object is
             * {@link String }
             *

             */
            public void setMax(String value) {
                this.max = value;
            }


        }


        /** <p>Java class for anonymous complex type.
        **/
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"value"})
        public static class Scatter {

            // The element's text body binds to value, with min and max as attributes beside it.
            // propOrder lists only value, since there are no child elements.
            @XmlValue
            protected DataType value;

            // Required by the schema; stored as unparsed text.
            @XmlAttribute(name = "min", required = true)
            @XmlSchemaType(name = "anySimpleType")
            protected String min;
            @XmlAttribute(name = "max", required = true)
            @XmlSchemaType(name = "anySimpleType")
            protected String max;


            /** Gets the value of the value property.


                @return
                     possible object is
             * {@link DataType }
             *

             */
            public DataType getValue() {
                return value;
            }


            /** Sets the value of the value property.

                @param value
                     allowed object is
             * {@link DataType }
             *

             */
            public void setValue(DataType value) {
                this.value = value;
            }


            /** Gets the value of the min property.



                @return
                     possible object is
             * {@link String }
             *

             */
            public String getMin() {
                return min;
            }


            /** Sets the value of the min property.

                @param value
                     allowed object is
             * {@link String }
             *

             */
            public void setMin(String value) {
                this.min = value;
            }


            /** Gets the value of the max property.



                @return
                     possible object is
             * {@link String }
             *

             */
            public String getMax() {
                return max;
            }


            /** Sets the value of the max property.

                @param value
                     allowed object is
             * {@link String }
             *

             */
            public void setMax(String value) {
                this.max = value;
            }


        }

    }


    /** <p>Java class for anonymous complex type.
    **/
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"objectNumberOrTimestampOrScanFlags"})
    public static class Status {

        // Mixed list in document order: ObjectNumber is read as DataType, Timestamp as
        // DataTypeWithUnit and ScanFlags as the nested class. Callers use instanceof to tell them
        // apart.
        @XmlElements({@XmlElement(name = "ObjectNumber", type = DataType.class),
                @XmlElement(name = "Timestamp", type = DataTypeWithUnit.class),
                @XmlElement(name = "ScanFlags", type = Status.ScanFlags.class)})
        protected List<Object> objectNumberOrTimestampOrScanFlags;


        /** Gets the value of the objectNumberOrTimestampOrScanFlags property.

            <p>This accessor method returns a reference to the live list,
        not a snapshot. Therefore any modification you make to the
        returned list will be present inside the JAXB object.
        This is why there is not a <CODE>set</CODE> method for the objectNumberOrTimestampOrScanFlags property.

        <p>
        For example, to add a new item, do as follows:
        <pre>
        getObjectNumberOrTimestampOrScanFlags().add(newItem);
        </pre>

            <p>Objects of the following type(s) are allowed in the list
        {@link DataType }
         {@link DataTypeWithUnit }
         {@link Status.ScanFlags } */
        public List<Object> getObjectNumberOrTimestampOrScanFlags() {
            // Never returns null; the returned list is the stored one, so edits show up on the
            // next marshal.
            if (objectNumberOrTimestampOrScanFlags == null) {
                objectNumberOrTimestampOrScanFlags = new ArrayList<Object>();
            }
            return this.objectNumberOrTimestampOrScanFlags;
        }


        /** <p>Java class for anonymous complex type.
        **/
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"value"})
        public static class ScanFlags {

            // The text content of ScanFlags binds here; id is carried as an attribute on the same
            // element.
            @XmlValue
            protected DataType value;
            // Required attribute of anySimpleType, kept as a String, not a number.
            @XmlAttribute(name = "id", required = true)
            @XmlSchemaType(name = "anySimpleType")
            protected String id;


            /** Gets the value of the value property.


                @return
                     possible object is
             * {@link DataType }
             *

             */
            public DataType getValue() {
                return value;
            }


            /** Sets the value of the value property.

                @param value
                     allowed object is
             * {@link DataType }
             *

             */
            public void setValue(DataType value) {
                this.value = value;
            }


            /** Gets the value of the id property.



                @return
                     possible object is
             * {@link String }
             *

             */
            public String getId() {
                return id;
            }


            /** Sets the value of the id property.

                @param value
                     allowed object is
             * {@link String }
             *

             */
            public void setId(String value) {
                this.id = value;
            }


        }

    }


    /** <p>Java class for anonymous complex type.
    **/
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"length", "startAngleOrStopAngleOrTimestampStart"})
    public static class SectorInfoStream {

        // Schema-mandatory; may still be null after an unvalidated read.
        @XmlElement(name = "Length", required = true)
        protected DataTypeWithUnit length;
        // Children are JAXBElements keyed by name, in document order. StartTimeUTC is one of the
        // possible entries, so callers unwrap by name before casting the value.
        @XmlElementRefs({@XmlElementRef(name = "StopAngle", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "StartAngle", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "TimestampStop", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "TimestampStart", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "BeamCount", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "StartTimeUTC", type = JAXBElement.class, required = false)})
        protected List<JAXBElement<?>> startAngleOrStopAngleOrTimestampStart;


        public DataTypeWithUnit getLength() {
            return length;
        }


        public void setLength(DataTypeWithUnit value) {
            this.length = value;
        }


        /** Gets the value of the startAngleOrStopAngleOrTimestampStart property.

            <p>This accessor method returns a reference to the live list,
        not a snapshot. Therefore any modification you make to the
        returned list will be present inside the JAXB object.
        This is why there is not a <CODE>set</CODE> method for the startAngleOrStopAngleOrTimestampStart property.

        <p>
        For example, to add a new item, do as follows:
        <pre>
        getStartAngleOrStopAngleOrTimestampStart().add(newItem);
        </pre>
         */
        public List<JAXBElement<?>> getStartAngleOrStopAngleOrTimestampStart() {
            // Lazy creation; an empty list means no child besides Length was present.
            if (startAngleOrStopAngleOrTimestampStart == null) {
                startAngleOrStopAngleOrTimestampStart = new ArrayList<JAXBElement<?>>();
            }
            return this.startAngleOrStopAngleOrTimestampStart;
        }


        /** <p>Java class for anonymous complex type.
        **/
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {"dayOrMonthOrYear"})
        public static class StartTimeUTC {

            // All eight parts share the value type DataType, so the class cannot tell Day from
            // Month. Each entry is a JAXBElement whose name carries that, and readers must check
            // the element name, not the value type.
            @XmlElementRefs({@XmlElementRef(name = "Millisecond", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "Second", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "Hour", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "Month", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "Minute", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "Microsecond", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "Year", type = JAXBElement.class, required = false),
                    @XmlElementRef(name = "Day", type = JAXBElement.class, required = false)})
            protected List<JAXBElement<DataType>> dayOrMonthOrYear;


            /** Gets the value of the dayOrMonthOrYear property.

                <p>This accessor method returns a reference to the live list,
            not a snapshot. Therefore any modification you make to the
            returned list will be present inside the JAXB object.
            This is why there is not a <CODE>set</CODE> method for the dayOrMonthOrYear property.

            <p>
            For example, to add a new item, do as follows:
            <pre>
            getDayOrMonthOrYear().add(newItem);
            </pre>

                <p>Objects of the following type(s) are allowed in the list
            {@link JAXBElement }{@code <}{@link DataType }{@code >} */
            public List<JAXBElement<DataType>> getDayOrMonthOrYear() {
                // Never null; a StartTimeUTC with no parts yields an empty list.
                if (dayOrMonthOrYear == null) {
                    dayOrMonthOrYear = new ArrayList<JAXBElement<DataType>>();
                }
                return this.dayOrMonthOrYear;
            }


        }

    }


    /** <p>Java class for anonymous complex type.
    **/
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {"length", "id1OrId2OrId3"})
    public static class TriangulationStream {

        // Required by the schema; the field is still null when the element is missing and no
        // validation runs.
        @XmlElement(name = "Length", required = true)
        protected DataTypeWithUnit length;
        // Id1, Id2 and Id3 all hold DataType, so only the JAXBElement name tells them apart.
        // Entries added without the right name are written under that name, not by position.
        @XmlElementRefs({@XmlElementRef(name = "Id3", type = JAXBElement.class, required = false), @XmlElementRef(name = "Id2", type = JAXBElement.class, required = false),
                @XmlElementRef(name = "Id1", type = JAXBElement.class,
                        required = false)})
        protected List<JAXBElement<DataType>> id1OrId2OrId3;


        public DataTypeWithUnit getLength() {
            return length;
        }


        public void setLength(DataTypeWithUnit value) {
            this.length = value;
        }


        /** Gets the value of the id1OrId2OrId3 property.

            <p>This accessor method returns a reference to the live list,
        not a snapshot. Therefore any modification you make to the
        returned list will be present inside the JAXB object.
        This is why there is not a <CODE>set</CODE> method for the id1OrId2OrId3 property.

        <p>
        For example, to add a new item, do as follows:
        <pre>
        getId1OrId2OrId3().add(newItem);
        </pre>

            <p>Objects of the following type(s) are allowed in the list
        {@link JAXBElement }{@code <}{@link DataType }{@code >} */
        public List<JAXBElement<DataType>> getId1OrId2OrId3() {
            // Lazy creation; never returns null.
            if (id1OrId2OrId3 == null) {
                id1OrId2OrId3 = new ArrayList<JAXBElement<DataType>>();
            }
            return this.id1OrId2OrId3;
        }


    }

}
