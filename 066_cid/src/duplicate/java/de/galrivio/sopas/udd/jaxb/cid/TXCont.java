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
 * Java-Klasse für tXCont complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType name="tXCont"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;sequence&gt;
 *         &lt;choice maxOccurs="unbounded"&gt;
 *           &lt;element ref="BoolX"/&gt;
 *           &lt;element ref="EnumX"/&gt;
 *           &lt;element ref="IntX"/&gt;
 *           &lt;element ref="UIntX"/&gt;
 *         &lt;/choice&gt;
 *       &lt;/sequence&gt;
 *       &lt;attribute name="OverWriteType" type="{http://www.w3.org/2001/XMLSchema}string" /&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tXCont", propOrder = {
    "boolXOrIntXOrUIntX"
})
public class TXCont {

    // Unlike tXByte, this list holds BoolX rather than Bool. The choice sets no minOccurs, so the
    // schema expects at least one item. Nothing here rejects an empty list, which marshals with no
    // child elements.
    @XmlElementRefs({
        @XmlElementRef(name = "BoolX", type = JAXBElement.class),
        @XmlElementRef(name = "EnumX", type = JAXBElement.class),
        @XmlElementRef(name = "IntX", type = JAXBElement.class),
        @XmlElementRef(name = "UIntX", type = JAXBElement.class)
    })
    protected List<JAXBElement<?>> boolXOrIntXOrUIntX;
    // This attribute is optional and null when absent, and its getter supplies no default.
    @XmlAttribute(name = "OverWriteType")
    protected String overWriteType;

    /**
     * Gets the value of the boolXOrIntXOrUIntX property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the boolXOrIntXOrUIntX property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBoolXOrIntXOrUIntX().add(newItem);
     * </pre>
     * 
     */
    public List<JAXBElement<?>> getBoolXOrIntXOrUIntX() {
        // The list is created on first access, and the field stays null until then. With no
        // setter, items are added through the returned live list.
        if (boolXOrIntXOrUIntX == null) {
            boolXOrIntXOrUIntX = new ArrayList<JAXBElement<?>>();
        }
        return this.boolXOrIntXOrUIntX;
    }

    /**
     * Ruft den Wert der overWriteType-Eigenschaft ab.
     * 
     * @return possible object is
     *     {@link String }
     *     
     */
    public String getOverWriteType() {
        return overWriteType;
    }

    /**
     * Legt den Wert der overWriteType-Eigenschaft fest.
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
