/*
 * A direct-parameter variable mapping that also names the DirectParametersEntry it targets. It
 * inherits the indices and bit offsets from its two superclasses.
 */
package de.galrivio.sopas.udd.jaxb.iolinkmapping;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DirectParameters1Mapping")
public class DirectParameters1Mapping
        extends DirectParameterVariableMapping {

    @XmlAttribute(name = "entry")
    protected DirectParametersEntry entry;

    public DirectParametersEntry getEntry() {
        return entry;
    }

    public void setEntry(DirectParametersEntry value) {
        this.entry = value;
    }
}
