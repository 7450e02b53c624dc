/*
 * Binds a Resources element: a required PackageName attribute plus up to five optional child
 * resource elements, each held in its own field. JAXB fills the fields directly through field
 * access, so the getters and setters matter only to Java code. When marshalled, the children
 * appear in the fixed propOrder sequence: text, image, XML arguments, property bean, then resource
 * pack. A null field writes no element.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "textResource", "imageResource", "xmlArgumentsResource", "propertyBeanResource", "resourcePack" })
@XmlRootElement(name = "Resources")
public class Resources {

    // None of the child elements is marked required, so any getter here may return null after
    // unmarshalling; one field per type means the object holds at most one element of each kind.
    @XmlElement(name = "TextResource")
    protected TextResource textResource;
    @XmlElement(name = "ImageResource")
    protected ImageResource imageResource;
    @XmlElement(name = "XmlArgumentsResource")
    protected XmlArgumentsResource xmlArgumentsResource;
    @XmlElement(name = "PropertyBeanResource")
    protected PropertyBeanResource propertyBeanResource;
    @XmlElement(name = "ResourcePack")
    protected ResourcePack resourcePack;
    // PackageName is required in a generated schema; without validation, a missing PackageName
    // unmarshals as null.
    @XmlAttribute(name = "PackageName", required = true)
    protected String packageName;


    public TextResource getTextResource() {
        return textResource;
    }


    public void setTextResource(TextResource value) {
        this.textResource = value;
    }


    public ImageResource getImageResource() {
        return imageResource;
    }


    public void setImageResource(ImageResource value) {
        this.imageResource = value;
    }


    public XmlArgumentsResource getXmlArgumentsResource() {
        return xmlArgumentsResource;
    }


    public void setXmlArgumentsResource(XmlArgumentsResource value) {
        this.xmlArgumentsResource = value;
    }


    public PropertyBeanResource getPropertyBeanResource() {
        return propertyBeanResource;
    }


    public void setPropertyBeanResource(PropertyBeanResource value) {
        this.propertyBeanResource = value;
    }


    public ResourcePack getResourcePack() {
        return resourcePack;
    }


    public void setResourcePack(ResourcePack value) {
        this.resourcePack = value;
    }


    public String getPackageName() {
        return packageName;
    }


    public void setPackageName(String value) {
        this.packageName = value;
    }

}
