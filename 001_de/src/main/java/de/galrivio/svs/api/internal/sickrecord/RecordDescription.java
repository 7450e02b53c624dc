package de.galrivio.svs.api.internal.sickrecord;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Record description (metadata)
 * 
 * <p>Java-Klasse fuer anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    
})
@XmlRootElement(name = "RecordDescription")
public class RecordDescription {

    // The field is typed Object, so this class does not fix what Location holds after
    // unmarshalling. Callers must check the runtime type before using it.
    @XmlElement(name = "Location", required = true)
    protected Object location;
    // XMLGregorianCalendar keeps the fields as written, including a timezone offset that may be
    // undefined. Comparing two values without a timezone may give an indeterminate result.
    @XmlElement(name = "StartDateTime", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDateTime;
    // Has the same representation as StartDateTime. The setter accepts null despite the required
    // flag.
    @XmlElement(name = "EndDateTime", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar endDateTime;
    // These string fields are marked required, but their setters accept null, and nothing here
    // checks for empty text.
    @XmlElement(name = "UserName", required = true)
    protected String userName;
    @XmlElement(name = "RecordToolName", required = true)
    protected String recordToolName;
    @XmlElement(name = "RecordToolVersion", required = true)
    protected String recordToolVersion;
    @XmlElement(name = "ShortDescription", required = true)
    protected String shortDescription;
    // This is optional and null when absent.
    @XmlElement(name = "Description")
    protected String description;
    // This is optional. When Images is absent the getter returns null, unlike the list getters,
    // which never do.
    @XmlElement(name = "Images")
    protected RecordDescription.Images images;
    // This is typed Object like Location, so the unmarshalled content type is not fixed here. It
    // is optional and null when absent.
    @XmlElement(name = "Thumbnail")
    protected Object thumbnail;

    /**
     * Gets the value of the location property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getLocation() {
        return location;
    }

    /**
     * Sets the value of the location property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setLocation(Object value) {
        this.location = value;
    }

    /**
     * Gets the value of the startDateTime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getStartDateTime() {
        return startDateTime;
    }

    /**
     * Sets the value of the startDateTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setStartDateTime(XMLGregorianCalendar value) {
        this.startDateTime = value;
    }

    /**
     * Gets the value of the endDateTime property.
     * 
     * @return
     *     possible object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public XMLGregorianCalendar getEndDateTime() {
        return endDateTime;
    }

    /**
     * Sets the value of the endDateTime property.
     * 
     * @param value
     *     allowed object is
     *     {@link XMLGregorianCalendar }
     *     
     */
    public void setEndDateTime(XMLGregorianCalendar value) {
        this.endDateTime = value;
    }

    /**
     * Gets the value of the userName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getUserName() {
        return userName;
    }

    /**
     * Sets the value of the userName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setUserName(String value) {
        this.userName = value;
    }

    /**
     * Gets the value of the recordToolName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRecordToolName() {
        return recordToolName;
    }

    /**
     * Sets the value of the recordToolName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRecordToolName(String value) {
        this.recordToolName = value;
    }

    /**
     * Gets the value of the recordToolVersion property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRecordToolVersion() {
        return recordToolVersion;
    }

    /**
     * Sets the value of the recordToolVersion property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRecordToolVersion(String value) {
        this.recordToolVersion = value;
    }

    /**
     * Gets the value of the shortDescription property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getShortDescription() {
        return shortDescription;
    }

    /**
     * Sets the value of the shortDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setShortDescription(String value) {
        this.shortDescription = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

    /**
     * Gets the value of the images property.
     * 
     * @return
     *     possible object is
     *     {@link RecordDescription.Images }
     *     
     */
    public RecordDescription.Images getImages() {
        return images;
    }

    /**
     * Sets the value of the images property.
     * 
     * @param value
     *     allowed object is
     *     {@link RecordDescription.Images }
     *     
     */
    public void setImages(RecordDescription.Images value) {
        this.images = value;
    }

    /**
     * Gets the value of the thumbnail property.
     * 
     * @return
     *     possible object is
     *     {@link Object }
     *     
     */
    public Object getThumbnail() {
        return thumbnail;
    }

    /**
     * Sets the value of the thumbnail property.
     * 
     * @param value
     *     allowed object is
     *     {@link Object }
     *     
     */
    public void setThumbnail(Object value) {
        this.thumbnail = value;
    }


    /**
     * <p>Java-Klasse fuer anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "image"
    })
    public static class Images {

        @XmlElement(name = "Image")
        protected List<RecordDescription.Images.Image> image;

        /**
         * Gets the value of the image property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the image property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getImage().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link RecordDescription.Images.Image }
         * 
         * 
         */
        public List<RecordDescription.Images.Image> getImage() {
            // Creates the list on first call. An Images element with no Image children gives an
            // empty list.
            if (image == null) {
                image = new ArrayList<RecordDescription.Images.Image>();
            }
            return this.image;
        }


        /**
         * <p>Java-Klasse fuer anonymous complex type.
         * 
         */
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            
        })
        public static class Image {

            // The empty propOrder leaves the order of FileLink, Description and Checksum
            // unspecified when reading.
            @XmlElement(name = "FileLink", required = true)
            protected String fileLink;
            @XmlElement(name = "Description")
            protected String description;
            // HexBinaryAdapter maps hex text to bytes and back: for example, the text "0A1F"
            // becomes the two bytes 0x0A and 0x1F. Hex text of odd length cannot form whole bytes.
            @XmlElement(name = "Checksum", required = true, type = String.class)
            @XmlJavaTypeAdapter(HexBinaryAdapter.class)
            protected byte[] checksum;

            /**
             * Gets the value of the fileLink property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getFileLink() {
                return fileLink;
            }

            /**
             * Sets the value of the fileLink property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setFileLink(String value) {
                this.fileLink = value;
            }

            /**
             * Gets the value of the description property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getDescription() {
                return description;
            }

            /**
             * Sets the value of the description property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setDescription(String value) {
                this.description = value;
            }

            /**
             * Gets the value of the checksum property.
             * 
             * @return
             *     possible object is
             *     byte[]
             */
            public byte[] getChecksum() {
                // This returns the stored array itself, not a copy. Changing its bytes changes
                // this object.
                return checksum;
            }

            /**
             * Sets the value of the checksum property.
             * 
             * @param value
             *     allowed object is
             *     byte[]
             */
            public void setChecksum(byte[] value) {
                // The array reference is stored as given. Later changes
                // to the caller's array show up here.
                this.checksum = value;
            }

        }

    }

}
