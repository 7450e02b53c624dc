/*
 * Binds the SickRecord root element: a revision string, a hex-encoded schema checksum, a checksum
 * file name, the RecordDescription and a DataSets container. The child elements may appear in any
 * order because of the empty propOrder. DataSets collects the data set elements, together with any
 * text between them, in one ordered list.
 */
package de.galrivio.svs.api.internal.sickrecordAG;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlMixed;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.HexBinaryAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {

})
@XmlRootElement(name = "SickRecord")
public class SickRecord {

    @XmlElement(name = "Revision", required = true)
    protected String revision;
    // Hex text such as 3F00 becomes the bytes 0x3F and 0x00 on reading and is written back as
    // upper-case hex; the getter and setter pass the array without copying.
    @XmlElement(name = "SchemaChecksum", required = true, type = String.class)
    @XmlJavaTypeAdapter(HexBinaryAdapter.class)
    @XmlSchemaType(name = "hexBinary")
    protected byte[] schemaChecksum;
    @XmlElement(name = "ChecksumFile", required = true)
    protected String checksumFile;
    @XmlElement(name = "RecordDescription", required = true)
    protected RecordDescription recordDescription;
    @XmlElement(name = "DataSets", required = true)
    protected SickRecord.DataSets dataSets;

    public String getRevision() {
        return revision;
    }

    public void setRevision(String value) {
        this.revision = value;
    }

    public byte[] getSchemaChecksum() {
        return schemaChecksum;
    }

    public void setSchemaChecksum(byte[] value) {
        this.schemaChecksum = value;
    }

    public String getChecksumFile() {
        return checksumFile;
    }

    public void setChecksumFile(String value) {
        this.checksumFile = value;
    }

    public RecordDescription getRecordDescription() {
        return recordDescription;
    }

    public void setRecordDescription(RecordDescription value) {
        this.recordDescription = value;
    }

    public SickRecord.DataSets getDataSets() {
        return dataSets;
    }

    public void setDataSets(SickRecord.DataSets value) {
        this.dataSets = value;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "content"
    })
    public static class DataSets {

        // Each child element is bound through one of the three referenced classes; @XmlMixed also
        // puts text between the children, including whitespace, into the list as String entries,
        // so callers must check for strings when iterating.
        @XmlElementRefs({
            @XmlElementRef(name = "DataSetPolar2D", type = DataSetPolar2D.class, required = false),
            @XmlElementRef(name = "DataSetCartesian", type = DataSetCartesian.class, required = false),
            @XmlElementRef(name = "DataSetDepthMap", type = DataSetDepthMap.class, required = false)
        })
        @XmlMixed
        protected List<Object> content;

        // Lazily created live list; the document order of data sets and text is preserved.
        public List<Object> getContent() {
            if (content == null) {
                content = new ArrayList<Object>();
            }
            return this.content;
        }

    }

}
