package de.galrivio.sopas.udd.jaxb.sddpackage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>Java class for ResourcesType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="ResourcesType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;choice maxOccurs="unbounded" minOccurs="0">
 *         &lt;element name="TextResource" type="{}TextResourceType"/>
 *         &lt;element name="ImageResource" type="{}ImageResourceType"/>
 *         &lt;element name="XmlArgumentsResource" type="{}XmlArgumentsResourceType"/>
 *         &lt;element name="PropertyBeanResource" type="{}PropertyBeanResourceType"/>
 *         &lt;element name="ResourcePack" type="{}ResourcePackType"/>
 *       &lt;/choice>
 *       &lt;attribute name="PackageName" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ResourcesType", propOrder = {
    "textResourceOrImageResourceOrXmlArgumentsResource"
})
public class ResourcesType {

    // One mixed list keeps all five resource kinds in their document order. The element name is
    // chosen from each item's class, so only these five types can be written. Any other object in
    // the list cannot be marshalled.
    @XmlElements({
        @XmlElement(name = "TextResource", type = TextResourceType.class),
        @XmlElement(name = "ImageResource", type = ImageResourceType.class),
        @XmlElement(name = "XmlArgumentsResource", type = XmlArgumentsResourceType.class),
        @XmlElement(name = "PropertyBeanResource", type = PropertyBeanResourceType.class),
        @XmlElement(name = "ResourcePack", type = ResourcePackType.class)
    })
    protected List<Object> textResourceOrImageResourceOrXmlArgumentsResource;
    // PackageName is required by the schema, but this field stays null if the attribute is missing
    // and no validation runs.
    @XmlAttribute(name = "PackageName", required = true)
    protected String packageName;

    /**
     * Gets the value of the textResourceOrImageResourceOrXmlArgumentsResource property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the textResourceOrImageResourceOrXmlArgumentsResource property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getTextResourceOrImageResourceOrXmlArgumentsResource().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link TextResourceType }
     * {@link ImageResourceType }
     * {@link XmlArgumentsResourceType }
     * {@link PropertyBeanResourceType }
     * {@link ResourcePackType }
     * 
     * 
     */
    public List<Object> getTextResourceOrImageResourceOrXmlArgumentsResource() {
        // The list is created on first access, so callers never get null. An empty list writes no
        // child elements, which the schema allows because the choice has minOccurs 0.
        if (textResourceOrImageResourceOrXmlArgumentsResource == null) {
            textResourceOrImageResourceOrXmlArgumentsResource = new ArrayList<Object>();
        }
        return this.textResourceOrImageResourceOrXmlArgumentsResource;
    }

    /**
     * Gets the value of the packageName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Sets the value of the packageName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setPackageName(String value) {
        this.packageName = value;
    }

}
