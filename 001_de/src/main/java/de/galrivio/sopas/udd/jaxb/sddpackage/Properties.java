/*
 * Binds a Properties element holding Prop children, which are written in list order.
 */
package de.galrivio.sopas.udd.jaxb.sddpackage;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "prop" })
@XmlRootElement(name = "Properties")
public class Properties {

    @XmlElement(name = "Prop", required = true)
    protected List<Prop> prop;


    // Creates an empty list on the first call and returns the live list itself; with no setter,
    // callers add or remove entries through this list.
    public List<Prop> getProp() {
        if (prop == null) {
            prop = new ArrayList<Prop>();
        }
        return this.prop;
    }

}
