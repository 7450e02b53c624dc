package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for tNumericX complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tNumericX")
public class TNumericX
        extends TNumeric {

    /**
     * Width is required only in the schema sense and is kept as text; getWidth returns null when
     * it is missing. The bounds and fixed-point settings are inherited from TNumeric.
     */
    @XmlAttribute(name = "Width", required = true)
    protected String width;
    /**
     * No default; getUsage returns null when the attribute is absent.
     */
    @XmlAttribute(name = "Usage")
    protected StUsage usage;
    /**
     * Name, CommunicationName and Description belong to this subclass; TNumeric has none of them.
     * Name and CommunicationName are whitespace-collapsed on unmarshal, while Description is kept
     * verbatim.
     */
    @XmlAttribute(name = "Name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;
    @XmlAttribute(name = "CommunicationName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String communicationName;
    @XmlAttribute(name = "Description")
    protected String description;

    /**
     * Gets the value of the width property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getWidth() {
        return width;
    }

    /**
     * Sets the value of the width property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setWidth(String value) {
        this.width = value;
    }

    /**
     * Gets the value of the usage property.
     *
     * @return possible object is
     * {@link StUsage }
     */
    public StUsage getUsage() {
        return usage;
    }

    /**
     * Sets the value of the usage property.
     *
     * @param value allowed object is
     *              {@link StUsage }
     */
    public void setUsage(StUsage value) {
        this.usage = value;
    }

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
     * Gets the value of the communicationName property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getCommunicationName() {
        return communicationName;
    }

    /**
     * Sets the value of the communicationName property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setCommunicationName(String value) {
        this.communicationName = value;
    }

    /**
     * Gets the value of the description property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setDescription(String value) {
        this.description = value;
    }

}
