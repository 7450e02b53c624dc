/*
 * Binds a TextResource element whose only content is a required BundleName attribute, mapped
 * directly onto a string field.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "TextResource")
public class TextResource {

    /**
     * Without schema validation, a missing BundleName leaves this field null rather than causing
     * an error.
     */
    @XmlAttribute(name = "BundleName", required = true)
    protected String bundleName;


    public String getBundleName() {
        return bundleName;
    }


    public void setBundleName(String value) {
        this.bundleName = value;
    }

}
