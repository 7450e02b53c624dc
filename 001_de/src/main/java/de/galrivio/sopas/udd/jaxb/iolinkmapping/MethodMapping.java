/*
 * Links an IO-Link index to a SOPAS method index, both required attributes. An optional invocation
 * type and an optional secondary IO-Link index are read from further attributes.
 */
package de.galrivio.sopas.udd.jaxb.iolinkmapping;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MethodMapping")
public class MethodMapping {

    @XmlAttribute(name = "ioLinkIndex", required = true)
    protected int ioLinkIndex;

    @XmlAttribute(name = "sopasMethodIndex", required = true)
    protected int sopasMethodIndex;

    @XmlAttribute(name = "methodInvocationType")
    protected MethodInvocationType methodInvocationType;

    /**
     * Integer so that an absent attribute is null rather than 0.
     */
    @XmlAttribute(name = "secondaryIoLinkIndex")
    protected Integer secondaryIoLinkIndex;

    public int getIoLinkIndex() {
        return ioLinkIndex;
    }

    public void setIoLinkIndex(int value) {
        this.ioLinkIndex = value;
    }

    public int getSopasMethodIndex() {
        return sopasMethodIndex;
    }

    public void setSopasMethodIndex(int value) {
        this.sopasMethodIndex = value;
    }

    /**
     * Returns AUTOMATIC when the attribute was absent, so callers never get null here. The field
     * itself stays null, so marshalling an unset mapping omits the attribute even though this
     * getter reports AUTOMATIC.
     */
    public MethodInvocationType getMethodInvocationType() {
        if (methodInvocationType == null) {
            return MethodInvocationType.AUTOMATIC;
        } else {
            return methodInvocationType;
        }
    }

    public void setMethodInvocationType(MethodInvocationType value) {
        this.methodInvocationType = value;
    }

    public Integer getSecondaryIoLinkIndex() {
        return secondaryIoLinkIndex;
    }

    public void setSecondaryIoLinkIndex(Integer value) {
        this.secondaryIoLinkIndex = value;
    }
}
