/*
 * Binds a PropertyBeanResource element whose BundleName and AliasBundle attributes map onto two
 * string fields; with field access, JAXB skips the accessors when reading or writing XML.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "PropertyBeanResource")
public class PropertyBeanResource {

    /**
     * Both attributes are declared required, yet without schema validation a missing one
     * unmarshals as null, so either getter can return null.
     */
    @XmlAttribute(name = "BundleName", required = true)
    protected String bundleName;
    @XmlAttribute(name = "AliasBundle", required = true)
    protected String aliasBundle;


    public String getBundleName() {
        return bundleName;
    }


    public void setBundleName(String value) {
        this.bundleName = value;
    }


    public String getAliasBundle() {
        return aliasBundle;
    }


    public void setAliasBundle(String value) {
        this.aliasBundle = value;
    }

}
