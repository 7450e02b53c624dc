/*
 * Pairs one IO-Link event code with a SOPAS path string, both read from attributes; EventMapping
 * holds a list of these.
 */
package de.galrivio.sopas.udd.jaxb.iolinkmapping;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EventCodeMapping")
public class EventCodeMapping {

    /**
     * Primitive int, so a missing attribute leaves 0 here rather than null.
     */
    @XmlAttribute(name = "ioLinkEventCode", required = true)
    protected int ioLinkEventCode;

    @XmlAttribute(name = "sopasPath", required = true)
    protected String sopasPath;

    public int getIoLinkEventCode() {
        return ioLinkEventCode;
    }

    public void setIoLinkEventCode(int value) {
        this.ioLinkEventCode = value;
    }

    public String getSopasPath() {
        return sopasPath;
    }

    public void setSopasPath(String value) {
        this.sopasPath = value;
    }
}
