/*
 * Maps one IO-Link index to one SOPAS variable index, with an optional SOPAS event index. It is
 * the base class of the direct-parameter mappings, which @XmlSeeAlso makes known to JAXB.
 */
package de.galrivio.sopas.udd.jaxb.iolinkmapping;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSeeAlso;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "VariableMapping")
@XmlSeeAlso({
    DirectParameterVariableMapping.class
})
public class VariableMapping {

    // Both indices are primitive ints, so an absent attribute leaves 0, which cannot be told apart
    // from an explicit 0.
    @XmlAttribute(name = "ioLinkIndex", required = true)
    protected int ioLinkIndex;

    @XmlAttribute(name = "sopasVariableIndex", required = true)
    protected int sopasVariableIndex;

    // Integer, so an absent attribute is reported as null, unlike the two required indices above.
    @XmlAttribute(name = "sopasEventIndex")
    protected Integer sopasEventIndex;

    public int getIoLinkIndex() {
        return ioLinkIndex;
    }

    public void setIoLinkIndex(int value) {
        this.ioLinkIndex = value;
    }

    public int getSopasVariableIndex() {
        return sopasVariableIndex;
    }

    public void setSopasVariableIndex(int value) {
        this.sopasVariableIndex = value;
    }

    public Integer getSopasEventIndex() {
        return sopasEventIndex;
    }

    public void setSopasEventIndex(Integer value) {
        this.sopasEventIndex = value;
    }
}
