package de.galrivio.sopas.udd.jaxb.cid;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StStandardAccessRight;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for tFile complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tFile")
public class TFile {

    /**
     * Name and FileName are required only in the schema sense; nothing in this class enforces
     * them, so both getters can return null.
     */
    @XmlAttribute(name = "Name", required = true)
    protected String name;
    @XmlAttribute(name = "FileName", required = true)
    protected String fileName;
    @XmlAttribute(name = "HashName")
    protected String hashName;
    /**
     * Number is kept as text; nothing here parses or range-checks it.
     */
    @XmlAttribute(name = "Number")
    protected String number;
    /**
     * Converted through Adapter2 in both directions; the field holds the converted value, not the
     * attribute text.
     */
    @XmlAttribute(name = "WriteAccessRef")
    @XmlJavaTypeAdapter(Adapter2.class)
    protected StStandardAccessRight writeAccessRef;
    @XmlAttribute(name = "RWDirection")
    protected StRWDirection rwDirection;

    /**
     * Gets the value of the name property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the fileName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getFileName() {
        return fileName;
    }

    /**
     * Sets the value of the fileName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setFileName(String value) {
        this.fileName = value;
    }

    /**
     * Gets the value of the hashName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getHashName() {
        return hashName;
    }

    /**
     * Sets the value of the hashName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setHashName(String value) {
        this.hashName = value;
    }

    /**
     * Gets the value of the number property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getNumber() {
        return number;
    }

    /**
     * Sets the value of the number property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setNumber(String value) {
        this.number = value;
    }

    /**
     * Gets the value of the writeAccessRef property.
     *
     * @return possible object is
     * {@link StStandardAccessRight }
     */
    public StStandardAccessRight getWriteAccessRef() {
        // When the attribute is absent the field stays null and the schema default is built by
        // converting the literal "Run" through Adapter2 on every call. Because the field is
        // untouched, marshalling still omits the attribute.
        if (writeAccessRef == null) {
            return new Adapter2().unmarshal("Run");
        } else {
            return writeAccessRef;
        }
    }

    /**
     * Sets the value of the writeAccessRef property.
     *
     * @param value allowed object is
     *              {@link StStandardAccessRight }
     */
    public void setWriteAccessRef(StStandardAccessRight value) {
        this.writeAccessRef = value;
    }

    /**
     * Gets the value of the rwDirection property.
     *
     * @return possible object is
     * {@link StRWDirection }
     */
    public StRWDirection getRWDirection() {
        // Absent means BIDIRECTIONAL. Callers cannot tell this default from an explicit value, and
        // setting null brings the default back.
        if (rwDirection == null) {
            return StRWDirection.BIDIRECTIONAL;
        } else {
            return rwDirection;
        }
    }

    /**
     * Sets the value of the rwDirection property.
     *
     * @param value allowed object is
     *              {@link StRWDirection }
     */
    public void setRWDirection(StRWDirection value) {
        this.rwDirection = value;
    }

}
