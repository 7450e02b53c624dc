/*
 * Maps a FormatDescription XML element onto Java objects through JAXB field binding, so an
 * unmarshaller fills these classes from a document and a marshaller writes them back. The root
 * holds one mixed list whose entries are instances of the nested classes, or String for
 * TimestampUTC, chosen by element name. Six nested classes in turn hold lists of JAXBElement
 * wrappers whose names tell which child each value came from. Nothing here validates or converts
 * values; lists are created lazily and handed out live.
 */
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

/**
 * FIELD access makes JAXB read and write the protected fields directly, bypassing getters and
 * setters, so logic added to an accessor does not run during unmarshalling or marshalling; the
 * empty type name makes this an anonymous type owned by the root element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "encoderOrDataStreamOrVersion"
})
@XmlRootElement(name = "FormatDescription")
public class FormatDescription {

    // Each child element is unmarshalled into the class listed for its name and appended in
    // document order, so the list can mix types and repeat names, and callers tell entries apart
    // with instanceof. For example, an Encoder followed by two Status elements yields three
    // entries: one Encoder, then two Status objects. The unqualified Position here is
    // FormatDescription.Position, not Encoder.Position. Version entries arrive as DataType and
    // TimestampUTC entries as plain String. When marshalling, the runtime class of each entry
    // selects the element name written.
    @XmlElements({
        @XmlElement(name = "Encoder", type = Encoder.class),
        @XmlElement(name = "DataStream", type = DataStream.class),
        @XmlElement(name = "Version", type = DataType.class),
        @XmlElement(name = "MeasSetup", type = MeasSetup.class),
        @XmlElement(name = "DeviceInfo", type = DeviceInfo.class),
        @XmlElement(name = "Position", type = Position.class),
        @XmlElement(name = "TimestampUTC", type = String.class),
        @XmlElement(name = "DateTime", type = DateTime.class),
        @XmlElement(name = "Event", type = Event.class),
        @XmlElement(name = "Status", type = Status.class)
    })
    protected List<Object> encoderOrDataStreamOrVersion;

    // Returns the live list, creating an empty one on first call while the field is still null, so
    // the result is never null even for a document with no children. There is no setter: callers
    // add, remove or clear entries through the returned list, and those changes are what a
    // marshaller later writes.
    public List<Object> getEncoderOrDataStreamOrVersion() {
        if (encoderOrDataStreamOrVersion == null) {
            encoderOrDataStreamOrVersion = new ArrayList<Object>();
        }
        return this.encoderOrDataStreamOrVersion;
    }

    // The empty propOrder leaves the order of the five child elements unfixed, while the four
    // attributes carry the raw header values of the stream.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class DataStream {

        // required=true shapes the generated schema and validation only; unless a schema is set on
        // the unmarshaller, a missing Data, StartAngle or AngularResolution simply leaves the
        // field null, so readers should null-check. Scale and Offset are optional and are null
        // whenever absent.
        @XmlElement(name = "Data", required = true)
        protected DataTypeWithUnit data;
        @XmlElement(name = "Scale")
        protected DataTypeWithUnit scale;
        @XmlElement(name = "Offset")
        protected DataTypeWithUnit offset;
        @XmlElement(name = "StartAngle", required = true)
        protected DataTypeWithUnit startAngle;
        @XmlElement(name = "AngularResolution", required = true)
        protected DataTypeWithUnit angularResolution;
        @XmlAttribute(name = "type", required = true)
        protected String type;
        // anySimpleType keeps datalength, sectornumber and pulsenumber as the raw attribute text,
        // so any numeric use needs explicit parsing by the caller, e.g. Integer.parseInt, which
        // throws NumberFormatException on non-numeric text.
        @XmlAttribute(name = "datalength", required = true)
        @XmlSchemaType(name = "anySimpleType")
        protected String datalength;
        @XmlAttribute(name = "sectornumber")
        @XmlSchemaType(name = "anySimpleType")
        protected String sectornumber;
        @XmlAttribute(name = "pulsenumber")
        @XmlSchemaType(name = "anySimpleType")
        protected String pulsenumber;

        // Plain accessors with no checks; passing null to a setter makes the marshaller omit that
        // element or attribute on output.
        public DataTypeWithUnit getData() {
            return data;
        }

        public void setData(final DataTypeWithUnit value) {
            this.data = value;
        }

        public DataTypeWithUnit getScale() {
            return scale;
        }

        public void setScale(final DataTypeWithUnit value) {
            this.scale = value;
        }

        public DataTypeWithUnit getOffset() {
            return offset;
        }

        public void setOffset(final DataTypeWithUnit value) {
            this.offset = value;
        }

        public DataTypeWithUnit getStartAngle() {
            return startAngle;
        }

        public void setStartAngle(final DataTypeWithUnit value) {
            this.startAngle = value;
        }

        public DataTypeWithUnit getAngularResolution() {
            return angularResolution;
        }

        public void setAngularResolution(final DataTypeWithUnit value) {
            this.angularResolution = value;
        }

        public String getType() {
            return type;
        }

        public void setType(final String value) {
            this.type = value;
        }

        public String getDatalength() {
            return datalength;
        }

        public void setDatalength(final String value) {
            this.datalength = value;
        }

        public String getSectornumber() {
            return sectornumber;
        }

        public void setSectornumber(final String value) {
            this.sectornumber = value;
        }

        public String getPulsenumber() {
            return pulsenumber;
        }

        public void setPulsenumber(final String value) {
            this.pulsenumber = value;
        }

    }

    // Holds date and time parts as separate child elements, each wrapping a DataType, rather than
    // as a single parsed timestamp.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "dayOrMonthOrYear"
    })
    public static class DateTime {

        // The order of the references here does not constrain the document: entries keep the order
        // they were read in, and any part may be absent or repeated. Find a part by name, e.g. the
        // entry whose getName().getLocalPart() equals "Year", rather than by list position.
        @XmlElementRefs({
            @XmlElementRef(name = "Microsecond", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "Year", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "Hour", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "Day", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "Second", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "Minute", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "Month", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "Millisecond", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<DataType>> dayOrMonthOrYear;

        // Same lazy, live-list contract as the root getter: never null, and edits go straight into
        // the object.
        public List<JAXBElement<DataType>> getDayOrMonthOrYear() {
            if (dayOrMonthOrYear == null) {
                dayOrMonthOrYear = new ArrayList<JAXBElement<DataType>>();
            }
            return dayOrMonthOrYear;
        }

    }

    // Groups device identification values, each as a JAXBElement wrapping DataType whose element
    // name says which of the four it is.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "serialNumberOrDeviceNameOrComment"
    })
    public static class DeviceInfo {

        // As with DateTime, any of the four names may be missing or repeated, so look entries up
        // by element name.
        @XmlElementRefs({
            @XmlElementRef(name = "DeviceName", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "Comment", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "DeviceId", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "SerialNumber", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<DataType>> serialNumberOrDeviceNameOrComment;

        public List<JAXBElement<DataType>> getSerialNumberOrDeviceNameOrComment() {
            if (serialNumberOrDeviceNameOrComment == null) {
                serialNumberOrDeviceNameOrComment = new ArrayList<JAXBElement<DataType>>();
            }
            return serialNumberOrDeviceNameOrComment;
        }

    }

    // Collects encoder readings in one list typed by the shared superclass DataTypeWithUnit, with
    // the element name carried by the subclass.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "positionOrSpeedOrSpeedInc"
    })
    public static class Encoder {

        // Encoder.Position here is the nested subclass below, a different type from the
        // FormatDescription.Position used for the root's Position element. On unmarshalling, the
        // element name picks the subclass; on marshalling, the runtime subclass picks the element
        // name, so an entry added as a bare DataTypeWithUnit matches none of the three.
        @XmlElements({
            @XmlElement(name = "Position", type = Encoder.Position.class),
            @XmlElement(name = "Speed", type = Encoder.Speed.class),
            @XmlElement(name = "SpeedInc", type = Encoder.SpeedInc.class)
        })
        protected List<DataTypeWithUnit> positionOrSpeedOrSpeedInc;

        // Lazily created live list; callers use instanceof on entries to tell Position, Speed and
        // SpeedInc apart.
        public List<DataTypeWithUnit> getPositionOrSpeedOrSpeedInc() {
            if (positionOrSpeedOrSpeedInc == null) {
                positionOrSpeedOrSpeedInc = new ArrayList<DataTypeWithUnit>();
            }
            return this.positionOrSpeedOrSpeedInc;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Position
                extends DataTypeWithUnit {

            /**
             * BigInteger holds any size of integer without overflow. The positiveInteger schema
             * type is not enforced without schema validation, so id may still arrive as zero,
             * negative or null.
             */
            @XmlAttribute(name = "id", required = true)
            @XmlSchemaType(name = "positiveInteger")
            protected BigInteger id;

            public BigInteger getId() {
                return id;
            }

            public void setId(final BigInteger value) {
                this.id = value;
            }

        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Speed
                extends DataTypeWithUnit {

            /**
             * Same id contract as Encoder.Position: unbounded BigInteger, positivity unchecked
             * here.
             */
            @XmlAttribute(name = "id", required = true)
            @XmlSchemaType(name = "positiveInteger")
            protected BigInteger id;

            public BigInteger getId() {
                return id;
            }

            public void setId(final BigInteger value) {
                this.id = value;
            }

        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class SpeedInc
                extends DataTypeWithUnit {

            /**
             * Same id contract again; the three subclasses share no common id field, so code
             * reading ids must handle each type.
             */
            @XmlAttribute(name = "id", required = true)
            @XmlSchemaType(name = "positiveInteger")
            protected BigInteger id;

            public BigInteger getId() {
                return id;
            }

            public void setId(final BigInteger value) {
                this.id = value;
            }

        }

    }

    // The wildcard element type lets the four children carry different value types, so readers
    // check both the element name and the class of getValue() before casting.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "eventTypeOrEncoderPosOrSystemCount"
    })
    public static class Event {

        @XmlElementRefs({
            @XmlElementRef(name = "Angle", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "SystemCount", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "EncoderPos", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "EventType", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<?>> eventTypeOrEncoderPosOrSystemCount;

        public List<JAXBElement<?>> getEventTypeOrEncoderPosOrSystemCount() {
            if (eventTypeOrEncoderPosOrSystemCount == null) {
                eventTypeOrEncoderPosOrSystemCount = new ArrayList<JAXBElement<?>>();
            }
            return eventTypeOrEncoderPosOrSystemCount;
        }

    }

    // Both children wrap DataTypeWithUnit, so values can be read without casting once the element
    // name is checked.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "scanFrequencyOrMeasFrequency"
    })
    public static class MeasSetup {

        // Either frequency may be absent or appear more than once; match entries by element name.
        @XmlElementRefs({
            @XmlElementRef(name = "MeasFrequency", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "ScanFrequency", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<DataTypeWithUnit>> scanFrequencyOrMeasFrequency;

        public List<JAXBElement<DataTypeWithUnit>> getScanFrequencyOrMeasFrequency() {
            if (scanFrequencyOrMeasFrequency == null) {
                scanFrequencyOrMeasFrequency = new ArrayList<JAXBElement<DataTypeWithUnit>>();
            }
            return scanFrequencyOrMeasFrequency;
        }

    }

    // Holds coordinates and rotations as up to seven named children whose value types may differ,
    // hence the wildcard element type.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "positionXOrPositionYOrPositionZ"
    })
    public static class Position {

        // Entries keep document order, not the order listed here, and a missing coordinate is
        // simply absent from the list rather than present with a default.
        @XmlElementRefs({
            @XmlElementRef(name = "RotationMode", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "RotationY", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "RotationZ", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "PositionZ", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "PositionY", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "PositionX", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "RotationX", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<?>> positionXOrPositionYOrPositionZ;

        public List<JAXBElement<?>> getPositionXOrPositionYOrPositionZ() {
            if (positionXOrPositionYOrPositionZ == null) {
                positionXOrPositionYOrPositionZ = new ArrayList<JAXBElement<?>>();
            }
            return positionXOrPositionYOrPositionZ;
        }

    }

    // Collects status counters and I/O values as named JAXBElement entries; the nested
    // AnalogOutput, DigitalInputs and DigitalOutputs classes each pair a DataType text value with
    // a required id attribute.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "scanCounterOrSyscountScanOrDigitalInputs"
    })
    public static class Status {

        // Fifteen possible children, each optional and repeatable; with wildcard value types,
        // callers match on element name and check the value class before casting.
        @XmlElementRefs({
            @XmlElementRef(name = "ScanCounter", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "CanUpdateCount", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "DigitalInputs", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "DigitalOutputs", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "SyscountProcessed", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "AnalogOutput", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "DeviceState", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "TelegramCounter", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "SyscountReceive", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "SyscountTransmission", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "FacetteNumber", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "ErrorsInScan", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "SyscountScan", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "CanTime", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "ExternalSyscount", type = JAXBElement.class, required = false)
        })
        protected List<JAXBElement<?>> scanCounterOrSyscountScanOrDigitalInputs;

        // Lazily created live list with the same never-null, edit-in-place contract as the other
        // list getters in this file.
        public List<JAXBElement<?>> getScanCounterOrSyscountScanOrDigitalInputs() {
            if (scanCounterOrSyscountScanOrDigitalInputs == null) {
                scanCounterOrSyscountScanOrDigitalInputs = new ArrayList<JAXBElement<?>>();
            }
            return scanCounterOrSyscountScanOrDigitalInputs;
        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class AnalogOutput {

            // @XmlValue maps the element's text content to this field, with id read from the
            // attribute alongside, so the class can have no child elements of its own.
            @XmlValue
            protected DataType value;
            // Kept as raw attribute text via anySimpleType; required is not enforced without
            // schema validation, so id may be null.
            @XmlAttribute(name = "id", required = true)
            @XmlSchemaType(name = "anySimpleType")
            protected String id;

            public DataType getValue() {
                return value;
            }

            public void setValue(final DataType value) {
                this.value = value;
            }

            public String getId() {
                return id;
            }

            public void setId(final String value) {
                this.id = value;
            }

        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class DigitalInputs {

            // Same text-plus-id shape as AnalogOutput; the classes share no supertype here, so
            // code handling them must treat each type separately.
            @XmlValue
            protected DataType value;
            @XmlAttribute(name = "id", required = true)
            @XmlSchemaType(name = "anySimpleType")
            protected String id;

            public DataType getValue() {
                return value;
            }

            public void setValue(final DataType value) {
                this.value = value;
            }

            public String getId() {
                return id;
            }

            public void setId(final String value) {
                this.id = value;
            }

        }

        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class DigitalOutputs {

            // Same shape again: text content in value, identifier in the id attribute, with no
            // parsing or checks applied.
            @XmlValue
            protected DataType value;
            @XmlAttribute(name = "id", required = true)
            @XmlSchemaType(name = "anySimpleType")
            protected String id;

            public DataType getValue() {
                return value;
            }

            public void setValue(final DataType value) {
                this.value = value;
            }

            public String getId() {
                return id;
            }

            public void setId(final String value) {
                this.id = value;
            }

        }

    }

}
