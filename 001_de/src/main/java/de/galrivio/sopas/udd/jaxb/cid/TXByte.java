package de.galrivio.sopas.udd.jaxb.cid;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für tXByte complex type.
 *
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 *
 * <pre>
 * &lt;complexType name="tXByte"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;choice maxOccurs="unbounded" minOccurs="0"&gt;
 *         &lt;element name="EnumX" type="tEnumX"/&gt;
 *         &lt;element name="IntX" type="tIntX"/&gt;
 *         &lt;element name="Bool" type="tBool"/&gt;
 *         &lt;element name="UIntX" type="tUIntX"/&gt;
 *       &lt;/choice&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tXByte", propOrder = {"boolOrIntXOrUIntX"})
public class TXByte {

    // The unbounded choice turns into one mixed list in document order. Entries are JAXBElement
    // wrappers because the element name is what tells the four kinds apart. The field name lists
    // only three kinds, yet EnumX entries are kept here too. Each referenced name needs a matching
    // element declaration registered with the JAXB context.
    @XmlElementRefs({@XmlElementRef(name = "EnumX", type = JAXBElement.class),
            @XmlElementRef(name = "IntX", type = JAXBElement.class), @XmlElementRef(name = "Bool", type = JAXBElement.class),
            @XmlElementRef(name = "UIntX", type = JAXBElement.class)})
    protected List<JAXBElement<?>> boolOrIntXOrUIntX;

    /**
     * Gets the value of the boolOrIntXOrUIntX property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB
     * object. This is why there is not a <CODE>set</CODE> method for the boolOrIntXOrUIntX property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getBoolOrIntXOrUIntX().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement }{@code &lt;}{@link TEnumX }{@code &gt;}
     * {@link JAXBElement }{@code &lt;}{@link TIntX }{@code &gt;}
     * {@link JAXBElement }{@code &lt;}{@link TBool }{@code &gt;}
     * {@link JAXBElement }{@code &lt;}{@link TUIntX }{@code &gt;}
     * 
     * 
     */
    public List<JAXBElement<?>> getBoolOrIntXOrUIntX() {
        // The list is created on first access, so this getter never returns null. There is no
        // setter: callers add or remove items on the live list. An empty list marshals to nothing,
        // so in XML an empty list and an absent one look the same.
        if (boolOrIntXOrUIntX == null) {
            boolOrIntXOrUIntX = new ArrayList<JAXBElement<?>>();
        }
        return this.boolOrIntXOrUIntX;
    }

}
