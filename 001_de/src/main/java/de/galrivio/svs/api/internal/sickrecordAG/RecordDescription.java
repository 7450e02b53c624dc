/*
 * Binds the RecordDescription element: location, start and end times, user and tool names, text
 * descriptions, an optional thumbnail and an optional set of image references, each carrying a hex
 * checksum. The empty propOrder lets the child elements appear in any order. The nested Images
 * class wraps a lazily created list of Image entries, whose checksums HexBinaryAdapter converts
 * between hex text and byte arrays.
 */
package de.galrivio.svs.api.internal.sickrecordAG;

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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "RecordDescription")
public class RecordDescription {

    // Typed as Object, so JAXB binds whatever content the element has without a fixed class, and
    // callers must check the runtime type before use; Thumbnail below works the same way.
    @XmlElement(name = "Location", required = true)
    protected Object location;
    // Start and end are kept as XMLGregorianCalendar in xs:dateTime form, so the time zone and
    // fractional seconds stay as written; nothing here checks that the end is not before the
    // start.
    @XmlElement(name = "StartDateTime", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar startDateTime;
    @XmlElement(name = "EndDateTime", required = true)
    @XmlSchemaType(name = "dateTime")
    protected XMLGregorianCalendar endDateTime;
    // The fields marked required are only checked when a schema is set on the unmarshaller;
    // otherwise a missing element leaves null.
    @XmlElement(name = "UserName", required = true)
    protected String userName;
    @XmlElement(name = "RecordToolName", required = true)
    protected String recordToolName;
    @XmlElement(name = "RecordToolVersion", required = true)
    protected String recordToolVersion;
    @XmlElement(name = "ShortDescription", required = true)
    protected String shortDescription;
    @XmlElement(name = "Description")
    protected String description;
    // Null when there is no Images element, which differs from an Images element with no Image
    // children, which gives an empty list.
    @XmlElement(name = "Images")
    protected RecordDescription.Images images;
    @XmlElement(name = "Thumbnail")
    protected Object thumbnail;

    public Object getLocation() {
        return location;
    }

    public void setLocation(Object value) {
        this.location = value;
    }

    public XMLGregorianCalendar getStartDateTime() {
        return startDateTime;
    }

    public void setStartDateTime(XMLGregorianCalendar value) {
        this.startDateTime = value;
    }

    public XMLGregorianCalendar getEndDateTime() {
        return endDateTime;
    }

    public void setEndDateTime(XMLGregorianCalendar value) {
        this.endDateTime = value;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String value) {
        this.userName = value;
    }

    public String getRecordToolName() {
        return recordToolName;
    }

    public void setRecordToolName(String value) {
        this.recordToolName = value;
    }

    public String getRecordToolVersion() {
        return recordToolVersion;
    }

    public void setRecordToolVersion(String value) {
        this.recordToolVersion = value;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String value) {
        this.shortDescription = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    public RecordDescription.Images getImages() {
        return images;
    }

    public void setImages(RecordDescription.Images value) {
        this.images = value;
    }

    public Object getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Object value) {
        this.thumbnail = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "image"
    })
    public static class Images {

        @XmlElement(name = "Image")
        protected List<RecordDescription.Images.Image> image;

        // Creates the list on first access; images are added through the returned list because
        // there is no setter.
        public List<RecordDescription.Images.Image> getImage() {
            if (image == null) {
                image = new ArrayList<RecordDescription.Images.Image>();
            }
            return this.image;
        }

        // The empty propOrder again allows FileLink, Description and Checksum to appear in any
        // order.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {

        })
        public static class Image {

            @XmlElement(name = "FileLink", required = true)
            protected String fileLink;
            @XmlElement(name = "Description")
            protected String description;
            // The element text is hex, and HexBinaryAdapter turns it into bytes, e.g. 0A1F becomes
            // the two bytes 0x0A and 0x1F; an odd number of hex digits cannot be converted.
            @XmlElement(name = "Checksum", required = true, type = String.class)
            @XmlJavaTypeAdapter(HexBinaryAdapter.class)
            protected byte[] checksum;

            public String getFileLink() {
                return fileLink;
            }

            public void setFileLink(String value) {
                this.fileLink = value;
            }

            public String getDescription() {
                return description;
            }

            public void setDescription(String value) {
                this.description = value;
            }

            // Returns the stored array itself, so changes made by the caller alter this object;
            // the setter likewise keeps the caller's array.
            public byte[] getChecksum() {
                return checksum;
            }

            public void setChecksum(byte[] value) {
                this.checksum = value;
            }

        }

    }

}
