package de.galrivio.sopas.udd.jaxb.cid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Root element "Device". propOrder fixes the child order on marshal: StandardsInfo, Compatibility,
 * UserLevel, SecureUserLevel, Errors, IFD. Its entries must match the field names exactly, or
 * JAXBContext creation fails. Reordering them changes the written XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
        "standardsInfo",
        "compatibility",
        "userLevel",
        "secureUserLevel",
        "errors",
        "ifd"
})
@XmlRootElement(name = "Device")
public class Device {

    // With FIELD access JAXB reads and writes these fields directly and bypasses the getters and
    // setters. Any optional element missing from the input leaves its field null.
    @XmlElement(name = "StandardsInfo")
    protected StandardsInfo standardsInfo;
    // The same TCompatibility type is used here at device level and again inside each Variant.
    @XmlElement(name = "Compatibility")
    protected TCompatibility compatibility;
    @XmlElement(name = "UserLevel")
    protected TUserLevels userLevel;
    @XmlElement(name = "SecureUserLevel")
    protected TSecureUserLevels secureUserLevel;
    @XmlElement(name = "Errors")
    protected TErrorsType errors;
    // required only marks the element as mandatory in the schema. Without a schema set on the
    // Unmarshaller nothing enforces it, so getIFD() can still return null.
    @XmlElement(name = "IFD", required = true)
    protected Device.IFD ifd;

    /**
     * Gets the value of the standardsInfo property.
     * 
     * @return
     *     possible object is
     *     {@link Device.StandardsInfo }
     *     
     */
    public Device.StandardsInfo getStandardsInfo() {
        // Returns null when the StandardsInfo element was absent.
        return standardsInfo;
    }

    /**
     * Sets the value of the standardsInfo property.
     * 
     * @param value
     *     allowed object is
     *     {@link Device.StandardsInfo }
     *     
     */
    public void setStandardsInfo(Device.StandardsInfo value) {
        this.standardsInfo = value;
    }

    /**
     * Gets the value of the compatibility property.
     * 
     * @return
     *     possible object is
     *     {@link TCompatibility }
     *     
     */
    public TCompatibility getCompatibility() {
        return compatibility;
    }

    /**
     * Sets the value of the compatibility property.
     * 
     * @param value
     *     allowed object is
     *     {@link TCompatibility }
     *     
     */
    public void setCompatibility(TCompatibility value) {
        this.compatibility = value;
    }

    /**
     * Gets the value of the userLevel property.
     * 
     * @return
     *     possible object is
     *     {@link TUserLevels }
     *     
     */
    public TUserLevels getUserLevel() {
        return userLevel;
    }

    /**
     * Sets the value of the userLevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link TUserLevels }
     *     
     */
    public void setUserLevel(TUserLevels value) {
        this.userLevel = value;
    }

    /**
     * Gets the value of the secureUserLevel property.
     * 
     * @return
     *     possible object is
     *     {@link TSecureUserLevels }
     *     
     */
    public TSecureUserLevels getSecureUserLevel() {
        return secureUserLevel;
    }

    /**
     * Sets the value of the secureUserLevel property.
     * 
     * @param value
     *     allowed object is
     *     {@link TSecureUserLevels }
     *     
     */
    public void setSecureUserLevel(TSecureUserLevels value) {
        this.secureUserLevel = value;
    }

    /**
     * Gets the value of the errors property.
     * 
     * @return
     *     possible object is
     *     {@link TErrorsType }
     *     
     */
    public TErrorsType getErrors() {
        return errors;
    }

    /**
     * Sets the value of the errors property.
     * 
     * @param value
     *     allowed object is
     *     {@link TErrorsType }
     *     
     */
    public void setErrors(TErrorsType value) {
        this.errors = value;
    }

    /**
     * Gets the value of the ifd property.
     * 
     * @return
     *     possible object is
     *     {@link Device.IFD }
     *     
     */
    public Device.IFD getIFD() {
        // Returns null when IFD was missing and no schema validation was done.
        return ifd;
    }

    /**
     * Sets the value of the ifd property.
     * 
     * @param value
     *     allowed object is
     *     {@link Device.IFD }
     *     
     */
    public void setIFD(Device.IFD value) {
        this.ifd = value;
    }


    // Anonymous local type that holds exactly one CID element.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "cid"
    })
    public static class IFD {

        // Mandatory only by schema. A document read without validation can leave this null.
        @XmlElement(name = "CID", required = true)
        protected TCID cid;

        /**
         * Gets the value of the cid property.
         * 
         * @return
         *     possible object is
         *     {@link TCID }
         *     
         */
        public TCID getCID() {
            return cid;
        }

        /**
         * Sets the value of the cid property.
         * 
         * @param value
         *     allowed object is
         *     {@link TCID }
         *     
         */
        public void setCID(TCID value) {
            this.cid = value;
        }

    }


    // Anonymous local type whose children are DeviceInfo and then Variants, in that order; both
    // are optional.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "deviceInfo",
            "variants"
    })
    public static class StandardsInfo {

        @XmlElement(name = "DeviceInfo")
        protected TDeviceInfo deviceInfo;
        @XmlElement(name = "Variants")
        protected Device.StandardsInfo.Variants variants;

        /**
         * Gets the value of the deviceInfo property.
         * 
         * @return
         *     possible object is
         *     {@link TDeviceInfo }
         *     
         */
        public TDeviceInfo getDeviceInfo() {
            return deviceInfo;
        }

        /**
         * Sets the value of the deviceInfo property.
         * 
         * @param value
         *     allowed object is
         *     {@link TDeviceInfo }
         *     
         */
        public void setDeviceInfo(TDeviceInfo value) {
            this.deviceInfo = value;
        }

        /**
         * Gets the value of the variants property.
         * 
         * @return
         *     possible object is
         *     {@link Device.StandardsInfo.Variants }
         *     
         */
        public Device.StandardsInfo.Variants getVariants() {
            return variants;
        }

        /**
         * Sets the value of the variants property.
         * 
         * @param value
         *     allowed object is
         *     {@link Device.StandardsInfo.Variants }
         *     
         */
        public void setVariants(Device.StandardsInfo.Variants value) {
            this.variants = value;
        }


        // Holds the Variant elements in document order. Duplicate Variant names are not rejected
        // here.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
                "variant"
        })
        public static class Variants {

            // There is no setter. Callers change the contents through the list returned by
            // getVariant().
            @XmlElement(name = "Variant", required = true)
            protected List<Device.StandardsInfo.Variants.Variant> variant;

            /**
             * Gets the value of the variant property.
             * 
             * <p>
             * This accessor method returns a reference to the live list,
             * not a snapshot. Therefore any modification you make to the
             * returned list will be present inside the JAXB object.
             * This is why there is not a <CODE>set</CODE> method for the variant property.
             * 
             * <p>
             * For example, to add a new item, do as follows:
             * <pre>
             *    getVariant().add(newItem);
             * </pre>
             * 
             * 
             * <p>
             * Objects of the following type(s) are allowed in the list
             * {@link Device.StandardsInfo.Variants.Variant }
             * 
             * 
             */
            public List<Device.StandardsInfo.Variants.Variant> getVariant() {
                // The list is created on first access, so callers always get a non-null list they
                // can add to. An absent Variants content and an empty list both marshal to no
                // Variant elements.
                if (variant == null) {
                    variant = new ArrayList<Device.StandardsInfo.Variants.Variant>();
                }
                return this.variant;
            }


            // One device variant: a DeviceIdent element, an optional Compatibility element after
            // it, and a mandatory Name attribute.
            @XmlAccessorType(XmlAccessType.FIELD)
            @XmlType(name = "", propOrder = {
                    "deviceIdent",
                    "compatibility"
            })
            public static class Variant {

                @XmlElement(name = "DeviceIdent", required = true)
                protected Device.StandardsInfo.Variants.Variant.DeviceIdent deviceIdent;
                @XmlElement(name = "Compatibility")
                protected TCompatibility compatibility;
                // CollapsedStringAdapter trims the attribute on unmarshal and turns inner
                // whitespace runs into single spaces, so " Std1 " is read as "Std1". On marshal
                // the value is written unchanged.
                @XmlAttribute(name = "Name", required = true)
                @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
                @XmlSchemaType(name = "NMTOKEN")
                protected String name;

                /**
                 * Gets the value of the deviceIdent property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link Device.StandardsInfo.Variants.Variant.DeviceIdent }
                 *     
                 */
                public Device.StandardsInfo.Variants.Variant.DeviceIdent getDeviceIdent() {
                    return deviceIdent;
                }

                /**
                 * Sets the value of the deviceIdent property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link Device.StandardsInfo.Variants.Variant.DeviceIdent }
                 *     
                 */
                public void setDeviceIdent(Device.StandardsInfo.Variants.Variant.DeviceIdent value) {
                    this.deviceIdent = value;
                }

                /**
                 * Gets the value of the compatibility property.
                 * 
                 * @return
                 *     possible object is
                 *     {@link TCompatibility }
                 *     
                 */
                public TCompatibility getCompatibility() {
                    return compatibility;
                }

                /**
                 * Sets the value of the compatibility property.
                 * 
                 * @param value
                 *     allowed object is
                 *     {@link TCompatibility }
                 *     
                 */
                public void setCompatibility(TCompatibility value) {
                    this.compatibility = value;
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
                    // This is the collapsed form of the attribute, not the raw text from the
                    // document.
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


                // Has no child elements, only the Name and Version attributes.
                @XmlAccessorType(XmlAccessType.FIELD)
                @XmlType(name = "")
                public static class DeviceIdent {

                    /**
                     * There is no adapter here, so unlike Variant's Name this value keeps whatever
                     * whitespace the XML parser delivers.
                     */
                    @XmlAttribute(name = "Name", required = true)
                    protected String name;
                    @XmlAttribute(name = "Version", required = true)
                    protected String version;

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

                    /**
                     * Gets the value of the version property.
                     * 
                     * @return
                     *     possible object is
                     *     {@link String }
                     *     
                     */
                    public String getVersion() {
                        return version;
                    }

                    /**
                     * Sets the value of the version property.
                     * 
                     * @param value
                     *     allowed object is
                     *     {@link String }
                     *     
                     */
                    public void setVersion(String value) {
                        this.version = value;
                    }

                }

            }

        }

    }

}
