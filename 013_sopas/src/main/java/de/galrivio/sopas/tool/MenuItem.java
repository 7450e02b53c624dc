package de.galrivio.sopas.tool;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.CollapsedStringAdapter;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * <p>
 * Java-Klasse fur anonymous complex type.
 * 
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser
 * Klasse enthalten ist.
 * 
 * <pre>
 * &lt;complexType>
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}MenuItem" maxOccurs="unbounded"/>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "menuItem"
})
@XmlRootElement(name = "MenuItem")
public class MenuItem {

    // Children use the same element name and type as their parent, so menus nest to any depth. A
    // leaf item keeps this field null until getMenuItem() is called.
    @XmlElement(name = "MenuItem", required = true)
    protected List<MenuItem> menuItem;
    // ActionName is optional here and stays null when the attribute is absent, unlike ToolbarItem,
    // where it is required.
    @XmlAttribute(name = "ActionName")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String actionName;
    @XmlAttribute(name = "Caption", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String caption;
    // Condition is optional; null means the attribute was not present in the XML.
    @XmlAttribute(name = "Condition")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String condition;
    // DeviceRelated is kept as a collapsed string; this class does not parse it any further.
    @XmlAttribute(name = "DeviceRelated")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String deviceRelated;
    // This attribute has no collapsing adapter, so its whitespace is kept exactly as written. The
    // other string attributes are trimmed.
    @XmlAttribute(name = "Generated_ImportedFrom")
    @XmlSchemaType(name = "anySimpleType")
    protected String generatedImportedFrom;
    // Without an explicit name, JAXB takes the field name, so the XML attribute is "minUserLevel"
    // in lower camel case. The other attributes are capitalised.
    @XmlAttribute
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String minUserLevel;

    /**
     * Gets the value of the menuItem property.
     * 
     * <p>
     * This accessor method returns a reference to the live list, not a
     * snapshot. Therefore any modification you make to the returned list will
     * be present inside the JAXB object. This is why there is not a
     * <CODE>set</CODE> method for the menuItem property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * 
     * <pre>
     * getMenuItem().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list {@link MenuItem }
     * 
     * 
     */
    public List<MenuItem> getMenuItem() {
        // The list is created lazily, so a leaf item returns an empty live list rather than null.
        // Adding to it makes the item a submenu when marshalled.
        if (menuItem == null) {
            menuItem = new ArrayList<MenuItem>();
        }
        return this.menuItem;
    }

    /**
     * Ruft den Wert der actionName-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getActionName() {
        return actionName;
    }

    /**
     * Legt den Wert der actionName-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setActionName(String value) {
        this.actionName = value;
    }

    /**
     * Ruft den Wert der caption-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCaption() {
        return caption;
    }

    /**
     * Legt den Wert der caption-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCaption(String value) {
        this.caption = value;
    }

    /**
     * Ruft den Wert der condition-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getCondition() {
        return condition;
    }

    /**
     * Legt den Wert der condition-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setCondition(String value) {
        this.condition = value;
    }

    /**
     * Ruft den Wert der deviceRelated-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getDeviceRelated() {
        return deviceRelated;
    }

    /**
     * Legt den Wert der deviceRelated-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setDeviceRelated(String value) {
        this.deviceRelated = value;
    }

    /**
     * Ruft den Wert der generatedImportedFrom-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getGeneratedImportedFrom() {
        return generatedImportedFrom;
    }

    /**
     * Legt den Wert der generatedImportedFrom-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setGeneratedImportedFrom(String value) {
        this.generatedImportedFrom = value;
    }

    /**
     * Ruft den Wert der minUserLevel-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getMinUserLevel() {
        return minUserLevel;
    }

    /**
     * Legt den Wert der minUserLevel-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setMinUserLevel(String value) {
        this.minUserLevel = value;
    }

}
