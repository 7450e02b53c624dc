/*
 * Root element of an IO-Link mapping document. A single list holds every child mapping in document
 * order, whatever its kind, and callers tell the kinds apart by the class of each entry.
 */
package de.galrivio.sopas.udd.jaxb.iolinkmapping;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"variableMappingOrDirectParameterVariableMappingOrDirectParameters1Mapping"})
@XmlRootElement(name = "SopasIoLinkMapping")
public class SopasIoLinkMapping {

    // Each element name is bound to its own class, so JAXB picks the Java type from the tag when
    // reading and the tag from the object's class when writing. DirectParameters1Mapping extends
    // DirectParameterVariableMapping, which extends VariableMapping, so instanceof checks must
    // test the most specific class first.
    @XmlElements({
        @XmlElement(name = "VariableMapping", type = VariableMapping.class),
        @XmlElement(name = "DirectParameterVariableMapping", type = DirectParameterVariableMapping.class),
        @XmlElement(name = "DirectParameters1Mapping", type = DirectParameters1Mapping.class),
        @XmlElement(name = "MethodMapping", type = MethodMapping.class),
        @XmlElement(name = "EventMapping", type = EventMapping.class)
    })
    protected List<Object> variableMappingOrDirectParameterVariableMappingOrDirectParameters1Mapping;

    // Lazily created live list with no setter, so additions go through this reference, and an
    // empty root element gives an empty list.
    public List<Object> getVariableMappingOrDirectParameterVariableMappingOrDirectParameters1Mapping() {
        if (variableMappingOrDirectParameterVariableMappingOrDirectParameters1Mapping == null) {
            variableMappingOrDirectParameterVariableMappingOrDirectParameters1Mapping = new ArrayList<>();
        }
        return this.variableMappingOrDirectParameterVariableMappingOrDirectParameters1Mapping;
    }
}
