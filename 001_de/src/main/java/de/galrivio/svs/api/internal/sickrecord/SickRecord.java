package de.galrivio.svs.api.internal.sickrecord;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * Data type for complete SickRecord document
 * 
 * <p>Java-Klasse fuer anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    
})
@XmlRootElement(name = "SickRecord")
public class SickRecord {

    // The empty propOrder leaves the order of the top-level children unspecified. The setters
    // accept null for all required fields.
    @XmlElement(name = "Revision", required = true)
    protected String revision;
    // The hex text is turned into bytes by HexBinaryAdapter, so "0A1F" is held as the two bytes
    // 0x0A and 0x1F.
    @XmlElement(name = "SchemaChecksum", required = true, type = String.class)
    @XmlJavaTypeAdapter(HexBinaryAdapter.class)
    protected byte[] schemaChecksum;
    @XmlElement(name = "ChecksumFile", required = true)
    protected String checksumFile;
    @XmlElement(name = "RecordDescription", required = true)
    protected RecordDescription recordDescription;
    @XmlElement(name = "DataSets", required = true)
    protected SickRecord.DataSets dataSets;

    /**
     * Gets the value of the revision property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRevision() {
        return revision;
    }

    /**
     * Sets the value of the revision property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRevision(String value) {
        this.revision = value;
    }

    /**
     * Checksum of schema
     * 
     * @return
     *     possible object is
     *     byte[]
     */
    public byte[] getSchemaChecksum() {
        // This returns the stored array itself, not a copy. Changing it changes the record.
        return schemaChecksum;
    }

    /**
     * Sets the value of the schemaChecksum property.
     * 
     * @param value
     *     allowed object is
     *     byte[]
     */
    public void setSchemaChecksum(byte[] value) {
        // This stores the caller's array reference.
        this.schemaChecksum = value;
    }

    /**
     * Gets the value of the checksumFile property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getChecksumFile() {
        return checksumFile;
    }

    /**
     * Sets the value of the checksumFile property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setChecksumFile(String value) {
        this.checksumFile = value;
    }

    /**
     * Gets the value of the recordDescription property.
     * 
     * @return
     *     possible object is
     *     {@link RecordDescription }
     *     
     */
    public RecordDescription getRecordDescription() {
        return recordDescription;
    }

    /**
     * Sets the value of the recordDescription property.
     * 
     * @param value
     *     allowed object is
     *     {@link RecordDescription }
     *     
     */
    public void setRecordDescription(RecordDescription value) {
        this.recordDescription = value;
    }

    /**
     * Gets the value of the dataSets property.
     * 
     * @return
     *     possible object is
     *     {@link SickRecord.DataSets }
     *     
     */
    public SickRecord.DataSets getDataSets() {
        return dataSets;
    }

    /**
     * Sets the value of the dataSets property.
     * 
     * @param value
     *     allowed object is
     *     {@link SickRecord.DataSets }
     *     
     */
    public void setDataSets(SickRecord.DataSets value) {
        this.dataSets = value;
    }


    /**
     * <p>Java-Klasse fuer anonymous complex type.
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "content"
    })
    public static class DataSets {

        // Because of @XmlMixed, text between the data set elements, including whitespace, is kept
        // as String entries. Code walking this list must skip Strings. Only the three listed
        // element names are taken as objects.
        @XmlElementRefs({
            @XmlElementRef(name = "DataSetPolar2D", type = DataSetPolar2D.class, required = false),
            @XmlElementRef(name = "DataSetCartesian", type = DataSetCartesian.class, required = false),
            @XmlElementRef(name = "DataSetDepthMap", type = DataSetDepthMap.class, required = false)
        })
        @XmlMixed
        protected List<Object> content;

        /**
         * Gets the value of the content property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the content property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getContent().add(newItem);
         * </pre>
         * 
         * 
         */
        public List<Object> getContent() {
            // Creates the list on first call, so the getter never returns null. Empty DataSets
            // gives an empty list.
            if (content == null) {
                content = new ArrayList<Object>();
            }
            return this.content;
        }

    }

}
