package de.galrivio.svs.api.internal.sickrecord;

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
 * Format description for depth map data 
 * 
 * <p>Java-Klasse fuer anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "timestampUTCOrVersionOrDataStream"
})
@XmlRootElement(name = "FormatDescriptionDepthMap")
public class FormatDescriptionDepthMap {

    // The Java type of each list entry decides which element name it is written under, and the
    // element read decides the type stored. That is why no two choices may share a Java type: a
    // plain String always becomes TimestampUTC. Entries are written in list order, so repeats and
    // any interleaving the list holds reach the document as they are.
    @XmlElements({
        @XmlElement(name = "TimestampUTC", type = String.class),
        @XmlElement(name = "Version", type = DataType.class),
        @XmlElement(name = "DataStream", type = DataStream.class),
        @XmlElement(name = "DeviceInfo", type = FormatDescriptionDepthMap.DeviceInfo.class)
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
     * {@link FormatDescriptionDepthMap.DataStream }
     * {@link FormatDescriptionDepthMap.DeviceInfo }
     * 
     * 
     */
    public List<Object> getTimestampUTCOrVersionOrDataStream() {
        // The getter never returns null and creates the list on first call. An absent element and
        // an empty list look the same to callers. An object whose list is never touched writes
        // none of these elements.
        if (timestampUTCOrVersionOrDataStream == null) {
            timestampUTCOrVersionOrDataStream = new ArrayList<Object>();
        }
        return this.timestampUTCOrVersionOrDataStream;
    }


    /**
     * <p>Java-Klasse fuer anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "interleaved",
        "width",
        "height",
        "cameraToWorldTransform",
        "cameraMatrix",
        "cameraDistortionParams",
        "focalToRayCross",
        "zOrDistanceOrIntensity",
        "frameNumber",
        "quality"
    })
    public static class DataStream {

        // This is a primitive boolean, so an absent Interleaved element reads as false and cannot
        // be told apart from an explicit false. It is written on every marshal.
        @XmlElement(name = "Interleaved")
        protected boolean interleaved;
        // The setter does not check the positiveInteger constraint. Zero, negative numbers and
        // null are all accepted and only surface under schema validation. BigInteger keeps values
        // beyond the long range intact.
        @XmlElement(name = "Width", required = true)
        @XmlSchemaType(name = "positiveInteger")
        protected BigInteger width;
        // Has the same rules as Width. The setter does not enforce the positive-value constraint
        // or the required flag.
        @XmlElement(name = "Height", required = true)
        @XmlSchemaType(name = "positiveInteger")
        protected BigInteger height;
        @XmlElement(name = "CameraToWorldTransform")
        protected FormatDescriptionDepthMap.DataStream.CameraToWorldTransform cameraToWorldTransform;
        @XmlElement(name = "CameraMatrix")
        protected FormatDescriptionDepthMap.DataStream.CameraMatrix cameraMatrix;
        @XmlElement(name = "CameraDistortionParams")
        protected FormatDescriptionDepthMap.DataStream.CameraDistortionParams cameraDistortionParams;
        // Unlike the primitive floats in the nested types, this is boxed, so an absent element
        // stays null instead of reading as 0.
        @XmlElement(name = "FocalToRayCross")
        protected Float focalToRayCross;
        // Every choice has its own class, and that class alone selects the element name. Z,
        // Distance and Confidence carry the same fields but cannot be merged without losing which
        // element they came from. Flags is the only choice typed as DataType.
        @XmlElements({
            @XmlElement(name = "Z", type = FormatDescriptionDepthMap.DataStream.Z.class),
            @XmlElement(name = "Distance", type = FormatDescriptionDepthMap.DataStream.Distance.class),
            @XmlElement(name = "Intensity", type = FormatDescriptionDepthMap.DataStream.Intensity.class),
            @XmlElement(name = "Confidence", type = FormatDescriptionDepthMap.DataStream.Confidence.class),
            @XmlElement(name = "Flags", type = DataType.class)
        })
        protected List<Object> zOrDistanceOrIntensity;
        // The element is optional and stays null when absent. The setter does not check the
        // positiveInteger constraint.
        @XmlElement(name = "FrameNumber")
        @XmlSchemaType(name = "positiveInteger")
        protected BigInteger frameNumber;
        // This is free text, and this class does not restrict its content.
        @XmlElement(name = "Quality")
        protected String quality;

        /**
         * Gets the value of the interleaved property.
         * 
         */
        public boolean isInterleaved() {
            return interleaved;
        }

        /**
         * Sets the value of the interleaved property.
         * 
         */
        public void setInterleaved(boolean value) {
            this.interleaved = value;
        }

        /**
         * Gets the value of the width property.
         * 
         * @return
         *     possible object is
         *     {@link BigInteger }
         *     
         */
        public BigInteger getWidth() {
            return width;
        }

        /**
         * Sets the value of the width property.
         * 
         * @param value
         *     allowed object is
         *     {@link BigInteger }
         *     
         */
        public void setWidth(BigInteger value) {
            this.width = value;
        }

        /**
         * Gets the value of the height property.
         * 
         * @return
         *     possible object is
         *     {@link BigInteger }
         *     
         */
        public BigInteger getHeight() {
            return height;
        }

        /**
         * Sets the value of the height property.
         * 
         * @param value
         *     allowed object is
         *     {@link BigInteger }
         *     
         */
        public void setHeight(BigInteger value) {
            this.height = value;
        }

        /**
         * Gets the value of the cameraToWorldTransform property.
         * 
         * @return
         *     possible object is
         *     {@link FormatDescriptionDepthMap.DataStream.CameraToWorldTransform }
         *     
         */
        public FormatDescriptionDepthMap.DataStream.CameraToWorldTransform getCameraToWorldTransform() {
            return cameraToWorldTransform;
        }

        /**
         * Sets the value of the cameraToWorldTransform property.
         * 
         * @param value
         *     allowed object is
         *     {@link FormatDescriptionDepthMap.DataStream.CameraToWorldTransform }
         *     
         */
        public void setCameraToWorldTransform(FormatDescriptionDepthMap.DataStream.CameraToWorldTransform value) {
            this.cameraToWorldTransform = value;
        }

        /**
         * Gets the value of the cameraMatrix property.
         * 
         * @return
         *     possible object is
         *     {@link FormatDescriptionDepthMap.DataStream.CameraMatrix }
         *     
         */
        public FormatDescriptionDepthMap.DataStream.CameraMatrix getCameraMatrix() {
            return cameraMatrix;
        }

        /**
         * Sets the value of the cameraMatrix property.
         * 
         * @param value
         *     allowed object is
         *     {@link FormatDescriptionDepthMap.DataStream.CameraMatrix }
         *     
         */
        public void setCameraMatrix(FormatDescriptionDepthMap.DataStream.CameraMatrix value) {
            this.cameraMatrix = value;
        }

        /**
         * Gets the value of the cameraDistortionParams property.
         * 
         * @return
         *     possible object is
         *     {@link FormatDescriptionDepthMap.DataStream.CameraDistortionParams }
         *     
         */
        public FormatDescriptionDepthMap.DataStream.CameraDistortionParams getCameraDistortionParams() {
            return cameraDistortionParams;
        }

        /**
         * Sets the value of the cameraDistortionParams property.
         * 
         * @param value
         *     allowed object is
         *     {@link FormatDescriptionDepthMap.DataStream.CameraDistortionParams }
         *     
         */
        public void setCameraDistortionParams(FormatDescriptionDepthMap.DataStream.CameraDistortionParams value) {
            this.cameraDistortionParams = value;
        }

        /**
         * Gets the value of the focalToRayCross property.
         * 
         * @return
         *     possible object is
         *     {@link Float }
         *     
         */
        public Float getFocalToRayCross() {
            return focalToRayCross;
        }

        /**
         * Sets the value of the focalToRayCross property.
         * 
         * @param value
         *     allowed object is
         *     {@link Float }
         *     
         */
        public void setFocalToRayCross(Float value) {
            this.focalToRayCross = value;
        }

        /**
         * Gets the value of the zOrDistanceOrIntensity property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the zOrDistanceOrIntensity property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getZOrDistanceOrIntensity().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link FormatDescriptionDepthMap.DataStream.Z }
         * {@link FormatDescriptionDepthMap.DataStream.Distance }
         * {@link FormatDescriptionDepthMap.DataStream.Intensity }
         * {@link FormatDescriptionDepthMap.DataStream.Confidence }
         * {@link DataType }
         * 
         * 
         */
        public List<Object> getZOrDistanceOrIntensity() {
            // Creates the list on first call, so the getter never returns null. A missing child
            // and an empty list cannot be told apart.
            if (zOrDistanceOrIntensity == null) {
                zOrDistanceOrIntensity = new ArrayList<Object>();
            }
            return this.zOrDistanceOrIntensity;
        }

        /**
         * Gets the value of the frameNumber property.
         * 
         * @return
         *     possible object is
         *     {@link BigInteger }
         *     
         */
        public BigInteger getFrameNumber() {
            return frameNumber;
        }

        /**
         * Sets the value of the frameNumber property.
         * 
         * @param value
         *     allowed object is
         *     {@link BigInteger }
         *     
         */
        public void setFrameNumber(BigInteger value) {
            this.frameNumber = value;
        }

        /**
         * Gets the value of the quality property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getQuality() {
            return quality;
        }

        /**
         * Sets the value of the quality property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setQuality(String value) {
            this.quality = value;
        }


        /**
         * <p>Java-Klasse fuer anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "k1",
            "k2",
            "p1",
            "p2",
            "k3"
        })
        public static class CameraDistortionParams {

            // propOrder writes K1, K2, P1, P2, K3 in that order. All fields are primitive floats,
            // so a missing element reads as 0.0f and cannot be told apart from a written zero.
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

            /**
             * Gets the value of the k1 property.
             * 
             */
            public float getK1() {
                return k1;
            }

            /**
             * Sets the value of the k1 property.
             * 
             */
            public void setK1(float value) {
                this.k1 = value;
            }

            /**
             * Gets the value of the k2 property.
             * 
             */
            public float getK2() {
                return k2;
            }

            /**
             * Sets the value of the k2 property.
             * 
             */
            public void setK2(float value) {
                this.k2 = value;
            }

            /**
             * Gets the value of the p1 property.
             * 
             */
            public float getP1() {
                return p1;
            }

            /**
             * Sets the value of the p1 property.
             * 
             */
            public void setP1(float value) {
                this.p1 = value;
            }

            /**
             * Gets the value of the p2 property.
             * 
             */
            public float getP2() {
                return p2;
            }

            /**
             * Sets the value of the p2 property.
             * 
             */
            public void setP2(float value) {
                this.p2 = value;
            }

            /**
             * Gets the value of the k3 property.
             * 
             */
            public float getK3() {
                return k3;
            }

            /**
             * Sets the value of the k3 property.
             * 
             */
            public void setK3(float value) {
                this.k3 = value;
            }

        }


        /**
         * <p>Java-Klasse fuer anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "fx",
            "fy",
            "cx",
            "cy"
        })
        public static class CameraMatrix {

            // These are written in the order FX, FY, CX, CY. As primitive floats, any missing
            // element reads as 0.0f. The accessor names follow the element names.
            @XmlElement(name = "FX")
            protected float fx;
            @XmlElement(name = "FY")
            protected float fy;
            @XmlElement(name = "CX")
            protected float cx;
            @XmlElement(name = "CY")
            protected float cy;

            /**
             * Gets the value of the fx property.
             * 
             */
            public float getFX() {
                return fx;
            }

            /**
             * Sets the value of the fx property.
             * 
             */
            public void setFX(float value) {
                this.fx = value;
            }

            /**
             * Gets the value of the fy property.
             * 
             */
            public float getFY() {
                return fy;
            }

            /**
             * Sets the value of the fy property.
             * 
             */
            public void setFY(float value) {
                this.fy = value;
            }

            /**
             * Gets the value of the cx property.
             * 
             */
            public float getCX() {
                return cx;
            }

            /**
             * Sets the value of the cx property.
             * 
             */
            public void setCX(float value) {
                this.cx = value;
            }

            /**
             * Gets the value of the cy property.
             * 
             */
            public float getCY() {
                return cy;
            }

            /**
             * Sets the value of the cy property.
             * 
             */
            public void setCY(float value) {
                this.cy = value;
            }

        }


        /**
         * <p>Java-Klasse fuer anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "value"
        })
        public static class CameraToWorldTransform {

            // No element name is given, so each entry is written as a "value" element named after
            // the field. This class fixes no count of entries. Null entries are not rejected when
            // added.
            @XmlElement(type = Float.class)
            protected List<Float> value;

            /**
             * Gets the value of the value property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the value property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getValue().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link Float }
             * 
             * 
             */
            public List<Float> getValue() {
                // Creates the list on first call. A transform with no entries and a missing list
                // look the same.
                if (value == null) {
                    value = new ArrayList<Float>();
                }
                return this.value;
            }

        }


        /**
         * <p>Java-Klasse fuer anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Confidence
            extends DataTypeWithUnit
        {

            /**
             * min and max are kept as the raw attribute strings, with no numeric parsing. Both are
             * optional and null when absent, so callers must parse and handle null themselves.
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
         * <p>Java-Klasse fuer anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Distance
            extends DataTypeWithUnit
        {

            /**
             * This has the same shape as Confidence: optional string attributes left unparsed and
             * null when absent.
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
         * <p>Java-Klasse fuer anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Intensity
            extends DataTypeWithUnit
        {

            /**
             * Here min and max are marked required, unlike in Z, Distance and Confidence. The
             * setters still accept null. The type attribute is optional.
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
         * <p>Java-Klasse fuer anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Z
            extends DataTypeWithUnit
        {

            /**
             * This has the same shape as Distance and Confidence: optional string bounds, unparsed
             * and null when absent.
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
     * <p>Java-Klasse fuer anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        
    })
    public static class DeviceInfo {

        // The empty propOrder leaves child order unspecified. Status is optional and stays null
        // when absent.
        @XmlElement(name = "Status")
        protected String status;

        /**
         * Gets the value of the status property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getStatus() {
            return status;
        }

        /**
         * Sets the value of the status property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setStatus(String value) {
            this.status = value;
        }

    }

}
