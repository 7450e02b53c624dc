/*
 * JAXB registry for the IO-Link mapping types: each method returns a new instance, with primitive
 * indices at 0, optional attributes null and lists created lazily by their getters.
 */
package de.galrivio.sopas.udd.jaxb.iolinkmapping;

import javax.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory {

    public SopasIoLinkMapping createSopasIoLinkMapping() {
        return new SopasIoLinkMapping();
    }

    public VariableMapping createVariableMapping() {
        return new VariableMapping();
    }

    public DirectParameterVariableMapping createDirectParameterVariableMapping() {
        return new DirectParameterVariableMapping();
    }

    public DirectParameters1Mapping createDirectParameters1Mapping() {
        return new DirectParameters1Mapping();
    }

    public MethodMapping createMethodMapping() {
        return new MethodMapping();
    }

    public EventMapping createEventMapping() {
        return new EventMapping();
    }

    public EventCodeMapping createEventCodeMapping() {
        return new EventCodeMapping();
    }
}
