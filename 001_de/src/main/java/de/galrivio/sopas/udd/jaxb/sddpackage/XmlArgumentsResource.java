/*
 * Binds an XmlArgumentsResource element with two required attributes, XML and Class, each mapped
 * onto a string field.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "XmlArgumentsResource")
public class XmlArgumentsResource {

    @XmlAttribute(name = "XML", required = true)
    protected String xml;
    /**
     * The field is stored as clazz because class is a Java keyword; the annotation keeps the XML
     * name Class.
     */
    @XmlAttribute(name = "Class", required = true)
    protected String clazz;


    /**
     * The accessors keep the uppercase XML spelling, getXML and setXML, although the field is
     * lowercase.
     */
    public String getXML() {
        return xml;
    }


    public void setXML(String value) {
        this.xml = value;
    }


    public String getClazz() {
        return clazz;
    }


    public void setClazz(String value) {
        this.clazz = value;
    }

}
