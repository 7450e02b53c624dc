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
 * Java-Klasse für tXByte complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="tXByte"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;choice maxOccurs="unbounded" minOccurs="0"&gt;
 *           &lt;element ref="UIntX"/&gt;
 *           &lt;element ref="IntX"/&gt;
 *           &lt;element ref="EnumX"/&gt;
 *           &lt;element ref="Bool"/&gt;
 *         &lt;/choice&gt;
 *       &lt;/sequence&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tXByte", propOrder = {
    "boolOrIntXOrUIntX"
})
public class TXByte {

    // All four element kinds share one list in document order. Each entry's element name tells
    // whether it is UIntX, IntX, EnumX or Bool, so check the name before casting the value.
    @XmlElementRefs({
        @XmlElementRef(name = "UIntX", type = JAXBElement.class),
        @XmlElementRef(name = "IntX", type = JAXBElement.class),
        @XmlElementRef(name = "EnumX", type = JAXBElement.class),
        @XmlElementRef(name = "Bool", type = JAXBElement.class)
    })
    protected List<JAXBElement<?>> boolOrIntXOrUIntX;

    /**
     * Gets the value of the boolOrIntXOrUIntX property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the boolOrIntXOrUIntX property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBoolOrIntXOrUIntX().add(newItem);
     * </pre>
     * 
     */
    public List<JAXBElement<?>> getBoolOrIntXOrUIntX() {
        // The list is created on first access, so a missing sequence reads as an empty list rather
        // than null. The schema allows zero items here.
        if (boolOrIntXOrUIntX == null) {
            boolOrIntXOrUIntX = new ArrayList<JAXBElement<?>>();
        }
        return this.boolOrIntXOrUIntX;
    }

}
