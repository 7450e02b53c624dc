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
 * <p>Java class for tGlobalWriteCondition complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tGlobalWriteCondition", propOrder = {
        "usedVariables"
})
public class TGlobalWriteCondition {

    // Optional, unlike TGlobalCondition where UsedVariables is required; getUsedVariables returns
    // null when absent.
    @XmlElement(name = "UsedVariables")
    protected TUsedVariables usedVariables;
    // Null when absent; the getter then returns the same default path as
    // TGlobalPrePostReadWriteAction.
    @XmlAttribute(name = "ConcernedVariablesXPath")
    protected String concernedVariablesXPath;
    // Whitespace is collapsed on unmarshal. Required only in the schema sense, so getName can
    // return null.
    @XmlAttribute(name = "Name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;
    @XmlAttribute(name = "CommunicationName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String communicationName;
    // Description is free text and is kept as written.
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
     * Gets the value of the concernedVariablesXPath property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getConcernedVariablesXPath() {
        // The default path selects every Variable of every Group of every Block under
        // /Device/IFD/CID. It is returned only from the getter, so an object built without this
        // attribute marshals without it.
        if (concernedVariablesXPath == null) {
            return "/Device/IFD/CID/Block/Group/Variable";
        } else {
            return concernedVariablesXPath;
        }
    }

    /**
     * Sets the value of the concernedVariablesXPath property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setConcernedVariablesXPath(String value) {
        this.concernedVariablesXPath = value;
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
