package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for tGlobalCondition complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tGlobalCondition", propOrder = {
        "usedVariables"
})
public class TGlobalCondition {

    // Required in the schema, but not checked here, so getUsedVariables returns null if the
    // element is missing.
    @XmlElement(name = "UsedVariables", required = true)
    protected TUsedVariables usedVariables;
    // CollapsedStringAdapter trims and collapses whitespace on unmarshal, so an attribute written
    // as " Foo " reads back as "Foo". Required only in the schema sense.
    @XmlAttribute(name = "Name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;
    // Optional NMTOKEN, whitespace-collapsed like Name; null when absent, with no fallback to
    // Name.
    @XmlAttribute(name = "CommunicationName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String communicationName;
    // Free text with no whitespace adapter, so leading and trailing spaces are kept.
    @XmlAttribute(name = "Description")
    protected String description;

    /**
     * Gets the value of the usedVariables property.
     *
     * @return possible object is
     * {@link TUsedVariables }
     */
    public TUsedVariables getUsedVariables() {
        return usedVariables;
    }

    /**
     * Sets the value of the usedVariables property.
     *
     * @param value allowed object is
     *              {@link TUsedVariables }
     */
    public void setUsedVariables(TUsedVariables value) {
        this.usedVariables = value;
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
