/*
 * Adds an optional bit range inside the IO-Link value to a plain variable mapping, read from two
 * offset attributes. @XmlSeeAlso makes JAXB aware of the DirectParameters1Mapping subclass
 * whenever this class is bound.
 */
package de.galrivio.sopas.udd.jaxb.iolinkmapping;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DirectParameterVariableMapping")
@XmlSeeAlso({
    DirectParameters1Mapping.class
})
public class DirectParameterVariableMapping
        extends VariableMapping {

    // Integer rather than int, so an absent attribute stays null and callers can tell that no
    // start offset was given. The end offset below works the same way.
    @XmlAttribute(name = "ioLinkStartBitOffset")
    protected Integer ioLinkStartBitOffset;

    @XmlAttribute(name = "ioLinkEndBitOffset")
    protected Integer ioLinkEndBitOffset;

    public Integer getIoLinkStartBitOffset() {
        return ioLinkStartBitOffset;
    }

    public void setIoLinkStartBitOffset(Integer value) {
        this.ioLinkStartBitOffset = value;
    }

    public Integer getIoLinkEndBitOffset() {
        return ioLinkEndBitOffset;
    }

    public void setIoLinkEndBitOffset(Integer value) {
        this.ioLinkEndBitOffset = value;
    }
}
