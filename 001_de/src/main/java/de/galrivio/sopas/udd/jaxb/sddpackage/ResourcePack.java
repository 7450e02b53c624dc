/*
 * Binds a ResourcePack element that carries a single required Class attribute.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "ResourcePack")
public class ResourcePack {

    /**
     * The field is named clazz because class is a Java keyword; the annotation sets the XML
     * attribute name Class explicitly.
     */
    @XmlAttribute(name = "Class", required = true)
    protected String clazz;


    public String getClazz() {
        return clazz;
    }


    public void setClazz(String value) {
        this.clazz = value;
    }

}
