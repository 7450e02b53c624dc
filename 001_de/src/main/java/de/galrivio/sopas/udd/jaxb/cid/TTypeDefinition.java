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
 * <p>Java class for tTypeDefinition complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tTypeDefinition", propOrder = {
    "struct",
    "basicType",
    "array"
})
public class TTypeDefinition {

    // Struct, BasicType and Array are independent fields. Nothing here stops more than one being
    // set, and every non-null one is written in the propOrder sequence Struct, BasicType, Array.
    @XmlElement(name = "Struct")
    protected TOverwriteableStruct struct;
    @XmlElement(name = "BasicType")
    protected TBasicType basicType;
    @XmlElement(name = "Array")
    protected TArray array;
    // Name is required. On unmarshal, CollapsedStringAdapter trims the ends and collapses inner
    // whitespace runs, so " x  y " becomes "x y".
    @XmlAttribute(name = "Name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String name;
    // Optional, collapsed like Name on unmarshal. The field is null when the attribute is absent.
    @XmlAttribute(name = "CommunicationName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NMTOKEN")
    protected String communicationName;
    // Kept verbatim, with no whitespace collapsing, unlike Name and CommunicationName.
    @XmlAttribute(name = "Description")
    protected String description;

    /**
     * Gets the value of the struct property.
     * 
     * @return
     *     possible object is
     *     {@link TOverwriteableStruct }
     *     
     */
    public TOverwriteableStruct getStruct() {
        return struct;
    }

    /**
     * Sets the value of the struct property.
     * 
     * @param value
     *     allowed object is
     *     {@link TOverwriteableStruct }
     *     
     */
    public void setStruct(TOverwriteableStruct value) {
        this.struct = value;
    }

    /**
     * Gets the value of the basicType property.
     * 
     * @return
     *     possible object is
     *     {@link TBasicType }
     *     
     */
    public TBasicType getBasicType() {
        return basicType;
    }

    /**
     * Sets the value of the basicType property.
     * 
     * @param value
     *     allowed object is
     *     {@link TBasicType }
     *     
     */
    public void setBasicType(TBasicType value) {
        this.basicType = value;
    }

    /**
     * Gets the value of the array property.
     * 
     * @return
     *     possible object is
     *     {@link TArray }
     *     
     */
    public TArray getArray() {
        return array;
    }

    /**
     * Sets the value of the array property.
     * 
     * @param value
     *     allowed object is
     *     {@link TArray }
     *     
     */
    public void setArray(TArray value) {
        this.array = value;
    }

    /**
     * Gets the value of the name property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the value of the name property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Gets the value of the communicationName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCommunicationName() {
        return communicationName;
    }

    /**
     * Sets the value of the communicationName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCommunicationName(String value) {
        this.communicationName = value;
    }

    /**
     * Gets the value of the description property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the value of the description property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setDescription(String value) {
        this.description = value;
    }

}
