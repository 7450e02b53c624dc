/*
 * Holds a list of EventCodeMapping child elements together with one sopasVariableIndex attribute
 * that applies to the whole group.
 */
package de.galrivio.sopas.udd.jaxb.iolinkmapping;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "EventMapping", propOrder = {"eventCodeMapping"})
public class EventMapping {

    @XmlElement(name = "EventCodeMapping", required = true)
    protected List<EventCodeMapping> eventCodeMapping;
    @XmlAttribute(name = "sopasVariableIndex", required = true)
    protected int sopasVariableIndex;

    // Creates the list on first call and returns the live list, so callers add entries through it
    // because there is no setter. An element with no children yields an empty list, not null.
    public List<EventCodeMapping> getEventCodeMapping() {
        if (eventCodeMapping == null) {
            eventCodeMapping = new ArrayList<>();
        }
        return this.eventCodeMapping;
    }

    public int getSopasVariableIndex() {
        return sopasVariableIndex;
    }

    public void setSopasVariableIndex(int value) {
        this.sopasVariableIndex = value;
    }

}
