package de.galrivio.sopas.tool;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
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
 *       &lt;attribute name="Generated_ImportedFrom" use="required" type="{http://www.w3.org/2001/XMLSchema}anySimpleType" />
 *       &lt;attribute name="ToolTip" use="required" type="{http://www.w3.org/2001/XMLSchema}NCName" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ToolbarItem")
public class ToolbarItem {

    /**
     * ActionName is required here, while on MenuItem it is optional. The value is trimmed and its
     * inner whitespace collapsed on read.
     */
    @XmlAttribute(name = "ActionName", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String actionName;
    /**
     * Condition is optional and stays null when the attribute is absent.
     */
    @XmlAttribute(name = "Condition")
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String condition;
    /**
     * Generated_ImportedFrom has no collapsing adapter, so leading, trailing and inner whitespace
     * are kept verbatim.
     */
    @XmlAttribute(name = "Generated_ImportedFrom", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String generatedImportedFrom;
    /**
     * The Image value is collapsed like the other NCName attributes, so " a  b " reads as "a b".
     */
    @XmlAttribute(name = "Image", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String image;
    /**
     * The Name attribute is required and its whitespace is collapsed on read.
     */
    @XmlAttribute(name = "Name", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String name;
    /**
     * ToolTip is required and collapsed, so line breaks written in the XML become single spaces.
     */
    @XmlAttribute(name = "ToolTip", required = true)
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String toolTip;
    /**
     * Without an explicit name, the XML attribute is "minUserLevel", not capitalised like its
     * siblings. It is optional and null when absent.
     */
    @XmlAttribute
    @XmlJavaTypeAdapter(CollapsedStringAdapter.class)
    @XmlSchemaType(name = "NCName")
    protected String minUserLevel;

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
     * Ruft den Wert der image-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getImage() {
        return image;
    }

    /**
     * Legt den Wert der image-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setImage(String value) {
        this.image = value;
    }

    /**
     * Ruft den Wert der name-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getName() {
        return name;
    }

    /**
     * Legt den Wert der name-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setName(String value) {
        this.name = value;
    }

    /**
     * Ruft den Wert der toolTip-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getToolTip() {
        return toolTip;
    }

    /**
     * Legt den Wert der toolTip-Eigenschaft fest.
     * 
     * @param value
     *            allowed object is {@link String }
     * 
     */
    public void setToolTip(String value) {
        this.toolTip = value;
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
