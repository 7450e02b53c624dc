package de.galrivio.sopas.udd.jaxb.cid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>Java class for tGroup complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tGroup", propOrder = {
        "variableOrEventOutOrMethodIn"
})
public class TGroup {

    // Each item is written as the element mapped to its class: TVariable as Variable, TEventOut as
    // EventOut, TMethodIn as MethodIn and TFile as File. A single list keeps the document order of
    // these mixed children. An object of any other class has no element name and cannot be
    // marshalled.
    @XmlElements({
            @XmlElement(name = "Variable", type = TVariable.class),
            @XmlElement(name = "EventOut", type = TEventOut.class),
            @XmlElement(name = "MethodIn", type = TMethodIn.class),
            @XmlElement(name = "File", type = TFile.class)
    })
    protected List<Object> variableOrEventOutOrMethodIn;
    // Required only in the schema sense; whitespace is collapsed on unmarshal.
    @XmlAttribute(name = "Name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;
    @XmlAttribute(name = "CommunicationName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String communicationName;
    // Description is not collapsed and is kept verbatim.
    @XmlAttribute(name = "Description")
    protected String description;

    /**
     * Gets the value of the variableOrEventOutOrMethodIn property.
     *
     * <p>This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the variableOrEventOutOrMethodIn property.
     *
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getVariableOrEventOutOrMethodIn().add(newItem);
     * </pre>
     *
     *
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TVariable }
     * {@link TEventOut }
     * {@link TMethodIn }
     * {@link TFile }
     *
     *
     */
    public List<Object> getVariableOrEventOutOrMethodIn() {
        // Created lazily, so callers always get the live list and the field is never null after
        // this call. An empty list marshals to no child elements.
        if (variableOrEventOutOrMethodIn == null) {
            variableOrEventOutOrMethodIn = new ArrayList<>();
        }
        return this.variableOrEventOutOrMethodIn;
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
