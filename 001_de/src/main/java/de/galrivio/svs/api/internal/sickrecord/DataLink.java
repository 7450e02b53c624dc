package de.galrivio.svs.api.internal.sickrecord;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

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
 *         &lt;element ref="FileName"/>
 *         &lt;element ref="Checksum"/>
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
@XmlRootElement(name = "DataLink")
public class DataLink {

    // With FIELD access, JAXB reads and writes these fields directly, not through the getters and
    // setters. The empty propOrder matches the schema's all group, so the two elements have no
    // fixed order.
    @XmlElement(name = "FileName", required = true)
    protected String fileName;
    // The XML holds the checksum as hexadecimal text. HexBinaryAdapter turns it into raw bytes and
    // back, e.g. "0AFF" becomes {0x0A, (byte) 0xFF}.
    @XmlElement(name = "Checksum", required = true, type = String.class)
    @XmlJavaTypeAdapter(HexBinaryAdapter.class)
    protected byte[] checksum;

    /**
     * Gets the value of the fileName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the value of the fileName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFileName(String value) {
        this.fileName = value;
    }

    /**
     * Gets the value of the checksum property.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getChecksum() {
        // Returns the stored array itself, so changes made by the caller alter this object.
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
        // Stores the given array reference. Null leaves the Checksum element out when marshalling.
        this.checksum = value;
    }

}
