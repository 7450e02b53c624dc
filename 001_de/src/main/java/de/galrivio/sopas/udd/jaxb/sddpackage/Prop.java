/*
 * Binds one Prop element, mapping its Ident and Value attributes onto string fields that JAXB
 * reads and writes directly rather than through the accessors.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
@XmlRootElement(name = "Prop")
public class Prop {

    /**
     * This attribute is marked required only for schema purposes; unmarshalling without schema
     * validation leaves the field null when the attribute is missing.
     */
    @XmlAttribute(name = "Ident", required = true)
    protected String ident;
    @XmlAttribute(name = "Value", required = true)
    protected String value;


    public String getIdent() {
        return ident;
    }


    public void setIdent(String value) {
        this.ident = value;
    }


    public String getValue() {
        return value;
    }


    public void setValue(String value) {
        this.value = value;
    }

}
