package de.galrivio.sopas.udd.jaxb.cid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for tStruct complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tStruct", propOrder = {
    "basicTypeOrStructOrArray"
})
@XmlSeeAlso({
    // Registers the subclasses with the JAXB context, so instances of them can be bound wherever a
    // TStruct is expected.
    TStructTypeNamed.class,
    TOverwriteableStruct.class
})
public class TStruct {

    // The element name picks the class of each list item, and the class picks the element name on
    // output. Items of any other class cannot be marshalled. Document order of mixed children is
    // kept.
    @XmlElements({
        @XmlElement(name = "BasicType", type = TBasicTypeNamed.class),
        @XmlElement(name = "Struct", type = TStructTypeNamed.class),
        @XmlElement(name = "Array", type = TArrayTypeNamed.class),
        @XmlElement(name = "UserType", type = TUserTypeReferenceNamed.class)
    })
    protected List<Object> basicTypeOrStructOrArray;
    @XmlAttribute(name = "OverWriteType")
    protected String overWriteType;

    /**
     * Gets the value of the basicTypeOrStructOrArray property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the basicTypeOrStructOrArray property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBasicTypeOrStructOrArray().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TBasicTypeNamed }
     * {@link de.galrivio.sopas.udd.jaxb.cid.TStructTypeNamed }
     * {@link TArrayTypeNamed }
     * {@link TUserTypeReferenceNamed }
     * 
     * 
     */
    public List<Object> getBasicTypeOrStructOrArray() {
        // The list is created lazily, so an element with no children leaves the field null until
        // this is called. The list is live and has no setter; callers edit it in place.
        if (basicTypeOrStructOrArray == null) {
            basicTypeOrStructOrArray = new ArrayList<Object>();
        }
        return this.basicTypeOrStructOrArray;
    }

    /**
     * Gets the value of the overWriteType property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOverWriteType() {
        return overWriteType;
    }

    /**
     * Sets the value of the overWriteType property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOverWriteType(String value) {
        this.overWriteType = value;
    }

}
