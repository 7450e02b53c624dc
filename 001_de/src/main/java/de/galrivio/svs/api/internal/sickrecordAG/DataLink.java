package de.galrivio.svs.api.internal.sickrecordAG;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Description of a DataLink
 * 
 * 
 * <p>
 * Classe Java pour anonymous complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { })
@XmlRootElement(name = "DataLink")
public class DataLink {

    // Binding uses the fields directly, so unmarshalling fills fileName and checksum without
    // calling the setters. Logic added to an accessor never runs while reading XML.
    @XmlElement(name = "FileName", required = true)
    protected String fileName;
    // The adapter writes the bytes as hexBinary text, so bytes 0x0A and 0xFF become "0AFF". The
    // type attribute tells JAXB that the XML side is a String.
    @XmlElement(name = "Checksum", required = true, type = String.class)
    @XmlJavaTypeAdapter(HexBinaryAdapter.class)
    @XmlSchemaType(name = "hexBinary")
    protected byte[] checksum;

    /**
     * Obtient la valeur de la propriété fileName.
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
     * Définit la valeur de la propriété fileName.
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
     * Obtient la valeur de la propriété checksum.
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getChecksum() {
        // Returns the stored array itself, so a caller who edits it changes the checksum that is
        // marshalled next.
        return checksum;
    }

    /**
     * Définit la valeur de la propriété checksum.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setChecksum(byte[] value) {
        this.checksum = value;
    }

}
