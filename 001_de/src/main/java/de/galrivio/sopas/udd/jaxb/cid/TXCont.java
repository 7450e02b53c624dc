package de.galrivio.sopas.udd.jaxb.cid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für tXCont complex type.
 *
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 *
 * <pre>
 * &lt;complexType name="tXCont"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;choice maxOccurs="unbounded" minOccurs="0"&gt;
 *         &lt;element name="IntX" type="tIntX"/&gt;
 *         &lt;element name="UIntX" type="tUIntX"/&gt;
 *         &lt;element name="BoolX" type="tBoolX"/&gt;
 *         &lt;element name="EnumX" type="tEnumX"/&gt;
 *       &lt;/choice&gt;
 *       &lt;attribute name="OverWriteType"&gt;
 *         &lt;simpleType&gt;
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *           &lt;/restriction&gt;
 *         &lt;/simpleType&gt;
 *       &lt;/attribute&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tXCont", propOrder = {"boolXOrIntXOrUIntX"})
public class TXCont {

    // Like TXByte, this holds an unbounded choice as one ordered list of JAXBElement wrappers. The
    // allowed kinds differ, though: this one takes BoolX where TXByte takes Bool. Putting a Bool
    // wrapper in here would not match the schema for tXCont.
    @XmlElementRefs({@XmlElementRef(name = "IntX", type = JAXBElement.class),
            @XmlElementRef(name = "UIntX", type = JAXBElement.class), @XmlElementRef(name = "BoolX", type = JAXBElement.class),
            @XmlElementRef(name = "EnumX", type = JAXBElement.class)})
    protected List<JAXBElement<?>> boolXOrIntXOrUIntX;
    // The schema restriction on string adds no facets, so the attribute holds any text. It is null
    // when absent and has no default in the getter.
    @XmlAttribute(name = "OverWriteType")
    protected String overWriteType;

    /**
     * Gets the value of the boolXOrIntXOrUIntX property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB
     * object. This is why there is not a <CODE>set</CODE> method for the boolXOrIntXOrUIntX property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getBoolXOrIntXOrUIntX().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement }{@code <}{@link TIntX }{@code >}
     * {@link JAXBElement }{@code <}{@link TUIntX }{@code >}
     * {@link JAXBElement }{@code <}{@link TBoolX }{@code >}
     * {@link JAXBElement }{@code <}{@link TEnumX }{@code >}
     * 
     * 
     */
    public List<JAXBElement<?>> getBoolXOrIntXOrUIntX() {
        // The list is created on first access, so this getter never returns null and changes to
        // the returned list go straight into this object. Emptying it removes every child element
        // on marshal.
        if (boolXOrIntXOrUIntX == null) {
            boolXOrIntXOrUIntX = new ArrayList<JAXBElement<?>>();
        }
        return this.boolXOrIntXOrUIntX;
    }

    /**
     * Ruft den Wert der overWriteType-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getOverWriteType() {
        return overWriteType;
    }

    /**
     * Legt den Wert der overWriteType-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setOverWriteType(String value) {
        this.overWriteType = value;
    }

}
