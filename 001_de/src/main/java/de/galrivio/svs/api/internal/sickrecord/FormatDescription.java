/*
 * Binds a FormatDescription XML element to an object tree via JAXB field access. The root keeps
 * one ordered, mixed list, and each child element becomes an instance of the class that its name
 * maps to. The nested classes below model the child elements that hold further elements or
 * attributes. Several of them keep their children as JAXBElement entries, so the element name
 * stays beside the value even when many names share one value type. Each list getter creates its
 * list on the first call and returns the live list, and since no list has a setter, that returned
 * list is the only way to fill it.
 */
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name="", propOrder={"encoderOrDataStreamOrVersion"})
@XmlRootElement(name="FormatDescription")
public class FormatDescription
{
    // This is a repeated choice. On reading, each child element becomes the class listed for its
    // name and is appended in document order. On writing, the runtime class of each item picks its
    // element name. Each class appears once here, so the mapping works both ways without
    // ambiguity. Position means the nested FormatDescription.Position, not Encoder.Position. A
    // Version item is a bare DataType and a TimestampUTC item is a plain String, so callers must
    // test items with instanceof before casting.
    @XmlElements({@XmlElement(name="Encoder", type=Encoder.class), 
        @XmlElement(name="DataStream", type=DataStream.class), 
        @XmlElement(name="Version", type=DataType.class), 
        @XmlElement(name="MeasSetup", type=MeasSetup.class), 
        @XmlElement(name="DeviceInfo", type=DeviceInfo.class), 
        @XmlElement(name="Position", type=Position.class), 
        @XmlElement(name="TimestampUTC", type=String.class), 
        @XmlElement(name="DateTime", type=DateTime.class), 
        @XmlElement(name="Event", type=Event.class),
        @XmlElement(name="Status", type=Status.class)})
    protected List<Object> encoderOrDataStreamOrVersion;

    // The list is created lazily, so the result is never null, and a FormatDescription with no
    // children gives an empty list. The returned list is the field itself, so adding or removing
    // items changes what is later marshalled.
    public List<Object> getEncoderOrDataStreamOrVersion()
    {
      if (this.encoderOrDataStreamOrVersion == null) {
        this.encoderOrDataStreamOrVersion = new ArrayList<>();
      }
      return this.encoderOrDataStreamOrVersion;
    }

    // Describes one data stream as child elements plus attributes. The empty propOrder lets the
    // five child elements appear in any order.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name="", propOrder={})
    public static class DataStream
    {
        @XmlElement(name="Data", required=true)
        protected DataTypeWithUnit data;
        // Scale and Offset are not marked required, so either one may be null after reading. Code
        // that applies them to Data has to handle the missing case.
        @XmlElement(name="Scale")
        protected DataTypeWithUnit scale;
        @XmlElement(name="Offset")
        protected DataTypeWithUnit offset;
        // The two angle elements use DateTypeAngle, not the DataTypeWithUnit of the first three,
        // so they cannot be handled by the same code path.
        @XmlElement(name="StartAngle", required=true)
        protected DateTypeAngle startAngle;
        @XmlElement(name="AngularResolution", required=true)
        protected DateTypeAngle angularResolution;
        // All four attributes stay raw strings. With anySimpleType, JAXB neither parses nor
        // range-checks them, so callers must convert datalength, sectornumber and pulsenumber
        // themselves. The optional sectornumber and pulsenumber are null when absent.
        @XmlAttribute(name="type", required=true)
        protected String type;
        @XmlAttribute(name="datalength", required=true)
        @XmlSchemaType(name="anySimpleType")
        protected String datalength;
        @XmlAttribute(name="sectornumber")
        @XmlSchemaType(name="anySimpleType")
        protected String sectornumber;
        @XmlAttribute(name="pulsenumber")
        @XmlSchemaType(name="anySimpleType")
        protected String pulsenumber;

        public DataTypeWithUnit getData()
        {
          return this.data;
        }

        public void setData(DataTypeWithUnit value)
        {
          this.data = value;
        }

        public DataTypeWithUnit getScale()
        {
          return this.scale;
        }

        public void setScale(DataTypeWithUnit value)
        {
          this.scale = value;
        }

        public DataTypeWithUnit getOffset()
        {
          return this.offset;
        }

        public void setOffset(DataTypeWithUnit value)
        {
          this.offset = value;
        }

        public DateTypeAngle getStartAngle()
        {
          return this.startAngle;
        }

        public void setStartAngle(DateTypeAngle value)
        {
          this.startAngle = value;
        }

        public DateTypeAngle getAngularResolution()
        {
          return this.angularResolution;
        }

        public void setAngularResolution(DateTypeAngle value)
        {
          this.angularResolution = value;
        }

        public String getType()
        {
          return this.type;
        }

        public void setType(String value)
        {
          this.type = value;
        }

        public String getDatalength()
        {
          return this.datalength;
        }

        public void setDatalength(String value)
        {
          this.datalength = value;
        }

        public String getSectornumber()
        {
          return this.sectornumber;
        }

        public void setSectornumber(String value)
        {
          this.sectornumber = value;
        }

        public String getPulsenumber()
        {
          return this.pulsenumber;
        }

        public void setPulsenumber(String value)
        {
          this.pulsenumber = value;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name="", propOrder={"dayOrMonthOrYear"})
    public static class DateTime
    {
        // All eight date and time parts share the value type DataType, so only
        // JAXBElement.getName() tells a Year entry from a Minute entry. Entries keep document
        // order, and any part may be missing, so callers should look entries up by name rather
        // than by index. To add a part, callers must wrap the value in a JAXBElement with the
        // right name.
        @XmlElementRefs({@XmlElementRef(name="Year", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="Millisecond", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="Month", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="Hour", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="Microsecond", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="Second", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="Day", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="Minute", type=JAXBElement.class, required=false)})
        protected List<JAXBElement<DataType>> dayOrMonthOrYear;

        public List<JAXBElement<DataType>> getDayOrMonthOrYear()
        {
          if (this.dayOrMonthOrYear == null) {
            this.dayOrMonthOrYear = new ArrayList<>();
          }
          return this.dayOrMonthOrYear;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name="", propOrder={"serialNumberOrDeviceNameOrComment"})
    public static class DeviceInfo
    {
        // The four device fields also share DataType, so each entry is identified by its
        // JAXBElement name. An entry for a name that never appeared is simply absent, not null.
        @XmlElementRefs({@XmlElementRef(name="SerialNumber", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="Comment", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="DeviceName", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="DeviceId", type=JAXBElement.class, required=false)})
        protected List<JAXBElement<DataType>> serialNumberOrDeviceNameOrComment;

        public List<JAXBElement<DataType>> getSerialNumberOrDeviceNameOrComment()
        {
          if (this.serialNumberOrDeviceNameOrComment == null) {
            this.serialNumberOrDeviceNameOrComment = new ArrayList<>();
          }
          return this.serialNumberOrDeviceNameOrComment;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name="", propOrder={"positionOrSpeedOrSpeedInc"})
    public static class Encoder
    {
        // Position, Speed and SpeedInc all extend DataTypeWithUnit, so the list is typed to that
        // common base. On writing, the subclass of each item decides its element name. A plain
        // DataTypeWithUnit put into this list matches none of the three mappings.
        @XmlElements({@XmlElement(name="Position", type=Encoder.Position.class), 
            @XmlElement(name="Speed", type=Encoder.Speed.class), 
            @XmlElement(name="SpeedInc", type=Encoder.SpeedInc.class)})
        protected List<DataTypeWithUnit> positionOrSpeedOrSpeedInc;

        // The returned list is the same lazily created, live list as in the other getters, so it
        // may hold any mix and count of the three subclasses.
        public List<DataTypeWithUnit> getPositionOrSpeedOrSpeedInc()
        {
          if (this.positionOrSpeedOrSpeedInc == null) {
            this.positionOrSpeedOrSpeedInc = new ArrayList<>();
          }
          return this.positionOrSpeedOrSpeedInc;
        }

        // Adds a required id attribute to the inherited DataTypeWithUnit content. The
        // positiveInteger schema type is held in a BigInteger, so the id has no size limit. Zero
        // or negative values are only rejected when a schema is set for validation.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name="")
        public static class Position extends DataTypeWithUnit
        {
            @XmlAttribute(name="id", required=true)
            @XmlSchemaType(name="positiveInteger")
            protected BigInteger id;

            public BigInteger getId()
            {
              return this.id;
            }

            public void setId(BigInteger value)
            {
              this.id = value;
            }
        }

        // Same shape as Encoder.Position. Only the class differs, and it alone decides that an
        // item is written as Speed.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name="")
        public static class Speed extends DataTypeWithUnit
        {
            @XmlAttribute(name="id", required=true)
            @XmlSchemaType(name="positiveInteger")
            protected BigInteger id;

            public BigInteger getId()
            {
              return this.id;
            }

            public void setId(BigInteger value)
            {
              this.id = value;
            }
        }

        // Same shape again. Using this class instead of Speed is the only thing that makes an item
        // come out as SpeedInc.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name="")
        public static class SpeedInc extends DataTypeWithUnit
        {
            @XmlAttribute(name="id", required=true)
            @XmlSchemaType(name="positiveInteger")
            protected BigInteger id;

            public BigInteger getId()
            {
              return this.id;
            }

            public void setId(BigInteger value)
            {
              this.id = value;
            }
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name="", propOrder={"eventTypeOrEncoderPosOrSystemCount"})
    public static class Event
    {
        // These four elements hold values of different types, hence JAXBElement<?>. Callers should
        // read getName() to find which element an entry is, then cast getValue() to match.
        @XmlElementRefs({@XmlElementRef(name="EventType", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="SystemCount", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="Angle", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="EncoderPos", type=JAXBElement.class, required=false)})
        protected List<JAXBElement<? >> eventTypeOrEncoderPosOrSystemCount;

        // This is live like the other lazy getters. An Event with no children yields an empty
        // list.
        public List<JAXBElement<? >> getEventTypeOrEncoderPosOrSystemCount()
        {
          if (this.eventTypeOrEncoderPosOrSystemCount == null) {
            this.eventTypeOrEncoderPosOrSystemCount = new ArrayList<>();
          }
          return this.eventTypeOrEncoderPosOrSystemCount;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name="", propOrder={"scanFrequencyOrMeasFrequency"})
    public static class MeasSetup
    {
        // ScanFrequency and MeasFrequency share DataTypeWithUnit, so only the JAXBElement name
        // tells them apart. The list does not limit how often either one appears.
        @XmlElementRefs({@XmlElementRef(name="MeasFrequency", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="ScanFrequency", type=JAXBElement.class, required=false)})
        protected List<JAXBElement<DataTypeWithUnit>> scanFrequencyOrMeasFrequency;

        public List<JAXBElement<DataTypeWithUnit>> getScanFrequencyOrMeasFrequency()
        {
          if (this.scanFrequencyOrMeasFrequency == null) {
            this.scanFrequencyOrMeasFrequency = new ArrayList<>();
          }
          return this.scanFrequencyOrMeasFrequency;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name="", propOrder={"positionXOrPositionYOrPositionZ"})
    public static class Position
    {
        // The coordinates, rotations and RotationMode have mixed value types and are each
        // optional. A reader should match entries by name, because an entry's index depends on
        // which elements the document contained.
        @XmlElementRefs({@XmlElementRef(name="RotationY", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="RotationX", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="PositionX", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="PositionY", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="RotationMode", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="PositionZ", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="RotationZ", type=JAXBElement.class, required=false)})
        protected List<JAXBElement<? >> positionXOrPositionYOrPositionZ;

        // This returns the live list. An empty list means none of the seven elements was present.
        public List<JAXBElement<? >> getPositionXOrPositionYOrPositionZ()
        {
          if (this.positionXOrPositionYOrPositionZ == null) {
            this.positionXOrPositionYOrPositionZ = new ArrayList<>();
          }
          return this.positionXOrPositionYOrPositionZ;
        }
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name="", propOrder={"scanCounterOrSyscountScanOrDigitalInputs"})
    public static class Status
    {
        // Fifteen optional status elements share one list in document order, and each is
        // identified by its JAXBElement name. The value types differ between names, so getValue()
        // must be cast according to the name.
        @XmlElementRefs({@XmlElementRef(name="TelegramCounter", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="ScanCounter", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="ErrorsInScan", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="SyscountTransmission", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="SyscountProcessed", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="SyscountReceive", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="DigitalOutputs", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="FacetteNumber", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="AnalogOutput", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="DeviceState", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="CanUpdateCount", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="CanTime", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="ExternalSyscount", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="DigitalInputs", type=JAXBElement.class, required=false), 
            @XmlElementRef(name="SyscountScan", type=JAXBElement.class, required=false)})
        protected List<JAXBElement<? >> scanCounterOrSyscountScanOrDigitalInputs;

        // This is the same lazy, live list pattern. Adding an entry needs a JAXBElement carrying
        // one of the fifteen names above.
        public List<JAXBElement<? >> getScanCounterOrSyscountScanOrDigitalInputs()
        {
          if (this.scanCounterOrSyscountScanOrDigitalInputs == null) {
            this.scanCounterOrSyscountScanOrDigitalInputs = new ArrayList<>();
          }
          return this.scanCounterOrSyscountScanOrDigitalInputs;
        }

        // Binds an element whose text content becomes value through @XmlValue, with an id
        // attribute beside it. The id stays a raw string. It is marked required but is null if
        // absent and no schema validation is on.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name="", propOrder={"value"})
        public static class AnalogOutput
        {
            @XmlValue
            protected DataType value;
            @XmlAttribute(name="id", required=true)
            @XmlSchemaType(name="anySimpleType")
            protected String id;

            public DataType getValue()
            {
              return this.value;
            }

            public void setValue(DataType value)
            {
              this.value = value;
            }

            public String getId()
            {
              return this.id;
            }

            public void setId(String value)
            {
              this.id = value;
            }
        }

        // Same value-plus-id shape as AnalogOutput, with the same handling of the id attribute.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name="", propOrder={"value"})
        public static class DigitalInputs
        {
            @XmlValue
            protected DataType value;
            @XmlAttribute(name="id", required=true)
            @XmlSchemaType(name="anySimpleType")
            protected String id;

            public DataType getValue()
            {
              return this.value;
            }

            public void setValue(DataType value)
            {
              this.value = value;
            }

            public String getId()
            {
              return this.id;
            }

            public void setId(String value)
            {
              this.id = value;
            }
        }

        // Same value-plus-id shape as AnalogOutput and DigitalInputs. The three classes share no
        // base type, so code for one does not accept the others.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name="", propOrder={"value"})
        public static class DigitalOutputs
        {
            @XmlValue
            protected DataType value;
            @XmlAttribute(name="id", required=true)
            @XmlSchemaType(name="anySimpleType")
            protected String id;

            public DataType getValue()
            {
              return this.value;
            }

            public void setValue(DataType value)
            {
              this.value = value;
            }

            public String getId()
            {
              return this.id;
            }

            public void setId(String value)
            {
              this.id = value;
            }
        }
    }
}
