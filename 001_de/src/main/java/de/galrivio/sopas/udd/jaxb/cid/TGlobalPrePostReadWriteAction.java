package de.galrivio.sopas.udd.jaxb.cid;

import de.galrivio.sopas.udd.jaxb.cid.adapter.StSopasBoolean;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for tGlobalPrePostReadWriteAction complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tGlobalPrePostReadWriteAction", propOrder = {
        "usedVariables"
})
public class TGlobalPrePostReadWriteAction {

    // Optional here, unlike in TGlobalCondition; getUsedVariables returns null when the element is
    // absent.
    @XmlElement(name = "UsedVariables")
    protected TUsedVariables usedVariables;
    // Null when absent; the getter substitutes a default path instead.
    @XmlAttribute(name = "ConcernedVariablesXPath")
    protected String concernedVariablesXPath;
    // Required only in the schema sense; getType returns null when the attribute is missing.
    @XmlAttribute(name = "Type", required = true)
    protected StAction type;
    // Converted through Adapter1; the getter supplies a default when the attribute is absent.
    @XmlAttribute(name = "WithSVIdxAsParameter")
    @XmlJavaTypeAdapter(Adapter1.class)
    protected StSopasBoolean withSVIdxAsParameter;
    // Name and CommunicationName are whitespace-collapsed NMTOKENs, handled as in
    // TGlobalCondition.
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
        // An absent attribute falls back to the path selecting every Variable of every Group of
        // every Block under /Device/IFD/CID. The default exists only in this getter; the field
        // stays null, so marshalling writes no attribute.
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
     * Gets the value of the type property.
     *
     * @return possible object is
     * {@link StAction }
     */
    public StAction getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     *
     * @param value allowed object is
     *              {@link StAction }
     */
    public void setType(StAction value) {
        this.type = value;
    }

    /**
     * Gets the value of the withSVIdxAsParameter property.
     *
     * @return possible object is
     * {@link StSopasBoolean }
     */
    public StSopasBoolean getWithSVIdxAsParameter() {
        // Absent means the value Adapter1 produces from "False", converted anew on each call. The
        // field stays null, so an explicit False cannot be told apart from a missing attribute.
        if (withSVIdxAsParameter == null) {
            return new Adapter1().unmarshal("False");
        } else {
            return withSVIdxAsParameter;
        }
    }

    /**
     * Sets the value of the withSVIdxAsParameter property.
     *
     * @param value allowed object is
     *              {@link StSopasBoolean }
     */
    public void setWithSVIdxAsParameter(StSopasBoolean value) {
        this.withSVIdxAsParameter = value;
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
