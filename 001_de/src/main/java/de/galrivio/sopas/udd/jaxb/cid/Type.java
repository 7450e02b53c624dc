package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für anonymous complex type.
 *
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 *
 * <pre>
 * &lt;complexType&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;choice&gt;
 *         &lt;element name="BasicType" type="tBasicType"/&gt;
 *         &lt;element name="Struct" type="tStruct"/&gt;
 *         &lt;element name="Array" type="tArray"/&gt;
 *       &lt;/choice&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"basicType", "struct", "array"})
@XmlRootElement(name = "Type")
public class Type {

    // This is an anonymous type, marked by the empty XmlType name, bound to the root element Type,
    // so instances can be marshalled on their own as a document. Unlike TVariable, the choice here
    // has no UserType option. Exactly one of these three fields should be set, and the setters do
    // not clear the others.
    @XmlElement(name = "BasicType")
    protected TBasicType basicType;
    @XmlElement(name = "Struct")
    protected TStruct struct;
    @XmlElement(name = "Array")
    protected TArray array;

    /**
     * Ruft den Wert der basicType-Eigenschaft ab.
     * 
     * @return possible object is {@link TBasicType }
     * 
     */
    public TBasicType getBasicType() {
        // Null here only means this option was not chosen. Callers have to check all three getters
        // to find the one that is set.
        return basicType;
    }

    /**
     * Legt den Wert der basicType-Eigenschaft fest.
     * 
     * @param value allowed object is {@link TBasicType }
     * 
     */
    public void setBasicType(TBasicType value) {
        this.basicType = value;
    }

    /**
     * Ruft den Wert der struct-Eigenschaft ab.
     * 
     * @return possible object is {@link TStruct }
     * 
     */
    public TStruct getStruct() {
        return struct;
    }

    /**
     * Legt den Wert der struct-Eigenschaft fest.
     * 
     * @param value allowed object is {@link TStruct }
     * 
     */
    public void setStruct(TStruct value) {
        this.struct = value;
    }

    /**
     * Ruft den Wert der array-Eigenschaft ab.
     * 
     * @return possible object is {@link TArray }
     * 
     */
    public TArray getArray() {
        return array;
    }

    /**
     * Legt den Wert der array-Eigenschaft fest.
     * 
     * @param value allowed object is {@link TArray }
     * 
     */
    public void setArray(TArray value) {
        this.array = value;
    }

}
