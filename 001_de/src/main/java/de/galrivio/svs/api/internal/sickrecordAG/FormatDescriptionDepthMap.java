/*
 * Maps the FormatDescriptionDepthMap XML element onto Java objects through JAXB field binding, so
 * a marshaller or unmarshaller reads and writes the fields directly and the getters and setters
 * serve only Java callers. The root keeps its children in one ordered list whose entries are
 * strings, DataType values, DataStream or DeviceInfo objects, each kind chosen by element name. A
 * DataStream holds the image size, optional camera parameter blocks, per-frame DataType fields and
 * a second ordered list of channel descriptions. List fields have no setters; they are created on
 * first get and filled through the returned list.
 */
package de.galrivio.svs.api.internal.sickrecordAG;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Root element with a single list in propOrder, so every child element, whatever its kind, is read
 * and written in document order through that one field.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "timestampUTCOrVersionOrDataStream"
})
@XmlRootElement(name = "FormatDescriptionDepthMap")
public class FormatDescriptionDepthMap {

    // On unmarshalling the element name picks the Java type, e.g. a Version child becomes a
    // DataType entry and a TimestampUTC child a String; on marshalling the runtime class picks the
    // element name, so an entry whose class is not listed here has no element to be written as.
    @XmlElements({
        @XmlElement(name = "TimestampUTC", type = String.class),
        @XmlElement(name = "Version", type = DataType.class),
        @XmlElement(name = "DataStream", type = FormatDescriptionDepthMap.DataStream.class),
        @XmlElement(name = "DeviceInfo", type = FormatDescriptionDepthMap.DeviceInfo.class)
    })
    protected List<Object> timestampUTCOrVersionOrDataStream;

    // Returns the live list rather than a copy, so callers never see null and add or remove
    // entries in place; the list itself does not limit how often each kind of entry appears.
    public List<Object> getTimestampUTCOrVersionOrDataStream() {
        // Still null when nothing has been read or added yet, so an element with no children
        // yields an empty list here.
        if (timestampUTCOrVersionOrDataStream == null) {
            timestampUTCOrVersionOrDataStream = new ArrayList<Object>();
        }
        return this.timestampUTCOrVersionOrDataStream;
    }

    // One data stream description; on marshalling its elements are emitted in the propOrder
    // sequence, ending with the channel list.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "interleaved",
        "width",
        "height",
        "cameraToWorldTransform",
        "cameraMatrix",
        "cameraDistortionParams",
        "focalToRayCross",
        "frameNumber",
        "quality",
        "status",
        "zOrDistanceOrIntensity"
    })
    public static class DataStream {

        // Primitive, so a missing Interleaved element reads as false and cannot be told apart from
        // an explicit false.
        @XmlElement(name = "Interleaved")
        protected boolean interleaved;
        // The required flag and positiveInteger type only shape a generated schema; without a
        // schema set on the unmarshaller, a missing Width leaves null and a zero or negative value
        // is stored as it is. Height behaves the same way.
        @XmlElement(name = "Width", required = true)
        @XmlSchemaType(name = "positiveInteger")
        protected BigInteger width;
        @XmlElement(name = "Height", required = true)
        @XmlSchemaType(name = "positiveInteger")
        protected BigInteger height;
        // The three camera blocks are optional and stay null when their elements are absent.
        @XmlElement(name = "CameraToWorldTransform")
        protected FormatDescriptionDepthMap.DataStream.CameraToWorldTransform cameraToWorldTransform;
        @XmlElement(name = "CameraMatrix")
        protected FormatDescriptionDepthMap.DataStream.CameraMatrix cameraMatrix;
        @XmlElement(name = "CameraDistortionParams")
        protected FormatDescriptionDepthMap.DataStream.CameraDistortionParams cameraDistortionParams;
        // Wrapper Float, unlike the primitive float fields of the nested blocks, so an absent
        // element gives null rather than 0.
        @XmlElement(name = "FocalToRayCross")
        protected Float focalToRayCross;
        // Frame number, quality and status are each bound as a DataType object and stay null when
        // their element is absent.
        @XmlElement(name = "FrameNumber")
        @XmlSchemaType(name = "string")
        protected DataType frameNumber;
        @XmlElement(name = "Quality")
        @XmlSchemaType(name = "string")
        protected DataType quality;
        @XmlElement(name = "Status")
        @XmlSchemaType(name = "string")
        protected DataType status;
        // Z, Distance, Intensity and Confidence each map to their nested class and Flags to
        // DataType, so an entry's class tells which channel element it came from; entries keep
        // document order, so channel order is preserved.
        @XmlElements({
            @XmlElement(name = "Z", type = FormatDescriptionDepthMap.DataStream.Z.class),
            @XmlElement(name = "Distance", type = FormatDescriptionDepthMap.DataStream.Distance.class),
            @XmlElement(name = "Intensity", type = FormatDescriptionDepthMap.DataStream.Intensity.class),
            @XmlElement(name = "Confidence", type = FormatDescriptionDepthMap.DataStream.Confidence.class),
            @XmlElement(name = "Flags", type = DataType.class)
        })
        protected List<Object> zOrDistanceOrIntensity;

        public boolean isInterleaved() {
            return interleaved;
        }

        public void setInterleaved(boolean value) {
            this.interleaved = value;
        }

        public BigInteger getWidth() {
            return width;
        }

        public void setWidth(BigInteger value) {
            this.width = value;
        }

        public BigInteger getHeight() {
            return height;
        }

        public void setHeight(BigInteger value) {
            this.height = value;
        }

        public FormatDescriptionDepthMap.DataStream.CameraToWorldTransform getCameraToWorldTransform() {
            return cameraToWorldTransform;
        }

        public void setCameraToWorldTransform(FormatDescriptionDepthMap.DataStream.CameraToWorldTransform value) {
            this.cameraToWorldTransform = value;
        }

        public FormatDescriptionDepthMap.DataStream.CameraMatrix getCameraMatrix() {
            return cameraMatrix;
        }

        public void setCameraMatrix(FormatDescriptionDepthMap.DataStream.CameraMatrix value) {
            this.cameraMatrix = value;
        }

        public FormatDescriptionDepthMap.DataStream.CameraDistortionParams getCameraDistortionParams() {
            return cameraDistortionParams;
        }

        public void setCameraDistortionParams(FormatDescriptionDepthMap.DataStream.CameraDistortionParams value) {
            this.cameraDistortionParams = value;
        }

        public Float getFocalToRayCross() {
            return focalToRayCross;
        }

        public void setFocalToRayCross(Float value) {
            this.focalToRayCross = value;
        }

        public DataType getFrameNumber() {
            return frameNumber;
        }

        public void setFrameNumber(DataType value) {
            this.frameNumber = value;
        }

        public DataType getQuality() {
            return quality;
        }

        public void setQuality(DataType value) {
            this.quality = value;
        }

        public DataType getStatus() {
            return status;
        }

        public void setStatus(DataType value) {
            this.status = value;
        }

        // Same lazy creation as the root list: never returns null, and changes go through the
        // returned list because there is no setter.
        public List<Object> getZOrDistanceOrIntensity() {
            if (zOrDistanceOrIntensity == null) {
                zOrDistanceOrIntensity = new ArrayList<Object>();
            }
            return this.zOrDistanceOrIntensity;
        }

        // Five float elements written in the order K1, K2, P1, P2, K3; each field is primitive, so
        // a missing element reads as 0.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "k1",
            "k2",
            "p1",
            "p2",
            "k3"
        })
        public static class CameraDistortionParams {

            @XmlElement(name = "K1")
            protected float k1;
            @XmlElement(name = "K2")
            protected float k2;
            @XmlElement(name = "P1")
            protected float p1;
            @XmlElement(name = "P2")
            protected float p2;
            @XmlElement(name = "K3")
            protected float k3;

            public float getK1() {
                return k1;
            }

            public void setK1(float value) {
                this.k1 = value;
            }

            public float getK2() {
                return k2;
            }

            public void setK2(float value) {
                this.k2 = value;
            }

            public float getP1() {
                return p1;
            }

            public void setP1(float value) {
                this.p1 = value;
            }

            public float getP2() {
                return p2;
            }

            public void setP2(float value) {
                this.p2 = value;
            }

            public float getK3() {
                return k3;
            }

            public void setK3(float value) {
                this.k3 = value;
            }

        }

        // Four float elements FX, FY, CX, CY, each 0 when absent; with field access JAXB ignores
        // the upper-case getter names, so renaming the getters does not change the XML.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "fx",
            "fy",
            "cx",
            "cy"
        })
        public static class CameraMatrix {

            @XmlElement(name = "FX")
            protected float fx;
            @XmlElement(name = "FY")
            protected float fy;
            @XmlElement(name = "CX")
            protected float cx;
            @XmlElement(name = "CY")
            protected float cy;

            public float getFX() {
                return fx;
            }

            public void setFX(float value) {
                this.fx = value;
            }

            public float getFY() {
                return fy;
            }

            public void setFY(float value) {
                this.fy = value;
            }

            public float getCX() {
                return cx;
            }

            public void setCX(float value) {
                this.cx = value;
            }

            public float getCY() {
                return cy;
            }

            public void setCY(float value) {
                this.cy = value;
            }

        }

        // Holds a flat list of floats; with no element name given, each number is a child element
        // named value, and the list length is whatever the document supplies, including none.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class CameraToWorldTransform {

            @XmlElement(type = Float.class)
            protected List<Float> value;

            public List<Float> getValue() {
                if (value == null) {
                    value = new ArrayList<Float>();
                }
                return this.value;
            }

        }

        // Extends DataTypeWithUnit with optional min and max attributes kept as raw strings, so no
        // numeric parsing or range check happens here; either is null when absent.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Confidence extends DataTypeWithUnit {

            @XmlAttribute(name = "min")
            @XmlSchemaType(name = "anySimpleType")
            protected String min;
            @XmlAttribute(name = "max")
            @XmlSchemaType(name = "anySimpleType")
            protected String max;

            public String getMin() {
                return min;
            }

            public void setMin(String value) {
                this.min = value;
            }

            public String getMax() {
                return max;
            }

            public void setMax(String value) {
                this.max = value;
            }

        }

        // Same shape as Confidence: optional min and max attributes held as unparsed strings.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Distance extends DataTypeWithUnit {

            @XmlAttribute(name = "min")
            @XmlSchemaType(name = "anySimpleType")
            protected String min;
            @XmlAttribute(name = "max")
            @XmlSchemaType(name = "anySimpleType")
            protected String max;

            public String getMin() {
                return min;
            }

            public void setMin(String value) {
                this.min = value;
            }

            public String getMax() {
                return max;
            }

            public void setMax(String value) {
                this.max = value;
            }

        }

        // Unlike Z, Distance and Confidence, min and max are marked required and a free-form type
        // attribute is added; the required flag is not enforced without schema validation, so both
        // can still be null.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Intensity extends DataTypeWithUnit {

            @XmlAttribute(name = "type")
            protected String type;
            @XmlAttribute(name = "min", required = true)
            @XmlSchemaType(name = "anySimpleType")
            protected String min;
            @XmlAttribute(name = "max", required = true)
            @XmlSchemaType(name = "anySimpleType")
            protected String max;

            public String getType() {
                return type;
            }

            public void setType(String value) {
                this.type = value;
            }

            public String getMin() {
                return min;
            }

            public void setMin(String value) {
                this.min = value;
            }

            public String getMax() {
                return max;
            }

            public void setMax(String value) {
                this.max = value;
            }

        }

        // Same optional string min and max attributes as Distance.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Z extends DataTypeWithUnit {

            @XmlAttribute(name = "min")
            @XmlSchemaType(name = "anySimpleType")
            protected String min;
            @XmlAttribute(name = "max")
            @XmlSchemaType(name = "anySimpleType")
            protected String max;

            public String getMin() {
                return min;
            }

            public void setMin(String value) {
                this.min = value;
            }

            public String getMax() {
                return max;
            }

            public void setMax(String value) {
                this.max = value;
            }

        }

    }

    // Wraps a single required Status text element, which is null if the element is missing and no
    // schema check is applied.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "status"
    })
    public static class DeviceInfo {

        @XmlElement(name = "Status", required = true)
        protected String status;

        public String getStatus() {
            return status;
        }

        public void setStatus(String value) {
            this.status = value;
        }

    }

}
