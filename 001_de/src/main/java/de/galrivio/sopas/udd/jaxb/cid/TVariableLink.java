package de.galrivio.sopas.udd.jaxb.cid;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java-Klasse für tVariableLink complex type.
 *
 * <p>
 * Das folgende Schemafragment gibt den erwarteten Content an, der in dieser Klasse enthalten ist.
 *
 * <pre>
 * &lt;complexType name="tVariableLink"&gt;
 *   &lt;complexContent&gt;
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType"&gt;
 *       &lt;attribute name="VariableName"&gt;
 *         &lt;simpleType&gt;
 *           &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anySimpleType"&gt;
 *           &lt;/restriction&gt;
 *         &lt;/simpleType&gt;
 *       &lt;/attribute&gt;
 *     &lt;/restriction&gt;
 *   &lt;/complexContent&gt;
 * &lt;/complexType&gt;
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tVariableLink")
public class TVariableLink {

    /**
     * The schema restricts anySimpleType without adding facets, so any attribute text is accepted
     * and kept unchanged. There is no default: the getter returns null when the attribute is
     * absent.
     */
    @XmlAttribute(name = "VariableName")
    @XmlSchemaType(name = "anySimpleType")
    protected String variableName;

    /**
     * Ruft den Wert der variableName-Eigenschaft ab.
     * 
     * @return possible object is {@link String }
     * 
     */
    public String getVariableName() {
        // Null means the link names no variable. Callers that resolve the name need to handle that
        // case.
        return variableName;
    }

    /**
     * Legt den Wert der variableName-Eigenschaft fest.
     * 
     * @param value allowed object is {@link String }
     * 
     */
    public void setVariableName(String value) {
        this.variableName = value;
    }

}
